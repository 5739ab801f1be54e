/*
 * Adapts a list of SettingItem objects to a list view, with one row per item showing a title, an
 * optional subtitle and a "more" icon. Rows are recycled through a tag holder, and each item's
 * enabled flag decides both whether the row can be clicked and whether its icon is shown. The list
 * is used as given and is not copied.
 */
package com.jalrovik.flo.activity.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.setting.SettingItem;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    private List<SettingItem> settings;
    private LayoutInflater inflater;

    public SettingAdapter(Context context, List<SettingItem> settings) {
        this.settings = settings;
        inflater = LayoutInflater.from(context);
    }

    public SettingItem getSettingItem(int position) {
        return settings.get(position);

    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Object getItem(int position) {
        return getSettingItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list view ask isEnabled for each row, so disabled items cannot
        // be selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return settings.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingViewHolder holder;
        // A new row is inflated only when there is no recycled view; its child views are looked up
        // once and stored in the tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_setting_item, null);
            holder = new SettingViewHolder();
            holder.summaryView = convertView.findViewById(R.id.summary);
            holder.contentView = convertView.findViewById(R.id.content);
            holder.moreIcon = convertView.findViewById(R.id.has_more);
            convertView.setTag(holder);

        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        SettingItem item = settings.get(position);
        holder.summaryView.setText(item.getTitle());

        // An empty subtitle is set to "" so that a recycled row does not keep the previous item's
        // text.
        if (!TextUtils.isEmpty(item.getSubtitle())) {
            holder.contentView.setText(item.getSubtitle());
        } else {
            holder.contentView.setText("");
        }
        // The more icon shows only on enabled rows and is GONE otherwise, so the row's layout
        // closes up.
        holder.moreIcon.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);

        return convertView;
    }

    static class SettingViewHolder {
        TextView summaryView;
        TextView contentView;
        ImageView moreIcon;
    }
}
