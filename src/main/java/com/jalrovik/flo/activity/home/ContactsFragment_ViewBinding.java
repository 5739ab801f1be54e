/*
 * Binds the views and click handlers of ContactsFragment to the inflated fragment layout, and
 * undoes both on unbind. Item clicks on the contact list are forwarded to onItemClick with only
 * the position. Taps on the search control go through a debouncing listener to onSearch. The list
 * and search views are kept in fields so that unbind can detach their listeners after clearing the
 * fragment's view fields.
 */
package com.jalrovik.flo.activity.home;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.contacts.loadmore.LoadMoreListView;

public class ContactsFragment_ViewBinding implements Unbinder {
  private ContactsFragment target;

  private View listView;

  private View searchButton;

  public ContactsFragment_ViewBinding(final ContactsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.list, "field 'mContactListView' and method 'onItemClick'");
    // The list view is found once and cast to LoadMoreListView; the lookup fails if the id is
    // missing or the view has another type.
    target.mContactListView = Utils.castView(view, R.id.list, "field 'mContactListView'", LoadMoreListView.class);
    listView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(position);
      }
    });
    target.mSearchView = Utils.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", TextView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    view = Utils.findRequiredView(source, R.id.search, "method 'onSearch'");
    searchButton = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so several quick taps open search
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    ContactsFragment target = this.target;
    // Calling unbind twice fails here because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContactListView = null;
    target.mSearchView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;

    ((AdapterView<?>) listView).setOnItemClickListener(null);
    listView = null;

    searchButton.setOnClickListener(null);
    searchButton = null;
  }
}
