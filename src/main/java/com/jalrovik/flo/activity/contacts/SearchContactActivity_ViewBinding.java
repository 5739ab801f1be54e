/*
 * Connects SearchContactActivity's layout to the activity. It looks up the list, empty text,
 * loading view and search input, assigns them to the activity's fields, and routes item clicks,
 * text changes and back-button clicks to the activity's handler methods. The views carrying
 * listeners are kept so unbind can detach exactly what was attached and null the activity's view
 * fields. The activity keeps the returned Unbinder and calls unbind once in onDestroy. A second
 * call throws.
 */
package com.jalrovik.flo.activity.contacts;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.contacts.loadmore.LoadMoreListView;

public class SearchContactActivity_ViewBinding implements Unbinder {
    private SearchContactActivity target;

    private View listView;
    private View backView;
    private View searchInputView;
    private TextWatcher searchTextWatcher;

    public SearchContactActivity_ViewBinding(SearchContactActivity target, View view) {
        this.target = target;

        View list;
        // The description string names the field and method, and it appears in the error
        // ButterKnife raises when the view is missing from the layout.
        list = Utils.findRequiredView(view, R.id.list, "field 'mContactListView' and method 'onItemClick'");
        target.mContactListView = Utils.castView(list, R.id.list, "field 'mContactListView'", LoadMoreListView.class);
        listView = list;
        ((AdapterView) list).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View itemView, int position, long id) {
                // Only the position is forwarded. The activity uses it to index its contacts list.
                target.onItemClick(position);
            }
        });
        target.mEmptyView = Utils.findRequiredViewAsType(view, R.id.emptyView, "field 'mEmptyView'", TextView.class);
        target.mLoadingView = Utils.findRequiredView(view, R.id.loading, "field 'mLoadingView'");
        View input;
        input = Utils.findRequiredView(view, R.id.searchInput, "field 'mSearchInput' and method 'onTextChanged'");
        target.mSearchInput = Utils.castView(input, R.id.searchInput, "field 'mSearchInput'", EditText.class);
        searchInputView = input;
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including deletions, is forwarded with the full current text. The
                // before and after callbacks do nothing.
                target.onTextChanged(s);
            }

            public void afterTextChanged(Editable s) {
            }
        };
        // Kept so unbind can remove this exact watcher instance from the input.
        searchTextWatcher = textWatcher;
        ((TextView) input).addTextChangedListener(textWatcher);
        backView = Utils.findRequiredView(view, R.id.back, "method 'onBack'");
        // ButterKnife's debouncing listener drops rapid repeat clicks, so finish is not called
        // twice in a burst.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        SearchContactActivity target = this.target;
        // target is cleared first, so a repeated unbind fails here instead of touching views that
        // were already released.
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
