package com.jalrovik.flo.activity.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.contacts.loadmore.LoadMoreListView;

/**
 * Connects the activity's views and handlers, and removes every listener on unbind.
 */
public class SearchContactActivity_ViewBinding implements Unbinder {
    private SearchContactActivity target;

    private View listView;
    private View backView;
    private View searchInputView;
    private TextWatcher searchTextWatcher;

    public SearchContactActivity_ViewBinding(SearchContactActivity target, View view) {
        this.target = target;

        View list;
        list = b_2.a(view, R.id.list, "field 'mContactListView' and method 'onItemClick'");
        target.mContactListView = b_2.b(list, R.id.list, "field 'mContactListView'", LoadMoreListView.class);
        listView = list;
        ((AdapterView) list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                target.onItemClick(position);
            }
        });
        target.mEmptyView = b_2.a(view, R.id.emptyView, "field 'mEmptyView'", TextView.class);
        target.mLoadingView = b_2.a(view, R.id.loading, "field 'mLoadingView'");
        View input;
        input = b_2.a(view, R.id.searchInput, "field 'mSearchInput' and method 'onTextChanged'");
        target.mSearchInput = b_2.b(input, R.id.searchInput, "field 'mSearchInput'", EditText.class);
        searchInputView = input;
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.onTextChanged(s);
            }

            public void afterTextChanged(Editable s) {
            }
        };
        searchTextWatcher = textWatcher;
        ((TextView) input).addTextChangedListener(textWatcher);
        backView = b_2.a(view, R.id.back, "method 'onBack'");
        backView.setOnClickListener(new a_2() {
            @Override
            public void a(View clickedView) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        SearchContactActivity target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContactListView = null;
        target.mEmptyView = null;
        target.mLoadingView = null;
        target.mSearchInput = null;

        ((AdapterView) listView).setOnItemClickListener(null);
        listView = null;

        ((TextView) searchInputView).removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = null;
        searchInputView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
