/*
 * Renders a list of ContactInfo entries as contact rows, reusing recycled row views through a
 * ViewHolder kept in each view's tag. The contact list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged before the rows update. For each row, getView fills an
 * optional section header, a number line, the name, a presence label with a colored marker and the
 * avatar through ContactAvatarHelper. It also shows or hides a forward arrow for entries that open
 * another screen.
 */
package com.jalrovik.flo.activity.contacts.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.contacts.helper.ContactAvatarHelper;
import com.jalrovik.flo.data.ContactInfo;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    private final Resources resources;
    private final List<ContactInfo> contacts;
    private final ContactAvatarHelper avatarLoader;
    /**
     * Side length in pixels of the square presence marker, taken from the dp16 dimension.
     */
    private final int avatarSize;

    public ContactsAdapter(Context context, List<ContactInfo> contacts, ContactAvatarHelper avatarLoader) {
        this.resources = context.getResources();
        this.contacts = contacts;
        this.avatarLoader = avatarLoader;
        this.avatarSize = resources.getDimensionPixelSize(R.dimen.dp16);
    }

    /**
     * Maps a presence string to a label and a marker drawable: OFFLINE, INCALL and IDLE each pick
     * their own pair, and an empty or null value hides the view. Any other non-empty value leaves
     * the view visible without setting text or a drawable, so it keeps whatever the recycled row
     * last showed.
     */
    private void updateOnlineState(TextView view, String presence) {
        if (TextUtils.isEmpty(presence)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            String state = "";
            Drawable drawable = null;
            if ("OFFLINE".equals(presence)) {
                drawable = resources.getDrawable(R.drawable.shape_offline_state);
                state = resources.getString(R.string.contact_state_offline);
            } else if ("INCALL".equals(presence)) {
                drawable = resources.getDrawable(R.drawable.shape_busy_state);
                state = resources.getString(R.string.contact_state_incall);
            } else if ("IDLE".equals(presence)) {
                drawable = resources.getDrawable(R.drawable.shape_online_state);
                state = resources.getString(R.string.contact_state_online);
            }

            if (drawable != null && !TextUtils.isEmpty(state)) {
                view.setText(state);
                // setCompoundDrawables uses the bounds the drawable already has, so the marker is
                // sized to an avatarSize square before it is attached.
                drawable.setBounds(0, 0, avatarSize, avatarSize);
                view.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    public ContactInfo getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row index rather than the contact.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row gets a fresh holder stored in its tag, and a recycled row reuses the holder
        // found there. So every field below must be set or cleared on each call, or a recycled row
        // would keep old content.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contacts_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactInfo contactInfo = getContact(position);
        String title = contactInfo.title;
        // A non-empty title shows the header block above the row; the fragment sets a title on the
        // first entry of an organization's section.
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.title.setText(title);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        String number = contactInfo.number;
        if (TextUtils.isEmpty(number)) {
            holder.number.setVisibility(View.GONE);
        } else {
            holder.number.setVisibility(View.VISIBLE);
            // Departments with an alias show it before the number, for example alias "Sales" with
            // number "8001" gives "Sales / 8001".
            if (contactInfo.isDepartment() && !TextUtils.isEmpty(contactInfo.alias)) {
                number = contactInfo.alias + " / " + number;
            }

            holder.number.setText(number);
        }

        // An empty name clears the previous text of a recycled row.
        String name = contactInfo.name;
        if (!TextUtils.isEmpty(name)) {
            holder.name.setText(name.trim());
        } else {
            holder.name.setText("");
        }

        updateOnlineState(holder.onlineState, contactInfo.presence);

        avatarLoader.loadAvatar(contactInfo, holder.profile);

        // The && binds tighter than ||, so the arrow shows for any conference or group entry, and
        // for a department only when its id is empty.
        if (contactInfo.isConference() || contactInfo.isGroup() || contactInfo.isDepartment() && TextUtils.isEmpty(contactInfo.id)) {
            holder.nextView.setVisibility(View.VISIBLE);
        } else {
            holder.nextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views; ButterKnife binds them once per inflated row through the
     * ViewBinding class.
     */
    static class ViewHolder {
        @BindView(R.id.titleView)
        View titleView;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.number)
        TextView number;
        @BindView(R.id.nextView)
        ImageView nextView;
        @BindView(R.id.profile)
        RoundedImageView profile;
        @BindView(R.id.online_state)
        TextView onlineState;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
