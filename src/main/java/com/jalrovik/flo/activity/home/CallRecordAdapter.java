/*
 * Backs a list of call records with one recycled row per record, showing the contact name, the
 * number with an optional highlighted search keyword, an icon for records of type 0, and a
 * relative or numeric call time. getView inflates a row once, caches its three TextViews in a
 * ViewHolder stored as the row's tag, and on each call resets every view's visibility, text and
 * drawable so a recycled row carries nothing over from its previous record. The keyword given to
 * setKeyword and the shared Formatter are read on each getView call, so a new keyword shows only
 * once rows are drawn again.
 */
package com.jalrovik.flo.activity.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrovik.flo.R;
import com.jalrovik.flo.data.CallRecord;
import com.jalrovik.flo.utils.DateUtil;

import java.util.Formatter;
import java.util.List;

public class CallRecordAdapter extends BaseAdapter {

  final private LayoutInflater inflater;
  private List<CallRecord> records;
  private Context context;
  private String keyword;
  private Drawable outgoingIcon;
  /**
   * Reused for every numeric date in the default time branch; its backing StringBuilder is emptied
   * before each use because formatDateRange appends to it.
   */
  private Formatter formatter;

  public CallRecordAdapter(Context context,List<CallRecord> list){
    inflater = LayoutInflater.from(context);
    records = list;
    this.context = context;
    outgoingIcon = context.getResources().getDrawable(R.drawable.ic_outcall);
    formatter = new Formatter(new StringBuilder(0));
    if (outgoingIcon != null) {
      // Bounds follow the drawable's intrinsic width and height.
      outgoingIcon.setBounds(0, 0, outgoingIcon.getIntrinsicWidth(), outgoingIcon.getIntrinsicHeight());
    }
  }

  public CallRecord getRecord(int position) {
      return records.get(position);
  }

  public void setKeyword(String keyword) {
      this.keyword = keyword;
  }

  @Override
  public int getCount() {
    return records.size();
  }

  @Override
  public Object getItem(int position) {
    return getRecord(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are just positions, so an id does not stay with a record if the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    View view = convertView;

    // A null convertView means there is no row to recycle; otherwise the holder kept in the tag
    // spares repeated findViewById lookups.
    if (view == null) {
      viewHolder = new ViewHolder();
      view = inflater.inflate(R.layout.layout_call_record_item, null);
      viewHolder.name = (TextView) view.findViewById(R.id.name);
      viewHolder.number = (TextView) view.findViewById(R.id.number);
      viewHolder.time = (TextView) view.findViewById(R.id.time);
      view.setTag(viewHolder);
    }else {
      viewHolder = (ViewHolder) view.getTag();
    }

    CallRecord record = records.get(position);
    if (!TextUtils.isEmpty(record.getName())) {
      viewHolder.name.setVisibility(View.VISIBLE);
      viewHolder.name.setText(record.getName());
    } else {
      // INVISIBLE rather than GONE keeps the row's layout the same whether or not a name exists.
      viewHolder.name.setVisibility(View.INVISIBLE);
    }

    if (!TextUtils.isEmpty(record.getNumber())) {
      viewHolder.number.setVisibility(View.VISIBLE);
      // Only the first match is highlighted: for number 13800138000 and keyword 800, indexOf gives
      // 2 and the span covers characters 2 to 5.
      if (!TextUtils.isEmpty(keyword) && record.getNumber().contains(keyword)) {
        int startIndex = record.getNumber().indexOf(keyword);
        SpannableStringBuilder builder = new SpannableStringBuilder(record.getNumber());
        ClickableSpan clickableSpan = new HighlightSpan(context);
        builder.setSpan(clickableSpan, startIndex, startIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.number.setText(builder);
      } else {
        viewHolder.number.setText(record.getNumber());
      }
    } else {
      viewHolder.number.setVisibility(View.INVISIBLE);
    }

    // The else branch clears the icon, which a recycled row may still hold from an earlier type 0
    // record.
    if (record.getType() == 0) {
      viewHolder.name.setCompoundDrawables(null, null, outgoingIcon, null);
    } else {
      viewHolder.name.setCompoundDrawables(null, null, null, null);
    }

      // A time of zero or below hides the time view. Other times are bucketed by
      // DateUtil.daysBetween against the current clock: the same day shows a 24-hour clock time,
      // the next two cases show fixed strings and return at once, and anything else shows a
      // numeric date.
      if (record.getTime() > 0) {
          viewHolder.time.setVisibility(View.VISIBLE);
          // 0: today, 1: yesterday, 2: the day before yesterday
          switch (DateUtil.daysBetween(record.getTime(), System.currentTimeMillis())) {
              case 0:
                  viewHolder.time.setText(DateUtils.formatDateTime(context, record.getTime(),
                          DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
                  break;
              case 1:
                  viewHolder.time.setText(context.getString(R.string.yesterday));
                  return view;
              case 2:
                  viewHolder.time.setText(context.getString(R.string.previous_day));
                  return view;
              // Without resetting the length, each formatted date would be appended after the text
              // left by the previous row.
              default:
                  ((StringBuilder) formatter.out()).setLength(0);
                  viewHolder.time.setText(DateUtils
                          .formatDateRange(context, formatter,
                          record.getTime(), record.getTime(), DateUtils.FORMAT_NUMERIC_DATE).toString());
                  break;
          }
      } else {
          viewHolder.time.setVisibility(View.INVISIBLE);
      }

      return view;
  }

  static class ViewHolder {
    TextView number;
    TextView name;
    TextView time;
  }

  /**
   * Recolours the highlighted keyword with the blue colour resource; onClick does nothing, so the
   * span only changes how the text is drawn.
   */
  static class HighlightSpan extends ClickableSpan {

    private Context context;

    public HighlightSpan(Context context) {
      this.context = context;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
      ds.setColor(context.getResources().getColor(R.color.blue));
    }
  }
}
