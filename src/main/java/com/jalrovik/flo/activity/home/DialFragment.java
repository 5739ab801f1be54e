/*
 * Shows a dial pad whose input filters a list of call records and dials the typed or tapped number
 * through a UsbCameraPresenter. Record loads and searches run on the shared IO executor, and each
 * result is posted back with runOnUiThread, so items and the adapter are changed only on the UI
 * thread. A bus message with id 1 and a change to one preference both reload the full list. Full
 * loads append the configured experience number as an extra row when no record already carries it.
 * onViewCreated sets up the injection, binding, presenter and subscriptions that onDestroyView
 * tears down.
 */
package com.jalrovik.flo.activity.home;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.UsbCameraPresenter;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.data.CallRecord;
import com.jalrovik.flo.room.RecordRepository;
import com.jalrovik.flo.utils.RxUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DialFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger2 logger = LoggerManager.getLogger("DialFragment");
    @BindView(R.id.input)
    TextView mNumberInput;
    @BindView(R.id.delete)
    ImageView mDelete;
    private Unbinder unbinder;
    private rx.subscriptions.CompositeSubscription subscriptions;
    private CallRecordAdapter adapter;
    /**
     * Passed to the adapter at creation and afterwards only cleared and refilled in place, never
     * reassigned; every change to it happens on the UI thread.
     */
    private List<CallRecord> items = new ArrayList<>();
    @Inject
    EventBus sdkClient;
    private UsbCameraPresenter presenter;
    @Inject
    RecordRepository callRecordDao;
    @Inject
    AppConfig appConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dial, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection must run before sdkClient, callRecordDao and appConfig are used below.
        FloApplication.getComponent(getActivity()).inject(this);
        // Binding assigns mNumberInput and mDelete and attaches the click handlers; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        subscriptions = new rx.subscriptions.CompositeSubscription();
        adapter = new CallRecordAdapter(getContext(), items);
        ListView listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        DialFragment observer = this;
        presenter = new UsbCameraPresenter(getActivity(), sdkClient);
        presenter.start();

        // The first list load reads the database, so it is handed to the IO executor;
        // loadRecentList posts its result back with runOnUiThread.
        androidx.arch.core.executor.ArchTaskExecutor.getIOThreadExecutor().execute(() -> loadRecentList());

        // Each message with id 1 triggers a full reload. The records are fetched and given the
        // experience entry on the thread that emits, then delivered to applyDialedList on the main
        // thread. An error is only logged, and it ends this subscription.
        subscriptions.add(sdkClient.observe(1)
                .map((msg) -> observer.loadRecentCalls(msg))
                .doOnNext(this::addCurrentUserEntry)
                .observeOn(rx.schedulers.Schedulers.from(androidx.arch.core.executor.ArchTaskExecutor.getIOThreadExecutor()))
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe( m -> applyDialedList(m),
                        (Throwable e) -> onRefreshError(e))
        );

        // Lets a change to the watched preference rebuild the list while the view exists; the
        // listener is removed in onDestroyView.
        appConfig.registerListener(this);
    }

    /**
     * Appends a row for the configured experience number to the given list in place, with remote
     * URI "0" and timestamp 0. The flag stays true unless some record has the same number, so the
     * row is added only when no record matches and the configured number is non-empty. For
     * example, records numbered 100 and 200 with an experience number of 300 gain a third row,
     * while records 100 and 300 are left as they are.
     */
    void addCurrentUserEntry(List<CallRecord> records) {
        // 添加当前用户体验员伙伴到列表中
        String experienceNumber = appConfig.getCustomerExperienceNumber();
        boolean isContained = true;
        for (CallRecord record : records) {
            String number = record.getNumber();
            if (experienceNumber.equals(number)) {
                isContained = false;
                break;
            }
        }
        if (isContained && !TextUtils.isEmpty(experienceNumber)) {
            CallRecord record = new CallRecord();
            record.setRemoteUri("0");
            record.setTimestamp(0L);
            record.setDisplayName(getString(R.string.video_experience));
            record.setCallerNumber(experienceNumber);
            records.add(record);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown mirrors onViewCreated: the views are unbound, the presenter is stopped, the
        // subscriptions are cancelled and the preference listener is removed, so bus messages and
        // preference changes no longer reach this fragment.
        unbinder.unbind();
        presenter.stop();
        RxUtils.unsubscribe(subscriptions);
        appConfig.unregisterListener(this);
    }

    @OnClick({R.id.dial, R.id.delete})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete: {
                deleteLastDigit();
                break;
            }
            case R.id.dial: {
                // Nothing is dialed while the input is empty.
                if (!TextUtils.isEmpty(mNumberInput.getText())) {
                    dialNumber(mNumberInput.getText().toString());
                }
                break;
            }
        }
    }

    /**
     * Drops the last character, so "123" becomes "12". An empty input stays empty but still
     * refreshes the filter and the delete button.
     */
    private void deleteLastDigit() {
        String text = mNumberInput.getText().toString();
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        mNumberInput.setText(text);
        onInputChanged();
    }

    @OnItemClick(R.id.listview)
    void onItemClick(int position) {
        mNumberInput.setText(items.get(position).getNumber());
        onInputChanged();
        dialNumber(items.get(position).getNumber());
    }

    @OnClick({R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6,
            R.id.key7, R.id.key8, R.id.key9, R.id.key_star, R.id.key_jing})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.key0:
                mNumberInput.append("");
                break;
            case R.id.key1:
                mNumberInput.append("");
                break;
            case R.id.key2:
                mNumberInput.append("");
                break;
            case R.id.key3:
                mNumberInput.append("");
                break;
            case R.id.key4:
                mNumberInput.append("");
                break;
            case R.id.key5:
                mNumberInput.append("");
                break;
            case R.id.key6:
                mNumberInput.append("");
                break;
            case R.id.key7:
                mNumberInput.append("");
                break;
            case R.id.key8:
                mNumberInput.append("");
                break;
            case R.id.key9:
                mNumberInput.append("");
                break;
            case R.id.key_star:
                mNumberInput.append("");
                break;
            case R.id.key_jing:
                mNumberInput.append("");
                break;
            default:
                return;
        }
        onInputChanged();
    }

    @OnLongClick({R.id.delete, R.id.key_star})
    boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.key_star:
                mNumberInput.append(".");
                break;
            case R.id.delete:
                mNumberInput.setText("");
                mDelete.setVisibility(View.GONE);
                break;
            default:
                return true;
        }
        onInputChanged();
        return true;
    }

    /**
     * Runs after every edit to the input: the adapter gets the new keyword at once, the database
     * search runs on the IO executor, and the delete button shows only while there is text.
     */
    private void onInputChanged() {
        String keyword = mNumberInput.getText().toString();
        adapter.setKeyword(keyword);
        DialFragment observer = this;
        androidx.arch.core.executor.ArchTaskExecutor.getIOThreadExecutor().execute(() -> observer.searchRecords(keyword));
        updateDeleteVisibility(keyword);
    }

    private void updateDeleteVisibility(String origin) {
        mDelete.setVisibility(origin.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void dialNumber(String number) {
        presenter.handleUsbUpgrade(number);
    }

    /**
     * Runs on the IO executor. An empty keyword reloads every record; otherwise the keyword is
     * wrapped for a substring match, so "12" becomes the pattern "%12%". Results are posted to the
     * UI thread only while the fragment is not detached and still has an activity.
     */
    private void searchRecords(String keyword) {
        List<CallRecord> records;
        if (TextUtils.isEmpty(keyword)) {
            records = callRecordDao.getAll();
            FragmentActivity activity = getActivity();
            if (!isDetached() && activity != null) {
                activity.runOnUiThread(() -> updateIfNotEmpty(records));
            }
        } else {
            records = callRecordDao.search("%" + keyword + "%");
            FragmentActivity activity = getActivity();
            if (!isDetached() && activity != null) {
                activity.runOnUiThread(() -> updateFiltered(records, keyword));
            }
        }
    }

    /**
     * Reads all records and adds the experience entry off the UI thread, then hands them to
     * showList if the fragment still has an activity.
     */
    private void loadRecentList() {
        List<CallRecord> records = callRecordDao.getAll();
        addCurrentUserEntry(records);
        FragmentActivity activity = getActivity();
        if (!isDetached() && activity != null) {
            activity.runOnUiThread(() -> showList(records));
        }
    }

    private void showList(List<CallRecord> records) {
        items.clear();
        items.addAll(records);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same load as loadRecentList. onSharedPreferenceChanged runs it after its watched key
     * changes, and the result is applied through replaceItems.
     */
    private void reloadRecentList() {
        List<CallRecord> records = callRecordDao.getAll();
        addCurrentUserEntry(records);
        FragmentActivity activity = getActivity();
        if (!isDetached() && activity != null) {
            activity.runOnUiThread(() -> replaceItems(records));
        }
    }

    /**
     * Handles the result of an empty-keyword search. An empty database result leaves the current
     * items untouched; otherwise the experience entry is added here on the UI thread before the
     * list is replaced.
     */
    private void updateIfNotEmpty(List<CallRecord> records) {
        if (!records.isEmpty()) {
            addCurrentUserEntry(records);
            items.clear();
            items.addAll(records);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles the result of a keyword search. The experience entry joins the results only when its
     * number contains the keyword; for example, keyword "23" matches number "1234". With no
     * matches the previous items stay in place, but the adapter is still notified.
     */
    private void updateFiltered(List<CallRecord> records, String keyword) {
        String experienceNumber = appConfig.getCustomerExperienceNumber();
        if (!TextUtils.isEmpty(experienceNumber) && !TextUtils.isEmpty(keyword)
                && experienceNumber.contains(keyword)) {
            addCurrentUserEntry(records);
        }
        if (!records.isEmpty()) {
            items.clear();
            items.addAll(records);
        }
        adapter.notifyDataSetChanged();
    }

    private void replaceItems(List<CallRecord> records) {
        items.clear();
        items.addAll(records);
        adapter.notifyDataSetChanged();
    }

    /**
     * The message content is not used; every message simply causes a full read of the records.
     */
    private List loadRecentCalls(Message2 message) {
        return callRecordDao.getAll();
    }

    /**
     * Ignores empty results. Otherwise it clears the input, which also starts an empty-keyword
     * search, and shows the records delivered with the message.
     */
    private void applyDialedList(List<CallRecord> records) {
        if (records.isEmpty()) {
            return;
        }
        mNumberInput.setText("");
        onInputChanged();
        items.clear();
        items.addAll(records);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only logs at debug level; the stream has already ended when this runs.
     */
    private static void onRefreshError(Throwable e) {
        logger.debug("Refresh recent call unexpected exception", e);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("customerExperienceNemo".equals(key)) {
            DialFragment observer = this;
            androidx.arch.core.executor.ArchTaskExecutor.getIOThreadExecutor().execute(() -> observer.reloadRecentList());
        }
    }

}
