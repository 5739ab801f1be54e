/*
 * Connects DepartmentActivity's list, search bar, empty and loading views to its fields. It routes
 * list item clicks to onItemClick and clicks on the back and search views to onBack and onSearch.
 * Lookups fail if the layout lacks an id or the list is not a LoadMoreListView. unbind clears
 * fields and listeners once and throws on a second call.
 */
package com.jalrovik.flo.activity.contacts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.contacts.loadmore.LoadMoreListView;

public class DepartmentActivity_ViewBinding implements Unbinder {
  private DepartmentActivity target;

  private View listView;

  private View backView;

  private View searchView;

  public DepartmentActivity_ViewBinding(final DepartmentActivity target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.list, "field 'mContactListView' and method 'onItemClick'");
    target.mContactListView = butterknife.internal.Utils.castView(view, R.id.list, "field 'mContactListView'", LoadMoreListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    // search_view is bound only as a field with no handler; the clickable search control is
    // R.id.search.
    target.mSearchView = butterknife.internal.Utils.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mEmptyView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", TextView.class);
    target.mLoadingView = butterknife.internal.Utils.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    view = butterknife.internal.Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.search, "method 'onSearch'");
    searchView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    DepartmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactListView = null;
    target.mSearchView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;
    backView.setOnClickListener(null);
    backView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
