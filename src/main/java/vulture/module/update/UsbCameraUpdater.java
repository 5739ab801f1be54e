/*
 * Drives a firmware update of a USB camera over HID reports with id 512, as a state machine
 * advanced by device replies. onStart reads a version manifest from the app assets and asks the
 * camera for its versions. Each reply arriving in onData is filtered, checked and used to pick the
 * next step, sending uboot, rootfs, kernel and home images in that order and skipping any whose
 * version already matches. onEnd sends a file held back by the first request and arms a 10-second
 * debounce watchdog fed by a zero on every reply, while a final 120-second timer guards the last
 * confirmation. release cancels both, and results reach the caller only through MessageListener
 * callbacks.
 */
package vulture.module.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import com.valvirex.json.JsonUtils;
import com.jalrovik.check.Preconditions;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import vulture.module.update.callback.FrameListener;
import vulture.module.update.callback.MessageListener;
import vulture.module.update.callback.PacketListener;
import vulture.module.update.model.CommandResponse;
import vulture.module.update.model.FileInfo;
import vulture.module.update.model.HidPacket;
import vulture.module.update.model.PackageInfo;
import vulture.module.update.model.RequestInfo;
import vulture.module.update.model.UpdateRequest;
import vulture.module.update.model.UsbCameraVersion;
import vulture.module.update.transport.AssetFileSender;

/**
 * Serves both as the OnSubscribe behind the watchdog Observable and as the FrameListener receiving
 * device frames, so the same object feeds and watches its own progress.
 */
public class UsbCameraUpdater implements Observable.OnSubscribe, FrameListener {
    private static final Logger2 LOG = LoggerManager.getLogger("USBCameraUpdater");
    /**
     * Holds the watchdog and completion timers; release calls clear, which cancels both but leaves
     * the composite usable for later add calls.
     */
    private final rx.subscriptions.CompositeSubscription subscriptions;

    private final AssetManager assets;
    private final String deviceId;
    private final PacketListener connection;
    private final Scheduler scheduler;
    private final MessageListener listener;
    /**
     * Code passed to onWarning by fail: the hex form of a non-zero device errorCode, 0x0010 when a
     * reply could not be parsed, or 0x0030 when the manifest is missing.
     */
    private String errorCode = "";

    /**
     * Versions from the camera's FETCH_VER reply; null until then or when that reply does not
     * parse, in which case every part listed in the manifest counts as needing an update.
     */
    private UsbCameraVersion cameraVersion;
    /**
     * Manifest entries by type, filled by fetchVersion; a null entry means that part is never
     * requested.
     */
    private FileInfo ubootInfo;
    private FileInfo rootfsInfo;
    private FileInfo kernelInfo;
    private FileInfo homeInfo;
    private FileInfo displayVersionInfo;

    /**
     * Sole subscriber of the watchdog Observable, set through call and subscribe; each zero pushed
     * into it restarts the 10-second debounce. Null before onEnd subscribes and after release.
     */
    private Subscriber<? super Integer> resultSubscriber;

    /**
     * Shared by all four parts: only the first acknowledged update request calls listener.onOpen
     * and leaves its file for onEnd to send; every later acknowledged request sends its file
     * directly from onData.
     */
    private boolean firstChunkSent = false;
    private UpdateState state;

    /**
     * Each part has a REQ state awaiting acknowledgement of its update request and a FINISH state
     * awaiting acknowledgement of the transferred file; FILE_DONE and DONE cover the closing
     * status and report exchanges.
     */
    private enum UpdateState {
        UNINIT,
        FETCH_VER,
        UBOOT_REQ,
        UBOOT_FINISH,
        ROOTFS_REQ,
        ROOTFS_FINISH,
        KERNEL_REQ,
        KERNEL_FINISH,
        HOME_REQ,
        HOME_FINISH,
        FILE_DONE,
        DONE,
        ERROR
    }

    private volatile boolean cancelled = false;

    /**
     * Only stores collaborators and the asset manager; nothing is sent until onStart.
     */
    public UsbCameraUpdater(Context context, String deviceId, PacketListener connection, Scheduler scheduler, MessageListener listener) {
        this.deviceId = deviceId;
        this.connection = connection;
        this.scheduler = scheduler;
        this.listener = listener;
        this.assets = context.getAssets();

        this.state = UpdateState.UNINIT;
        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    // Any emission arriving before the update reached DONE counts as a failure.
    private void reportError(Integer val) {
        if (state != UpdateState.DONE) {
            state = UpdateState.ERROR;
            listener.onFailure("0x0010");
            release();
        }
    }

    /**
     * Runs 120 seconds after scheduleCompletion. A successful DONE reply calls release first,
     * which cancels this timer, so a state still at DONE here means that reply never came and the
     * update is reported as failed.
     */
    private void onDelayElapsed(Object value) {
        if (state == UpdateState.DONE) {
            state = UpdateState.ERROR;
            listener.onFailure("0x0010");
            release();
        }
    }

    /**
     * True only for a parseable reply whose errorCode is 2051; the REQ states use this to restart
     * instead of failing.
     */
    private boolean isBusyResponse(byte[] data) {
        if (data != null) {
            CommandResponse response = JsonUtils.fromJson(ByteBuffer.wrap(data), CommandResponse.class);
            if (response != null && response.errorCode == 2051) {
                return true;
            }
        }
        return false;
    }

    /**
     * Worked cases: errorCode 0 returns true and leaves errorCode untouched; errorCode 2051 sets
     * "0x803" and returns false; null data, or JSON that parses to null, sets 0x0010.
     */
    private boolean checkResult(byte[] data) {
        if (data != null) {
            CommandResponse response = JsonUtils.fromJson(ByteBuffer.wrap(data), CommandResponse.class);
            if (response != null) {
                if (response.errorCode == 0) {
                    return true;
                } else {
                    errorCode = String.format("0x%x", response.errorCode);
                    return false;
                }
            }
        }
        errorCode = "0x0010";
        return false;
    }

    /**
     * Accepts only replies whose type is one of eleven listed values. onData drops anything else,
     * including unparseable payloads, so such frames neither advance the state nor feed the
     * watchdog.
     */
    private boolean isValidResponse(byte[] data) {
        if (data != null) {
            CommandResponse response = JsonUtils.fromJson(ByteBuffer.wrap(data), CommandResponse.class);
            if (response != null) {
                LOG.debug("isValidResponse type=" + response.type);
                if (response.type == 29
                        || response.type == 30
                        || response.type == 33
                        || response.type == 34
                        || response.type == 35
                        || response.type == 37
                        || response.type == 38
                        || response.type == 39
                        || response.type == 40
                        || response.type == 51
                        || response.type == 52) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ends the update with the code left by checkResult, reported as a warning, while the watchdog
     * timeouts use onFailure.
     */
    private void fail() {
        state = UpdateState.ERROR;
        listener.onWarning(errorCode);
        release();
    }

    /**
     * Setting resultSubscriber to null makes emitZeroProgress a no-op and lets subscribe accept a
     * new subscriber later.
     */
    private void release() {
        if (resultSubscriber != null) {
            resultSubscriber.unsubscribe();
            resultSubscriber = null;
        }

        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Each reply handled in onData pushes a zero here, postponing the 10-second watchdog timeout.
     */
    private void emitZeroProgress() {
        if (resultSubscriber != null && !resultSubscriber.isUnsubscribed()) {
            resultSubscriber.onNext(0);
        }
    }

    /**
     * Used when the device reports busy: returns to UNINIT, reports the manifest's display version
     * through onMessage and stops the watchdog; nothing is re-sent here.
     */
    private void restart() {
        state = UpdateState.UNINIT;
        listener.onMessage(getDisplayVersion());
        release();
    }

    /**
     * Empty when the manifest had no displayVersion entry.
     */
    private String getDisplayVersion() {
        String version = "";
        if (displayVersionInfo != null) {
            version = displayVersionInfo.version;
        }
        return version;
    }

    /**
     * Later entries of the same type overwrite earlier ones and unknown types are ignored. The
     * version query of type 29 is sent even when the list is empty, and the camera's reply is
     * handled in the FETCH_VER case of onData.
     */
    private void fetchVersion() {
        state = UpdateState.FETCH_VER;
        PackageInfo packageInfo = loadPackageInfo();
        if (packageInfo != null) {
            ArrayList<FileInfo> fileInfoList = packageInfo.versionInfo;
            if (fileInfoList != null && !fileInfoList.isEmpty()) {
                for (FileInfo fileInfo : fileInfoList) {
                    String type = fileInfo.type;
                    if (TextUtils.equals(type, "uboot")) {
                        ubootInfo = fileInfo;
                    } else if (TextUtils.equals(type, "rootfs")) {
                        rootfsInfo = fileInfo;
                    } else if (TextUtils.equals(type, "kernel")) {
                        kernelInfo = fileInfo;
                    } else if (TextUtils.equals(type, "home")) {
                        homeInfo = fileInfo;
                    } else if (TextUtils.equals(type, "displayVersion")) {
                        displayVersionInfo = fileInfo;
                    }
                }
            }

            String content = JsonUtils.toJson(new RequestInfo(29));
            AssetFileSender.sendChunks(connection, deviceId, content.getBytes(), content.getBytes().length, (byte) 29, (short) 512);
        } else {
            // Without a readable manifest the update stops here: a report request is still sent
            // and the caller is warned with 0x0030, but release is not called.
            AssetFileSender.requestReport(connection, deviceId, (short) 512);
            errorCode = "0x0030";
            state = UpdateState.ERROR;
            listener.onWarning(errorCode);
        }
    }

    /**
     * Joins all lines of the asset into one string, dropping line breaks, and parses it as JSON;
     * returns null on I/O or syntax errors.
     */
    private PackageInfo loadPackageInfo() {
        PackageInfo packageInfo = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = assets.open("JalroVikUSBCamera.version");
            reader = new BufferedReader(new InputStreamReader(is));
            String tempString;
            StringBuilder sb = new StringBuilder();
            while ((tempString = reader.readLine()) != null) {
                LOG.debug("readLine " + tempString);
                sb.append(tempString);
            }

            packageInfo = JsonUtils.fromJson(sb.toString(), PackageInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close is guarded separately so a failure closing the reader still lets the
            // stream be closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return packageInfo;
    }

    /**
     * True when the manifest has a uboot entry and the camera version is unknown, empty or
     * different. Manifest 1.2 against camera 1.1, or against an empty string, returns true; a
     * missing manifest entry returns false whatever the camera reports. The three checks below
     * apply the same rule to their own fields.
     */
    private boolean needsUbootUpdate() {
        boolean ret = false;
        if (ubootInfo != null) {
            if (cameraVersion == null) {
                ret = true;
            } else {
                if (TextUtils.isEmpty(cameraVersion.ubootVersion) || !TextUtils.equals(ubootInfo.version, cameraVersion.ubootVersion)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private boolean needsRootfsUpdate() {
        boolean ret = false;
        if (rootfsInfo != null) {
            if (cameraVersion == null) {
                ret = true;
            } else {
                if (TextUtils.isEmpty(cameraVersion.rootfsVersion) || !TextUtils.equals(rootfsInfo.version, cameraVersion.rootfsVersion)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private boolean needsKernelUpdate() {
        boolean ret = false;
        if (kernelInfo != null) {
            if (cameraVersion == null) {
                ret = true;
            } else {
                if (TextUtils.isEmpty(cameraVersion.kernelVersion) || !TextUtils.equals(kernelInfo.version, cameraVersion.kernelVersion)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private boolean needsHomeUpdate() {
        boolean ret = false;
        if (homeInfo != null) {
            if (cameraVersion == null) {
                ret = true;
            } else {
                if (TextUtils.isEmpty(cameraVersion.homefsVersion) || !TextUtils.equals(homeInfo.version, cameraVersion.homefsVersion)) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Each send*Request sets its part's REQ state before sending so the reply lands in the
     * matching case. The request carries type 33, the asset name, zero and the asset's MD5,
     * chunked onto report 512.
     */
    private void sendUbootRequest() {
        state = UpdateState.UBOOT_REQ;

        String fileName = ubootInfo.name;
        UpdateRequest request = new UpdateRequest(33, fileName, 0, AssetFileSender.md5(assets, fileName));
        String content = JsonUtils.toJson(request);
        AssetFileSender.sendChunks(connection, deviceId, content.getBytes(), content.getBytes().length, (byte) 33, (short) 512);
    }

    private void sendRootfsRequest() {
        state = UpdateState.ROOTFS_REQ;

        String fileName = rootfsInfo.name;
        UpdateRequest request = new UpdateRequest(33, fileName, 0, AssetFileSender.md5(assets, fileName));
        String content = JsonUtils.toJson(request);
        AssetFileSender.sendChunks(connection, deviceId, content.getBytes(), content.getBytes().length, (byte) 33, (short) 512);
    }

    private void sendKernelRequest() {
        state = UpdateState.KERNEL_REQ;

        String fileName = kernelInfo.name;
        UpdateRequest request = new UpdateRequest(33, fileName, 0, AssetFileSender.md5(assets, fileName));
        String content = JsonUtils.toJson(request);
        AssetFileSender.sendChunks(connection, deviceId, content.getBytes(), content.getBytes().length, (byte) 33, (short) 512);
    }

    private void sendHomeRequest() {
        state = UpdateState.HOME_REQ;

        String fileName = homeInfo.name;
        UpdateRequest request = new UpdateRequest(33, fileName, 0, AssetFileSender.md5(assets, fileName));
        String content = JsonUtils.toJson(request);
        AssetFileSender.sendChunks(connection, deviceId, content.getBytes(), content.getBytes().length, (byte) 33, (short) 512);
    }

    /**
     * Entered after FILE_DONE succeeds; onData has just called release, so the watchdog is gone
     * and only this 120-second timer remains until the DONE reply arrives.
     */
    private void scheduleCompletion() {
        state = UpdateState.DONE;
        AssetFileSender.requestReport(connection, deviceId, (short) 512);
        subscriptions.add(Observable.just((Object) null).delay(120, TimeUnit.SECONDS, scheduler).subscribe(value -> onDelayElapsed(value)));
    }

    @Override
    public void onStart() {
        // Everything after this call is driven by replies arriving in onData.
        fetchVersion();
    }

    /**
     * Reached through call when onEnd subscribes to Observable.create(this). The precondition
     * rejects a second subscriber while one is still held, so onEnd must not arm the watchdog
     * again before release. The immediate zero starts the debounce timer.
     */
    public void subscribe(Subscriber<? super Integer> subscriber) {
        Preconditions.checkArgument(this.resultSubscriber == null, "only can be subscribe once.");
        this.resultSubscriber = subscriber;
        emitZeroProgress();
    }

    @Override
    public void onData(byte[] data, int reportId) {
        // Only report 512 frames with command 6 carry replies; others are ignored.
        if (data != null && reportId == 512) {
            HidPacket packet = HidPacket.parsePacket(reportId, data);
            if (packet != null && packet.getCommand() == 6) {
                byte[] payload = HidPacket.extractPayload(data);
                if (payload != null) {
                    LOG.debug("recvData length=" + payload.length + " , updateState=" + state);
                    if (!isValidResponse(payload)) {
                        return;
                    }

                    // Every handled case first pushes a zero so the watchdog restarts, then checks
                    // the reply and moves on.
                    switch (state) {
                        case FETCH_VER:
                            emitZeroProgress();
                            // Parsed from the same payload; a null result makes every listed part
                            // count as outdated.
                            cameraVersion = JsonUtils.fromJson(ByteBuffer.wrap(payload), UsbCameraVersion.class);
                            LOG.debug("usbCameraVersion=" + cameraVersion);
                            if (needsUbootUpdate()) {
                                sendUbootRequest();
                            } else if (needsRootfsUpdate()) {
                                sendRootfsRequest();
                            } else if (needsKernelUpdate()) {
                                sendKernelRequest();
                            } else if (needsHomeUpdate()) {
                                sendHomeRequest();
                            } else {
                                // Nothing to update: goes straight to DONE without the 120-second
                                // timer, so only the DONE reply or the watchdog ends the run.
                                state = UpdateState.DONE;
                                AssetFileSender.requestReport(connection, deviceId, (short) 512);
                            }
                            return;
                        case UBOOT_REQ:
                            emitZeroProgress();
                            // Busy is tested before checkResult because checkResult would turn the
                            // same reply into a failure.
                            if (isBusyResponse(payload)) {
                                restart();
                            } else if (checkResult(payload)) {
                                state = UpdateState.UBOOT_FINISH;
                                // On the first acknowledged request the file is not sent here but
                                // from onEnd, which finds UBOOT_FINISH. Later requests pass the
                                // whole asset to sendAssetFile and then send the end marker.
                                if (!firstChunkSent) {
                                    firstChunkSent = true;
                                    listener.onOpen();
                                } else {
                                    AssetFileSender.sendAssetFile(assets, connection, deviceId, ubootInfo.name, 65536, (short) 512);
                                    AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        case UBOOT_FINISH:
                            emitZeroProgress();
                            // The file was accepted; the next needed part in order is requested,
                            // otherwise a status query moves to FILE_DONE.
                            if (checkResult(payload)) {
                                if (needsRootfsUpdate()) {
                                    sendRootfsRequest();
                                } else if (needsKernelUpdate()) {
                                    sendKernelRequest();
                                } else if (needsHomeUpdate()) {
                                    sendHomeRequest();
                                } else {
                                    state = UpdateState.FILE_DONE;
                                    AssetFileSender.requestStatus(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        // Same flow as UBOOT_REQ for rootfs; the kernel and home cases below
                        // repeat it with their own file.
                        case ROOTFS_REQ:
                            emitZeroProgress();
                            if (isBusyResponse(payload)) {
                                restart();
                            } else if (checkResult(payload)) {
                                state = UpdateState.ROOTFS_FINISH;
                                if (!firstChunkSent) {
                                    firstChunkSent = true;
                                    listener.onOpen();
                                } else {
                                    AssetFileSender.sendAssetFile(assets, connection, deviceId, rootfsInfo.name, 65536, (short) 512);
                                    AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        // Only kernel and home can still follow rootfs.
                        case ROOTFS_FINISH:
                            emitZeroProgress();
                            if (checkResult(payload)) {
                                if (needsKernelUpdate()) {
                                    sendKernelRequest();
                                } else if (needsHomeUpdate()) {
                                    sendHomeRequest();
                                } else {
                                    state = UpdateState.FILE_DONE;
                                    AssetFileSender.requestStatus(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        case KERNEL_REQ:
                            emitZeroProgress();
                            if (isBusyResponse(payload)) {
                                restart();
                            } else if (checkResult(payload)) {
                                state = UpdateState.KERNEL_FINISH;
                                if (!firstChunkSent) {
                                    firstChunkSent = true;
                                    listener.onOpen();
                                } else {
                                    AssetFileSender.sendAssetFile(assets, connection, deviceId, kernelInfo.name, 65536, (short) 512);
                                    AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        case KERNEL_FINISH:
                            emitZeroProgress();
                            if (checkResult(payload)) {
                                if (needsHomeUpdate()) {
                                    sendHomeRequest();
                                } else {
                                    state = UpdateState.FILE_DONE;
                                    AssetFileSender.requestStatus(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        case HOME_REQ:
                            emitZeroProgress();
                            if (isBusyResponse(payload)) {
                                restart();
                            } else if (checkResult(payload)) {
                                state = UpdateState.HOME_FINISH;
                                if (!firstChunkSent) {
                                    firstChunkSent = true;
                                    listener.onOpen();
                                } else {
                                    AssetFileSender.sendAssetFile(assets, connection, deviceId, homeInfo.name, 65536, (short) 512);
                                    AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
                                }
                            } else {
                                fail();
                            }
                            return;
                        case HOME_FINISH:
                            emitZeroProgress();
                            if (checkResult(payload)) {
                                state = UpdateState.FILE_DONE;
                                AssetFileSender.requestStatus(connection, deviceId, (short) 512);
                            } else {
                                fail();
                            }
                            return;
                        case FILE_DONE:
                            emitZeroProgress();
                            // release runs before scheduleCompletion so the watchdog is cancelled
                            // while the new timer survives; in the reverse order the timer would
                            // be cleared at once.
                            if (checkResult(payload)) {
                                release();
                                scheduleCompletion();
                            } else {
                                fail();
                            }
                            return;
                        case DONE:
                            emitZeroProgress();
                            // Success ends the run: onMessage gets the display version, and
                            // release cancels the 120-second timer so onDelayElapsed never fires.
                            if (checkResult(payload)) {
                                listener.onMessage(getDisplayVersion());
                                release();
                            } else {
                                fail();
                            }
                            return;
                        // After fail the subscriptions are cleared; late replies are only logged.
                        case ERROR:
                            LOG.warn("recvData unexpected data arrival!");
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    @Override
    public void onEnd() {
        // Sends the file held back by the first acknowledged request, chosen by the current FINISH
        // state.
        if (state == UpdateState.UBOOT_FINISH) {
            AssetFileSender.sendAssetFile(assets, connection, deviceId, ubootInfo.name, 65536, (short) 512);
            AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
        } else if (state == UpdateState.ROOTFS_FINISH) {
            AssetFileSender.sendAssetFile(assets, connection, deviceId, rootfsInfo.name, 65536, (short) 512);
            AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
        } else if (state == UpdateState.KERNEL_FINISH) {
            AssetFileSender.sendAssetFile(assets, connection, deviceId, kernelInfo.name, 65536, (short) 512);
            AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
        } else if (state == UpdateState.HOME_FINISH) {
            AssetFileSender.sendAssetFile(assets, connection, deviceId, homeInfo.name, 65536, (short) 512);
            AssetFileSender.sendFileEnd(connection, deviceId, (short) 512);
        }

        // Arms the watchdog: subscribing invokes call, then subscribe, which emits a zero.
        // debounce passes a value on only after 10 seconds with no new zero, and reportError then
        // fails the update unless the state is DONE.
        subscriptions.add(Observable.create(this).debounce(10, TimeUnit.SECONDS, scheduler).subscribe(value -> reportError((Integer) value)));
    }

    @Override
    public void onError() {
        // Stops the watchdog and timers; the update state itself is left unchanged.
        cancelled = true;
        release();
    }

    @Override
    public void call(Object o) {
        subscribe((Subscriber) o);
    }
}
