/*
 * Turns version-check results from the event bus into an upgrade prompt. While started, each
 * message 2 first has its sticky copy removed, then passes on only if arg1 converts to true. Its
 * VersionResponse becomes a VersionResult, which on the main thread decides whether the one
 * reusable ConfirmDialog is shown. Choosing upgrade starts a DownloadTask for the stored result's
 * app URL.
 */
package com.jalrovik.flo.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.api.rest.sdk.data.VersionResponse;
import com.jalrovik.check.BooleanConverter;
import com.jalrovik.flo.R;
import com.jalrovik.flo.data.VersionResult;
import com.jalrovik.flo.dialog.ConfirmDialog;
import com.jalrovik.flo.upgrade.DownloadTask;
import com.jalrovik.flo.module.ModuleLifecycle;

public class VersionCheckPresenter implements ModuleLifecycle {

    private final Context context;
    private final EventBus messageBus;
    private final FragmentManager fragmentManager;
    private final rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * Overwritten by every result that reaches showVersionDialog, including codes that show no
     * dialog; startDownload reads the latest one.
     */
    private VersionResult versionInfo;

    /**
     * Built once in the constructor and reused for every result; each result only updates its
     * message and, for code 1, its negative text.
     */
    private ConfirmDialog confirmDialog;

    public VersionCheckPresenter(Context context, EventBus messageBus,
            FragmentManager fragmentManager) {
        this.context = context;
        this.messageBus = messageBus;
        this.fragmentManager = fragmentManager;
        subscriptions = new rx.subscriptions.CompositeSubscription();

        confirmDialog = new ConfirmDialog();

        confirmDialog.setTitle(context.getString(R.string.check_version))
                .setDialogCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(context.getString(R.string.upgrade_now), this::onUpgradeClicked)
                .setNegativeButton(context.getString(R.string.cancel), this::onCancelClicked)
                .setOnDismissListener(this::onDismissed);
    }

    private void onCancelClicked(View view) {
        onDismissed();
    }

    private void onDismissed() {
    }

    private void onUpgradeClicked(View view) {
        startDownload();
    }

    private void sendUpgradeRequest(Message2 message) {
        // Removes the sticky 2 message; the incoming message itself is not used.
        messageBus.removeSticky(2);
    }

    /**
     * Does nothing until a version result has arrived. Only code 1, the optional update, lets the
     * download be cancelled.
     */
    private void startDownload() {
        if (versionInfo != null) {
            final boolean cancellable = versionInfo.getCode() == 1;
            DownloadTask downloadTask = new DownloadTask(context, null, cancellable);
            downloadTask.execute(versionInfo.getAppUrl());
        }
    }

    rx.Observable<VersionResponse> parseVersionResponse(Message2 message) {
        // A false arg1 yields an empty Observable, so flatMap drops the message and the dialog is
        // left as it was.
        if (BooleanConverter.toBoolean(message.getArg1())) {
            return rx.Observable.just((VersionResponse) (message.getObj()));
        } else {
            onDismissed();
            return rx.Observable.empty();
        }
    }


    void showVersionDialog(VersionResult versionResult) {
        this.versionInfo = versionResult;
        switch (versionInfo.getCode()) {
            case 0:
                confirmDialog
                        .setMessage(
                                String.format(context.getString(R.string.version_hasnew), versionResult.getVersionName()));
                // isAdded keeps a later result from showing the same dialog fragment again while
                // it is attached; the new message still applies to it.
                if(!confirmDialog.isAdded()) {
                    confirmDialog.show(fragmentManager,"FORCE_UPGRADE_REQ");
                }
                break;
            // Differs from code 0 only by the negative button text and the fragment tag.
            case 1:
                confirmDialog.setNegativeText(context.getString(R.string.upgrade_later))
                        .setMessage(String.format(context.getString(R.string.version_hasnew), versionResult.getVersionName()));
                if(!confirmDialog.isAdded()) {
                    confirmDialog.show(fragmentManager,"HAS_NEW_VERSION");
                }
                break;
            case 2:
            case 3:
                onDismissed();
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        subscriptions.add(
                messageBus.observe(2)
                        .doOnNext(message -> {
                            sendUpgradeRequest(message);
                        })
                        .flatMap(this::parseVersionResponse)
                        .map(VersionResult::fromResponse)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::showVersionDialog)
        );
    }

    @Override
    public void stop() {
        // clear() keeps the composite reusable, so start may be called again after stop.
        subscriptions.clear();
    }

}
