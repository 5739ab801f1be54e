/*
 * Shows a video settings screen with a single row, the video input, which opens
 * SelectCameraActivity when tapped. Bus event 6008 fills that row's subtitle: the payload is cast
 * to CameraInfo and moved to the main thread, then its model string is written into the row before
 * the adapter is refreshed. The adapter shares the items list, and itemIndexes maps each row id to
 * its position so the update can find its row. The bus subscription lives from onCreate to
 * onDestroy.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.SettingAdapter;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.di.ComponentLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingVideoActivity extends Activity {

    EventBus callBus;
    DeviceApi restClient;
    AppConfig appConfig;

    /**
     * The adapter reads this same list object, so changes appear only after notifyDataSetChanged.
     */
    private List<SettingItem> items = new ArrayList<>();
    /**
     * Maps row id to list position; the single row maps id 14 to 0. SparseIntArray.get also
     * returns 0 for an id that was never put.
     */
    private SparseIntArray itemIndexes = new SparseIntArray();

    private SettingAdapter adapter;
    private rx.subscriptions.CompositeSubscription subscription;

    /**
     * The event payload must be a CameraInfo, or the cast throws inside the stream.
     */
    private static CameraInfo unwrapData(Message2 m) {
        return (CameraInfo) m.getObj();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        SettingItem item = items.get(position);
        openCameraSelection(item.getId());
    }

    private void applySelectedCamera(CameraInfo cameraInfo) {
        items.get(itemIndexes.get(14)).setSubtitle(cameraInfo.getModel());
        adapter.notifyDataSetChanged();
    }

    void openCameraSelection(int id) {
        switch (id) {
            // 14 is the id of the video input item
            case 14: {
                Intent t = new Intent(this, SelectCameraActivity.class);
                startActivity(t);
                break;
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because callBus is subscribed to later in this method.
        ComponentLocator.getAppComponent(this).inject(this);
        subscription = new rx.subscriptions.CompositeSubscription();
        setContentView(R.layout.activity_general_setting);
        ListView listView = (ListView) findViewById(R.id.setting_listview);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(getString(R.string.video));
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
        adapter = new SettingAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClicked);
        SettingItem videoInput = new SettingItem(
                getString(R.string.video_input),
                true, 14);
        items.clear();
        items.addAll(Collections.singletonList(videoInput));
        adapter.notifyDataSetChanged();
        // Built after the list is filled so that the stored positions match the adapter's
        // positions.
        for (int i = 0; i < items.size(); ++i) {
            SettingItem it = items.get(i);
            itemIndexes.put(it.getId(), i);
        }

        // 6008: camera selection event
        this.subscription.add(this.callBus.observe(6008)
                .map(SettingVideoActivity::unwrapData)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::applySelectedCamera));
    }

    @Override protected void onDestroy() {
        // Ends the bus subscription so that no camera event updates a finished activity.
        this.subscription.unsubscribe();
        super.onDestroy();
    }

}
