/*
 * Runs a step-by-step update of a connected device over a packet channel, driven by FrameListener
 * callbacks. onStart sends the local Wi-Fi hotspot's name and key, and each reply arriving at
 * onData is matched against state, which records the step whose answer is awaited. After the
 * hotspot ack, it reads a bundled version file from the app assets and asks the device for its
 * versions. It then updates, in a fixed order, each bundled component whose version differs:
 * request, ack, file transfer, final ack. Progress reaches the MessageListener as onOpen,
 * onMessage on completion, and onWarning or onClose on failure.
 */
package vulture.module.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.valvirex.json.JsonUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import vulture.module.update.callback.FrameListener;
import vulture.module.update.callback.MessageListener;
import vulture.module.update.callback.PacketListener;
import vulture.module.update.model.CommandResponse;
import vulture.module.update.model.FileInfo;
import vulture.module.update.model.HidPacket;
import vulture.module.update.model.NetworkInfo;
import vulture.module.update.model.PackageInfo;
import vulture.module.update.model.RequestInfo;
import vulture.module.update.model.ScreenVersion;
import vulture.module.update.model.UpdateRequest;
import vulture.module.update.transport.AssetFileSender;
import vulture.module.update.transport.WifiUtils;

public class ScreenUpdater implements FrameListener {
    private static final Logger2 logger = LoggerManager.getLogger("ScreenUpdater");

    private final String sessionId;
    private final PacketListener channel;
    private final MessageListener listener;
    private final AssetManager assets;
    private final WifiManager wifiManager;

    /**
     * Bundled component entries picked out of the version file by type; a null entry means that
     * component is never updated.
     */
    private FileInfo forwarderFile;
    private FileInfo winFile;
    private FileInfo macFile;
    private FileInfo kernelFile;
    /**
     * Versions reported by the device; it is null if the reply did not parse, which makes every
     * bundled component count as outdated.
     */
    private ScreenVersion remoteVersion;

    /**
     * Error code string passed to onWarning when a step fails; set by handleAck, fetchApInfo and
     * requestVersionInfo.
     */
    private String lastError = "";
    /**
     * Set at the first request ack so onOpen fires only once per updater; later request acks send
     * the file at once instead of waiting for onEnd.
     */
    private boolean notified = false;
    private volatile boolean cancelled = false;  /* cancel flag */
    private UpdateState state;

    /**
     * Each REQ state waits for the ack of a component's update request, and each FINISH state
     * waits for the ack after that component's file transfer; DONE and ERROR end the run.
     */
    private enum UpdateState {
        UNINIT,
        FETCH_AP,
        FETCH_VER,
        FORWARDER_REQ,
        FORWARDER_FINISH,
        WIN_REQ,
        WIN_FINISH,
        MAC_REQ,
        MAC_FINISH,
        KERNEL_REQ,
        KERNEL_FINISH,
        DONE,
        ERROR,
    }

    public ScreenUpdater(Context context, String sessionId, PacketListener channel, MessageListener listener) {
        this.sessionId = sessionId;
        this.channel = channel;
        this.listener = listener;
        // assets supplies the version file and the component files; wifiManager supplies the
        // hotspot configuration.
        assets = context.getAssets();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Stays UNINIT until onStart, so data arriving earlier is ignored by onData.
        state = UpdateState.UNINIT;
    }

    /* return true if received ok, false otherwise */
    private boolean handleAck(byte[] data) {
        // A null payload and one that does not parse as CommandResponse both record "0x0010"; a
        // non-zero errorCode is recorded in hex, so 48 becomes "0x30".
        if (data != null) {
            CommandResponse response = JsonUtils.fromJson(ByteBuffer.wrap(data), CommandResponse.class);
            if (response != null) {
                if (response.errorCode == 0) return true;
                else lastError = String.format("0x%x", response.errorCode);
            } else lastError = "0x0010";
        } else lastError = "0x0010";

        return false;
    }

    private void fetchApInfo() {
        logger.debug("fetchApInfo");

        state = UpdateState.FETCH_AP;
        // Stays true unless every check passes: the hotspot is enabled, a configuration is
        // available, and both the SSID and the pre-shared key are non-empty.
        boolean error = true;

        if (WifiUtils.isWifiApEnabled(wifiManager)) {
            WifiConfiguration config = WifiUtils.getWifiApConfiguration(wifiManager);
            if (config != null) {
                if (!(TextUtils.isEmpty(config.SSID) || TextUtils.isEmpty(config.preSharedKey))) {
                    String json = JsonUtils.toJson(new NetworkInfo(27, config.SSID, config.preSharedKey, "192.168.43.1"));
                    AssetFileSender.sendChunks(channel, sessionId, json.getBytes(), json.getBytes().length, (byte) 27, (short) 510);
                    error = false;
                }
            }
        }

        // This failure closes through onClose rather than onWarning; since state is ERROR, any
        // later data is only logged.
        if (error) {
            // set error
            lastError = "0x0010";
            state = UpdateState.ERROR;
            listener.onClose();
        }
    }

    private void requestVersionInfo() {
        String json;

        // The caller has already set FETCH_VER, so after a successful send the device's reply is
        // handled in that state.
        PackageInfo info = readPackageInfo();
        if (info != null) {
            if (info.versionInfo != null && !info.versionInfo.isEmpty()) {
                // Entries with other types are ignored, and a later entry of the same type
                // replaces an earlier one.
                for (FileInfo fileInfo : info.versionInfo) {
                    String type = fileInfo.type;
                    if (TextUtils.equals(type, "nemoforwarder")) {
                        forwarderFile = fileInfo;
                    } else if (TextUtils.equals(type, "winclient")) {
                        winFile = fileInfo;
                    } else if (TextUtils.equals(type, "macclient")) {
                        macFile = fileInfo;
                    } else if (TextUtils.equals(type, "kernel")) {
                        kernelFile = fileInfo;
                    }
                }
            }

            // The request is sent even when the version file lists no files; the reply then leads
            // straight to DONE, because every needs check is false.
            json = JsonUtils.toJson(new RequestInfo(29));
            AssetFileSender.sendChunks(channel, sessionId, json.getBytes(), json.getBytes().length, (byte) 29, (short) 510);
        } else {
            // Reached when the asset cannot be opened or read, or when its text is not valid JSON.
            lastError = "0x0030";
            state = UpdateState.ERROR;
            listener.onWarning(lastError);
        }
    }

    private PackageInfo readPackageInfo() {
        PackageInfo info = null;
        InputStream is = null;
        BufferedReader br = null;

        try {
            is = assets.open("NemoUSBContent.version");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder sb = new StringBuilder();

            // Lines are joined without line breaks before parsing.
            while ((line = br.readLine()) != null) {
                logger.debug("readLine " + line);
                sb.append(line);
            }

            // JSON syntax errors and IO errors are printed and leave info null, so the caller sees
            // null for both.
            info = JsonUtils.fromJson(sb.toString(), PackageInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close is guarded separately, so a failure closing the reader still lets the
            // stream close.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    private boolean needsForwarderUpdate() {
        // True when the file is bundled and the device reported no version for it or a different
        // one. For example, bundled "1.2" against reported "1.2" gives false, while against "1.1"
        // it gives true.
        return forwarderFile != null &&
                (remoteVersion == null || TextUtils.isEmpty(remoteVersion.nemoforwarderVersion) ||
                        !TextUtils.equals(forwarderFile.version, remoteVersion.nemoforwarderVersion));
    }

    private boolean needsWinUpdate() {
        return winFile != null && (remoteVersion == null || TextUtils.isEmpty(remoteVersion.winClientVersion) ||
                !TextUtils.equals(winFile.version, remoteVersion.winClientVersion));
    }

    private boolean needsMacUpdate() {
        return macFile != null && (remoteVersion == null || TextUtils.isEmpty(remoteVersion.macClientVersion) ||
                !TextUtils.equals(macFile.version, remoteVersion.macClientVersion));
    }

    private boolean needsKernelUpdate() {
        return kernelFile != null && (remoteVersion == null || TextUtils.isEmpty(remoteVersion.kernelVersion) ||
                !TextUtils.equals(kernelFile.version, remoteVersion.kernelVersion));
    }

    private void sendForwarderRequest() {
        // State is set before sending so that the ack is matched to this component.
        state = UpdateState.FORWARDER_REQ;

        // The request carries the asset name and the MD5 digest that AssetFileSender computes from
        // that asset.
        String json = JsonUtils.toJson(new UpdateRequest(33, forwarderFile.name, 0, AssetFileSender.md5(assets, forwarderFile.name)));
        AssetFileSender.sendChunks(channel, sessionId, json.getBytes(), json.getBytes().length, (byte) 33, (short) 510);
    }

    private void sendMacRequest() {
        state = UpdateState.MAC_REQ;

        String json = JsonUtils.toJson(new UpdateRequest(33, macFile.name, 0, AssetFileSender.md5(assets, macFile.name)));
        AssetFileSender.sendChunks(channel, sessionId, json.getBytes(), json.getBytes().length, (byte) 33, (short) 510);
    }

    private void sendWinRequest() {
        state = UpdateState.WIN_REQ;

        String json = JsonUtils.toJson(new UpdateRequest(33, winFile.name, 0, AssetFileSender.md5(assets, winFile.name)));
        AssetFileSender.sendChunks(channel, sessionId, json.getBytes(), json.getBytes().length, (byte) 33, (short) 510);
    }

    private void sendKernelRequest() {
        state = UpdateState.KERNEL_REQ;

        String json = JsonUtils.toJson(new UpdateRequest(33, kernelFile.name, 0, AssetFileSender.md5(assets, kernelFile.name)));
        AssetFileSender.sendChunks(channel, sessionId, json.getBytes(), json.getBytes().length, (byte) 33, (short) 510);
    }

    @Override
    public void onStart() {
        fetchApInfo();
    }

    @Override
    public void onData(byte[] data, int nbytes) {
        // Only packets of exactly 510 bytes are handled; other packets, and packets with no
        // extractable payload, are dropped without changing state.
        if (data != null && nbytes == 510) {
            byte[] payload = HidPacket.extractPayload(data);
            if (payload != null) {
                logger.debug("recvData length=" + payload.length + " , updateState=" + state);
                // Cases that break fall to the shared failure after the switch; cases that return
                // keep the state they set.
                switch (state) {
                    case FETCH_AP:
                        if (handleAck(payload)) {
                            state = UpdateState.FETCH_VER;
                            requestVersionInfo();
                            return;
                        } else break;
                    case FETCH_VER:
                        /* check if need update */
                        remoteVersion = JsonUtils.fromJson(ByteBuffer.wrap(payload), ScreenVersion.class);
                        // Components are checked in a fixed order: forwarderFile, winFile,
                        // macFile, kernelFile. The first one needing an update starts its request,
                        // and the rest are checked again after its FINISH ack.
                        if (needsForwarderUpdate()) {
                            sendForwarderRequest();
                            return;
                        }
                        if (needsWinUpdate()) {
                            sendWinRequest();
                            return;
                        }
                        if (needsMacUpdate()) {
                            sendMacRequest();
                            return;
                        }
                        if (needsKernelUpdate()) {
                            sendKernelRequest();
                            return;
                        }
                        state = UpdateState.DONE;
                        listener.onMessage("");
                        return;
                    case FORWARDER_REQ:
                        if (handleAck(payload)) {
                            state = UpdateState.FORWARDER_FINISH;
                            // Only the first component's ack calls onOpen and leaves the transfer
                            // to onEnd; for later ones the file is sent here, followed by
                            // AssetFileSender.requestInfo.
                            if (!notified) {
                                notified = true;
                                listener.onOpen();
                            } else {
                                AssetFileSender.sendAssetFile(assets, channel, sessionId, forwarderFile.name,
                                        65280, (short) 510);
                                AssetFileSender.requestInfo(channel, sessionId, (short) 510);
                            }
                            return;
                        } else break;
                    // After the forwarder's transfer is acked, only the components after it in the
                    // order are checked.
                    case FORWARDER_FINISH:
                        if (handleAck(payload)) {
                            if (needsWinUpdate()) {
                                sendWinRequest();
                                return;
                            }
                            if (needsMacUpdate()) {
                                sendMacRequest();
                                return;
                            }
                            if (needsKernelUpdate()) {
                                sendKernelRequest();
                                return;
                            }
                            state = UpdateState.DONE;
                            listener.onMessage("");
                            return;
                        } else break;
                    case WIN_REQ:
                        if (handleAck(payload)) {
                            state = UpdateState.WIN_FINISH;
                            if (!notified) {
                                notified = true;
                                listener.onOpen();
                            } else {
                                AssetFileSender.sendAssetFile(assets, channel, sessionId, winFile.name,
                                        65280, (short) 510);
                                AssetFileSender.requestInfo(channel, sessionId, (short) 510);
                            }
                            return;
                        } else break;
                    // Same as FORWARDER_FINISH, but the check starts at macFile.
                    case WIN_FINISH:
                        if (handleAck(payload)) {
                            if (needsMacUpdate()) {
                                sendMacRequest();
                                return;
                            }
                            if (needsKernelUpdate()) {
                                sendKernelRequest();
                                return;
                            }
                            state = UpdateState.DONE;
                            listener.onMessage("");
                            return;
                        } else break;
                    case MAC_REQ:
                        if (handleAck(payload)) {
                            state = UpdateState.MAC_FINISH;
                            if (!notified) {
                                notified = true;
                                listener.onOpen();
                            } else {
                                AssetFileSender.sendAssetFile(assets, channel, sessionId, macFile.name,
                                        65280, (short) 510);
                                AssetFileSender.requestInfo(channel, sessionId, (short) 510);
                            }
                            return;
                        } else break;
                    // Only kernelFile remains to be checked after this ack.
                    case MAC_FINISH:
                        if (handleAck(payload)) {
                            if (needsKernelUpdate()) {
                                sendKernelRequest();
                                return;
                            }
                            state = UpdateState.DONE;
                            listener.onMessage("");
                            return;
                        } else break;
                    case KERNEL_REQ:
                        if (handleAck(payload)) {
                            state = UpdateState.KERNEL_FINISH;
                            if (!notified) {
                                notified = true;
                                listener.onOpen();
                            } else {
                                AssetFileSender.sendAssetFile(assets, channel, sessionId, kernelFile.name,
                                        65280, (short) 510);
                                AssetFileSender.requestInfo(channel, sessionId, (short) 510);
                            }
                            return;
                        } else break;
                    // The kernel is last in the order, so its final ack always ends in DONE.
                    case KERNEL_FINISH:
                        if (handleAck(payload)) {
                            state = UpdateState.DONE;
                            listener.onMessage("");
                            return;
                        } else break;
                    // Data after completion or failure is only logged, and the state stays as it
                    // is.
                    case ERROR:
                    case DONE:
                        logger.warn("recvData unexpected data arrival!");
                        return;
                    // Covers UNINIT, before onStart has sent anything.
                    default:
                        return;
                }
                // Reached only through a failed handleAck, so lastError holds the code it just
                // recorded.
                state = UpdateState.ERROR;
                listener.onWarning(lastError);
            }
        }
    }

    @Override
    public void onEnd() {
        // Sends the current component's file only in a FINISH state, which is where the first
        // request ack leaves the updater. In any other state onEnd does nothing.
        if (state == UpdateState.FORWARDER_FINISH) {
            AssetFileSender.sendAssetFile(assets, channel, sessionId, forwarderFile.name,
                    65280, (short) 510);
            AssetFileSender.requestInfo(channel, sessionId, (short) 510);
        } else if (state == UpdateState.WIN_FINISH) {
            AssetFileSender.sendAssetFile(assets, channel, sessionId, winFile.name,
                    65280, (short) 510);
            AssetFileSender.requestInfo(channel, sessionId, (short) 510);
        } else if (state == UpdateState.MAC_FINISH) {
            AssetFileSender.sendAssetFile(assets, channel, sessionId, macFile.name,
                    65280, (short) 510);
            AssetFileSender.requestInfo(channel, sessionId, (short) 510);
        } else if (state == UpdateState.KERNEL_FINISH) {
            AssetFileSender.sendAssetFile(assets, channel, sessionId, kernelFile.name,
                    65280, (short) 510);
            AssetFileSender.requestInfo(channel, sessionId, (short) 510);
        }
    }

    @Override
    public void onError() {
        // Only records cancellation; state, listener and any transfer in progress are left as they
        // are here.
        cancelled = true;
    }
}
