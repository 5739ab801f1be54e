/*
 * Lists the available cameras, marks the selected one and previews it in a 16:9 frame. Camera sets
 * and selections both arrive as event bus messages observed in onCreate and handled on the main
 * thread. Tapping a row only posts a sticky selection message under the id observed here, and the
 * row mark and the preview change when that message arrives through the observer. The adapter
 * shares the activity's items list, and onDestroy releases the subscriptions, the pending resize
 * callback and the view bindings.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.module.call.data.RequestStream;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;
import com.jalrovik.flo.preview.AdaptivePreviewFragment;
import com.jalrovik.flo.preview.PreviewFragment;
import com.jalrovik.flo.preview.StreamPreviewFragment;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 选择摄像头
 */
public class SelectCameraActivity extends Activity implements Runnable {

  private static final Logger2 LOG = LoggerManager.getLogger("SelectCameraActivity");
  @BindView(R.id.fragment_container) FrameLayout mFrameLayout;
  /**
   * These three are filled by the inject call in onCreate, which must run before the observers
   * there use callService.
   */
  EventBus callService;
  DeviceApi restClient;
  AppConfig appConfig;
  @BindString(R.string.video_input) String mTitleText;
  private Unbinder unbinder;
  private CameraListAdapter adapter;
  /**
   * The adapter holds this same list, so it must be changed in place and never reassigned, or the
   * list view would stop showing updates.
   */
  private List<CameraInfo> items = new ArrayList<>();
  private CompositeSubscription subscriptions;
  private Fragment speakerFragment;
  private FragmentManager fragmentManager;
  private PreviewFragment cameraListFragment;

  /**
   * Convert the {@code msg} to the selected camera.
   */
  private static CameraInfo toCameraDevice(Message2 msg) {
    // A message whose object is not a CameraInfo fails this cast inside the map step.
    return (CameraInfo) msg.getObj();
  }

  /**
   * Returns a raw Set that onCamerasLoaded takes as Set<CameraInfo>; the element type is not
   * checked until the elements are used.
   */
  private static Set toCameraSet(Message2 msg) {
    return (Set) msg.getObj();
  }

  @OnClick(R.id.back) void onClick() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    subscriptions = new CompositeSubscription();
    fragmentManager = getFragmentManager();
    // Preview for cameras whose isDeviceTypeThreeOrFour is true, asking for a 1080p stream; every
    // other camera gets speakerFragment. Both are created once here and reused for each selection.
    cameraListFragment = new StreamPreviewFragment();
    cameraListFragment.setRequestStream(RequestStream.REQUEST_1080P);
    speakerFragment = new AdaptivePreviewFragment();

    // Injection comes before binding and subscribing because the observers below need callService.
    ComponentLocator.getAppComponent(this).inject(this);

    setContentView(R.layout.activity_select_camera);
    unbinder = ButterKnife.bind(this);
    TextView title = (TextView) findViewById(R.id.title);
    title.setText(mTitleText);
    ListView listView = (ListView) findViewById(R.id.setting_listview);
    adapter = new CameraListAdapter(this, items);
    listView.setAdapter(adapter);

    // 获取所有的数据源 (6007: camera list)
    subscriptions.add(
        callService.observe(6007)
            .map(SelectCameraActivity::toCameraSet)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onCamerasLoaded));

    // 选中的摄像头 (6008: camera selected)
    subscriptions.add(
        callService.observe(6008)
            .map(SelectCameraActivity::toCameraDevice)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onCameraSelected));
    // Posting delays the resize until after the first layout pass, when the frame has a measured
    // width; run then calls adjustFrameHeight.
    mFrameLayout.post(this);
  }

  private void onCameraSelected(CameraInfo cameraInfo) {
    adapter.setSelectedItem(cameraInfo);
    adapter.notifyDataSetChanged();
    // The preview fragment is swapped on every selection message, including one for the camera
    // already shown.
    showFragmentFor(cameraInfo);
  }

  private void onCamerasLoaded(Set<CameraInfo> cameras) {
    items.clear();
    // Rows follow the set's iteration order, and an empty set leaves the list empty.
    items.addAll(cameras);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    mFrameLayout.removeCallbacks(this);
    subscriptions.unsubscribe();
    unbinder.unbind();
    super.onDestroy();
  }

  @OnItemClick(R.id.setting_listview)
  public void onItemClick(final int position) {
    final CameraInfo selectedItem = items.get(position);
    // 当前的摄像头没有选择过才会执行到下面
    if (!CameraInfo.nullSafeEquals(adapter.getSelectedItem(), selectedItem)) {
      // The row is not marked here; the mark and the preview wait for this message to come back
      // through the observer set up in onCreate.
      callService.postSticky(Message2.obtain(6008, 1, selectedItem));
    }
  }

  @Override
  public void run() {
    adjustFrameHeight();
  }

  private void adjustFrameHeight() {
    final int width = mFrameLayout.getMeasuredWidth();
    // Integer math keeps 16:9 and rounds down: a frame 1080 wide gets 9 × 1080 = 9720, and 9720 /
    // 16 = 607.5, so 607.
    int height = 9 * width / 16;
    // The new LinearLayout params replace the existing ones, so any margins or weight from the
    // layout file are dropped.
    LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(width, height);
    mFrameLayout.setLayoutParams(mlp);
  }

  public static class CameraListAdapter extends BaseAdapter {

    private Context context;
    private List<CameraInfo> items;
    private CameraInfo selectedItem;

    public CameraListAdapter(Context context, List<CameraInfo> items) {
      super();

      this.context = context;
      this.items = items;
    }

    public CameraInfo getSelectedItem() {
      return selectedItem;
    }

    public CameraInfo getItemAt(int position) {
      return items.get(position);
    }

    @Override
    public int getCount() {
      // Reports zero rows when no list was given, so a null list shows an empty view instead of
      // throwing.
      return items == null ? 0 : items.size();
    }

    public void setSelectedItem(CameraInfo selectedItem) {
      this.selectedItem = selectedItem;

    }

    @Override
    public Object getItem(int position) {
      return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View view;
      // A recycled row keeps its holder in the tag, so the child views are found only once per
      // inflated row.
      if (convertView == null) {
        holder = new ViewHolder();
        view = LayoutInflater.from(context)
            .inflate(R.layout.layout_setting_switch, null);
        holder.selectIcon = (ImageView) view.findViewById(R.id.select);
        holder.summaryView = (TextView) view.findViewById(R.id.summary);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) convertView.getTag();
      }
      final CameraInfo video = items.get(position);
      // Shows the model, or the id when the model is null or empty.
      holder.summaryView.setText(
          TextUtils.isEmpty(video.getModel()) ? video.getId() : video.getModel());

      // Only the selected camera's row shows the icon; every other row is set to GONE, so a
      // recycled row does not keep an old mark.
      if (CameraInfo.nullSafeEquals(video,
          selectedItem)) {
        holder.selectIcon.setVisibility(View.VISIBLE);
        holder.selectIcon.setImageResource(R.drawable.ic_selected);
      } else {
        holder.selectIcon.setVisibility(View.GONE);
      }
      return view;
    }

    static class ViewHolder {

      ImageView selectIcon;
      TextView summaryView;

    }
  }

  private void showFragmentFor(final CameraInfo item) {
    fragmentManager.beginTransaction()
        .replace(R.id.fragment_container,
            (item.isDeviceTypeThreeOrFour()) ? cameraListFragment : speakerFragment)
        .commit();
  }
}
