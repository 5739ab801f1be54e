/*
 * Binds the fields of ContactsAdapter.ViewHolder to the views of an inflated contact row, and
 * releases them again on unbind. The constructor looks up each id in the source view and assigns
 * the result to the matching holder field. unbind clears the same fields so that the holder no
 * longer references the row's views.
 */
package com.jalrovik.flo.activity.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrovik.flo.R;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContactsAdapter.ViewHolder target;

  /**
   * Each lookup throws an exception naming the field if the id is absent from source or the view
   * found is not of the requested type.
   */
  public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.nextView = Utils.findRequiredViewAsType(source, R.id.nextView, "field 'nextView'", ImageView.class);
    target.profile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'profile'", RoundedImageView.class);
    target.onlineState = Utils.findRequiredViewAsType(source, R.id.online_state, "field 'onlineState'", TextView.class);
  }

  @Override
  public void unbind() {
    ContactsAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the target reference was already dropped by the
    // first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.title = null;
    target.name = null;
    target.number = null;
    target.nextView = null;
    target.profile = null;
    target.onlineState = null;
  }
}
