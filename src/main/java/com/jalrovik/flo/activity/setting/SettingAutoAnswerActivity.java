/*
 * Shows three auto-answer modes (0 off, 1 all, 2 enterprise) as a single-choice list that marks
 * the mode stored in config. A tap saves the new mode locally and on the server. Each row's
 * subtitle holds its mode number as text, which onItemClick parses. The server reply is handled on
 * the main thread: on failure the previous mode is restored and a toast shows the error, and on
 * success the mode is written again and the rows are rebuilt. onDestroy disposes the
 * subscriptions.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.content.Context;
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

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SettingAutoAnswerActivity extends Activity {
    private static final Logger2 logger = LoggerManager.getLogger("AutoAnswerActivity");

    private Unbinder unbinder;

    @BindView(R.id.setting_listview)
    ListView mListView;

    @BindView(R.id.title)
    TextView mTitle;

    private AutoAnswerAdapter adapter;
    private List<SettingItem> items = new ArrayList<>();

    @Inject
    EventBus callService;

    @Inject
    DeviceApi restApi;

    @Inject
    AppConfig config;

    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentLocator.getAppComponent(this).inject(this);

        subscriptions = new CompositeSubscription();

        setContentView(R.layout.activity_general_setting);
        unbinder = ButterKnife.bind(this);
        mTitle.setText(getString(R.string.auto_answer));

        adapter = new AutoAnswerAdapter(this, items);
        mListView.setAdapter(adapter);

        loadItems();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @OnClick(R.id.back)
    void onBack() {
        finish();
    }

    @OnItemClick(R.id.setting_listview)
    public void onItemClick(int position) {
        // The subtitle is String.valueOf of the mode set in loadItems, so parsing it below cannot
        // fail for these rows.
        SettingItem item =  items.get(position);
        String id = item.getSubtitle();

        int autoCallType = config.getAutoAnswerType();
        logger.info("autoCallType is " + autoCallType + ", select item is " + id);

        // The Integer is unboxed, so the values are compared. Tapping the mode that is already
        // selected sends no request.
        if (autoCallType == Integer.valueOf(id)) {
            return;
        }

        // The local type is set before the request and restored to the previous mode if the
        // request fails.
        config.setAutoAnswerType(Integer.valueOf(id));

        // The only key is autoAnswer, with the mode as text, for example "2".
        Map<String, String> map = new HashMap<>(1);
        map.put("autoAnswer", id);

        subscriptions.add(restApi.updateDeviceConfigs(
            config.getDeviceId(),
            config.getSecurity(),
            map
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                feature -> onAutoAnswerSaved(id, feature),
                throwable -> {
                    // The mode captured before the change is restored. loadItems has not run on
                    // this path, so the old checkmark still shows and matches the restored value.
                    config.setAutoAnswerType(autoCallType);
                    onSaveError(throwable);
                }
            ));
    }

    private void onAutoAnswerSaved(String id, Void feature) {
        // Writes the same value again as before the request; loadItems then moves the checkmark,
        // which happens only after the server accepts the change.
        config.setAutoAnswerType(Integer.valueOf(id));
        loadItems();
    }

    private void onSaveError(Throwable throwable) {
        ToastUtil.show(getApplicationContext(), throwable.getMessage());
        logger.error("UploadFeatureProvision unexpected exception", throwable);
    }

    private void loadItems() {

        int autoCallType = config.getAutoAnswerType();

        items.clear();

        // The row's enabled flag serves as its "selected" mark. A stored mode of 0, 1 or 2 marks
        // exactly one row, and any other value leaves none marked.
        SettingItem closeAutoCall = new SettingItem(getString(R.string.auto_answer_close),
                String.valueOf(0), (autoCallType == 0), 0);
        items.add(closeAutoCall);

        SettingItem autoCall = new SettingItem(getString(R.string.auto_answer_all),
                String.valueOf(1), (autoCallType == 1),
                1);
        items.add(autoCall);


        SettingItem mergeCall = new SettingItem(getString(R.string.auto_answer_enterprise),
                String.valueOf(2), (autoCallType == 2),
                2);
        items.add(mergeCall);

        adapter.notifyDataSetChanged();
    }


    public static class AutoAnswerAdapter extends BaseAdapter {

        private Context context;
        private List<SettingItem> items;

        public AutoAnswerAdapter(Context context, List<SettingItem> items) {
            this.context = context;
            this.items = items;
        }

        public SettingItem getItemAt(int index) {
            return items.get(index);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
            return items == null? 0 : items.size();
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

            // New row views are inflated only when none can be recycled, and the holder kept in
            // the tag saves a findViewById call for every row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_setting_switch, null);
                holder.selectView = (ImageView) convertView.findViewById(R.id.select);
                holder.summaryView = (TextView) convertView.findViewById(R.id.summary);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SettingItem item = items.get(position);
            holder.summaryView.setText(item.getTitle());

            // The checkmark takes no space when hidden, because GONE removes it from the layout.
            if (item.isEnabled()) {
                holder.selectView.setVisibility(View.VISIBLE);
                holder.selectView.setImageResource(R.drawable.ic_selected);
            } else {
                holder.selectView.setVisibility(View.GONE);
            }

            return convertView;
        }

        static class ViewHolder {
            TextView summaryView;
            ImageView selectView;
        }
    }

}
