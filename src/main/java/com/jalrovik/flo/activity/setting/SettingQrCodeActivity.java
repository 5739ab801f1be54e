/*
 * Lets the user turn the QR code display on or off from a two-row list, Open and Close, with a
 * mark on the row that matches config. Tapping a row stores the choice in AppConfig and sends it
 * to DeviceApi as the 'show2DimensionalBarcode' device config. On success the activity broadcasts
 * the new visibility and redraws the list; on failure it shows the error message.
 * SwitchItemAdapter draws the shared items list and shows the selected icon only on the enabled
 * row.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.R;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.utils.ToastUtil;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SettingQrCodeActivity extends Activity {

  private static final Logger2 logger = LoggerManager.getLogger("SettingQrCodeActivity");
  @BindView(R.id.title)
  TextView mTitle;
  @BindView(R.id.setting_listview)
  ListView mListView;

  @Inject EventBus deviceService;
  @Inject DeviceApi restClient;
  @Inject AppConfig config;

  private Unbinder unbinder;
  private rx.subscriptions.CompositeSubscription subscriptions;
  private SwitchItemAdapter adapter;
  /**
   * Passed to SwitchItemAdapter by reference, so the clear-and-add in refreshItems is exactly what
   * the adapter sees.
   */
  private List<SettingItem> items = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ComponentLocator.getAppComponent(this).inject(this);
    subscriptions = new rx.subscriptions.CompositeSubscription();
    setContentView(R.layout.activity_general_setting);
    unbinder = ButterKnife.bind(this);
    mTitle.setText(getString(R.string.qrcode));

    adapter = new SwitchItemAdapter(this, items);

    mListView.setAdapter(adapter);

    refreshItems();
  }

  @Override
  protected void onDestroy() {
    unbinder.unbind();
    subscriptions.unsubscribe();

    super.onDestroy();
  }

  /**
   * Rebuilds both rows from config: id 0 is Open, id 1 is Close, and the enabled flag marks the
   * current choice. For example, with isOpen true, Open is enabled and Close is not.
   */
  private void refreshItems() {
    boolean isOpen = config.isDimensionalBarcodeShown();

    items.clear();
    SettingItem open = new SettingItem(getString(R.string.open), String.valueOf(0), isOpen,0);
    items.add(open);
    SettingItem close = new SettingItem(getString(R.string.close), String.valueOf(1), !isOpen,1);
    items.add(close);

    adapter.notifyDataSetChanged();
  }

  @OnItemClick(R.id.setting_listview)
  public void onItemClick(int position) {
    final boolean isOpen;
    // Id 0 means show; any other id, which here is only 1, means hide.
    if(items.get(position).getId() == 0){
      isOpen = true;
    }else{
      isOpen = false;
    }

    // The value is written to config before the request is sent, so the local setting does not
    // wait for the upload's result.
    config.setDimensionalBarcodeShown(isOpen);
    Map<String, String> map = new HashMap<>(1);
    map.put("show2DimensionalBarcode", String.valueOf(isOpen));
    // deliver the result on the main thread
    subscriptions.add(
            restClient.updateDeviceConfigs(config.getDeviceId(), config.getSecurity(), map)
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            v -> onVisibilitySaved(isOpen, v),
                            err -> onUploadError(err)
                    )
    );
  }


  private void onUploadError(Throwable err) {
    ToastUtil.show(getApplicationContext(), err.getMessage());
    logger.debug("UploadFeatureProvision unexpected exception", err);
  }
  /**
   * Broadcasts the new visibility as 'qrcodeIsVisible' on the ISVISIBLE_QRCODE action, then reads
   * config again to move the mark to the chosen row.
   */
  private void onVisibilitySaved(boolean isVisible, Void v) {
    Intent i = new Intent("android.intent.action.ISVISIBLE_QRCODE");
    i.putExtra("qrcodeIsVisible", isVisible);
    sendBroadcast(i);
    refreshItems();
  }


  @OnClick(R.id.back)
  void onBack() {
    finish();
  }


  public static class SwitchItemAdapter extends BaseAdapter {

    private Context context;
    private List<SettingItem> items;

    public SwitchItemAdapter(Context context, List<SettingItem> items) {
      this.context = context;
      this.items = items;
    }

    @Override
    public int getCount() {
      // A null list counts as empty instead of failing.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are list positions, not the ids of the SettingItem objects.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      SwitchItemViewHolder viewHolder;
      // A recycled row is reused together with the holder in its tag. A new row is inflated, and
      // its views are cached, only when there is nothing to reuse.
      if (convertView == null) {
        viewHolder = new SwitchItemViewHolder();
        convertView = LayoutInflater.from(context).inflate(R.layout.layout_setting_switch, null);
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.select);
        viewHolder.summary = (TextView) convertView.findViewById(R.id.summary);

        convertView.setTag(viewHolder);
      } else {
        viewHolder = (SwitchItemViewHolder) convertView.getTag();
      }
      SettingItem item = items.get(position);
      viewHolder.summary.setText(item.getTitle());

      // Only the enabled row shows the selected icon. Other rows hide it with GONE, so a reused
      // row never keeps an old mark.
      if (item.isEnabled()) {
        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.icon.setImageResource(R.drawable.ic_selected);
      } else {
        viewHolder.icon.setVisibility(View.GONE);
      }
      return convertView;
    }

    public SettingItem getItemAt(int position) {
      return items.get(position);
    }

    static class SwitchItemViewHolder {

      TextView summary;
      ImageView icon;
    }
  }
}
