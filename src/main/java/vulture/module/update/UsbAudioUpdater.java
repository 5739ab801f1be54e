/*
 * Runs a USB audio device update as a reply-driven state machine over HID frames. onStart sends
 * either a version query or, when no usable version file exists, a channel bitmask, and each reply
 * to onData picks the next frame from the current state. On a version mismatch the firmware asset
 * is streamed, then a verify frame with its byte count and XOR checksum is sent. onEnd arms a
 * 3-second debounce on this object's own emissions that reports failure if replies stop. The
 * shared state, subscriber and subscriptions are released on success, on a device error and on
 * timeout.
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
import rx.subscriptions.CompositeSubscription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import vulture.module.update.callback.FrameListener;
import vulture.module.update.callback.MessageListener;
import vulture.module.update.callback.PacketListener;
import vulture.module.update.model.FileInfo;
import vulture.module.update.model.HidFrame;
import vulture.module.usb.UsbAudioManager;

/**
 * Serves as its own Observable source for the timeout watchdog, while FrameListener callbacks move
 * the update forward.
 */
public class UsbAudioUpdater implements Observable.OnSubscribe<Integer>, FrameListener {
    private static final Logger2 LOG = LoggerManager.getLogger("USBAudioUpdater");

    private final String address;
    private final PacketListener sender;
    private final MessageListener listener;
    private final AssetManager assets;
    /**
     * Reset to 0 at the start of each firmware push; afterwards it holds the number of bytes read,
     * which sizes both the verify frame and the checksum.
     */
    private int bytesSent;
    /**
     * Volatile because replies and the timeout path both read and write it.
     */
    private volatile UpdateState state;
    /**
     * Non-null only when beginUpdate chose FETCH_VER, which is the only path where onData reads
     * fileInfo.version.
     */
    private FileInfo fileInfo;
    private String lastError = "";
    /**
     * Set once by call and cleared by release; notifySubscriber does nothing while it is null.
     */
    private Subscriber<? super Integer> subscriber;
    private final CompositeSubscription subscriptions;
    private final Scheduler scheduler;
    private volatile boolean cancelled;


    private enum UpdateState {
        UNINIT, FETCH_VER, UPGRADE_REQ, UPGRADE_DONE, SET_CHANNEL, START, ERROR
    }

    /**
     * Only stores collaborators; no frame is sent until onStart.
     */
    public UsbAudioUpdater(Context context, String address, PacketListener sender,
                           Scheduler scheduler, MessageListener listener) {
        bytesSent = 0;
        cancelled = false;
        this.address = address;
        this.sender = sender;
        this.listener = listener;
        this.assets = context.getAssets();

        this.scheduler = scheduler;
        subscriptions = new CompositeSubscription();
    }

    /**
     * Device error numbers 1 to 8 map to "0x3001" to "0x3008"; any other number, for example 9,
     * yields an empty string, which is then passed to onWarning unchanged.
     */
    private String generateError(int errno) {
        LOG.debug("generateError errorCode=" + errno);
        String errorMsg = "";
        switch (errno) {
            case 1:
                errorMsg = "0x3001";
                break;
            case 2:
                errorMsg = "0x3002";
                break;
            case 3:
                errorMsg = "0x3003";
                break;
            case 4:
                errorMsg = "0x3004";
                break;
            case 5:
                errorMsg = "0x3005";
                break;
            case 6:
                errorMsg = "0x3006";
                break;
            case 7:
                errorMsg = "0x3007";
                break;
            case 8:
                errorMsg = "0x3008";
                break;
            default:
                break;
        }
        return errorMsg;
    }

    /**
     * Called by the debounce after 3 seconds with no emission; the value is ignored. Setting ERROR
     * makes later replies be logged and dropped.
     */
    private void onError(Integer integer) {
        state = UpdateState.ERROR;
        listener.onFailure("0x0010");
        release();
    }

    /**
     * Compute an XOR checksum over 32bit little-endian words of the firmware file.
     *
     * @param length data length for checksum computing
     *
     * @return computed checksum
     */
    private long computeChecksum(int length) {
        // Reads the first length bytes of the firmware asset into one buffer and XORs every 4-byte
        // word, so 01 00 00 00 02 00 00 00 gives 1 ^ 2 = 3; a read failure leaves 0.
        long checksum = 0L;
        InputStream in = null;
        try {
            in = assets.open(fileInfo.name);
            byte[] buffer = new byte[length];
            int bytes = 0;
            // read may return fewer bytes than asked, so it repeats until length bytes are
            // buffered.
            while (length > bytes) {
                int bytesRead = in.read(buffer, bytes, length - bytes);
                if (bytesRead != -1) {
                    bytes += bytesRead;
                }
            }
            if (bytes > 0) {
                // A trailing partial word makes the result 0 instead of a checksum over the whole
                // words.
                if (bytes % 4 != 0) {
                    return checksum;
                }

                for (int i = 0; i + 4 <= bytes; i += 4) {
                    checksum ^= readLittleEndianInt(buffer, i);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return checksum;
    }


    /**
     * Returns -1 when fewer than 4 bytes remain at offset. The sum is computed in int, so a top
     * byte of 0x80 or more gives a negative value that is sign-extended to long.
     */
    private long readLittleEndianInt(byte[] buffer, int offset) {
        if (buffer == null || buffer.length < offset + 4) {
            return -1L;
        }
        // Turns a signed byte into 0..255, for example -1 becomes 255.
        int short0 = buffer[offset] < 0 ? buffer[offset] + 256 : buffer[offset];
        int short1 = buffer[offset + 1] < 0 ? buffer[offset + 1] + 256 : buffer[offset + 1];
        int short2 = buffer[offset + 2] < 0 ? buffer[offset + 2] + 256 : buffer[offset + 2];
        int short3 = buffer[offset + 3] < 0 ? buffer[offset + 3] + 256 : buffer[offset + 3];

        return short0 + (short1 << 8) + (short2 << 16) + (short3 << 24);
    }

    /**
     * Do fetch_version, or set the channel when there is no version file.
     */
    private void beginUpdate() {
        HidFrame frame;
        // FETCH_VER is assumed first and replaced by SET_CHANNEL when no version info is
        // available.
        state = UpdateState.FETCH_VER;
        fileInfo = readVersionInfo();
        if (fileInfo != null) { //if we have version file
            frame = HidFrame.forCommand((byte) 7);
        } else {
            state = UpdateState.SET_CHANNEL;
            frame = HidFrame.forBitmask(UsbAudioManager.getInstance().getMode());
        }
        // Command frames go out with null data; only the frame type is passed.
        sender.onPacket(address, 0, null, frame.getFrameType());
    }

    /**
     * Joins the version asset's lines without separators and parses them as JSON into FileInfo. It
     * returns null when reading or parsing fails, or when the named firmware asset cannot be
     * opened.
     */
    private FileInfo readVersionInfo() {
        InputStream in = null;
        FileInfo info = null;
        BufferedReader br = null;
        try {
            in = assets.open("JalroVikUSBAudio.version");
            br = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                LOG.debug("readLine " + line);
                builder.append(line);
            }
            info = JsonUtils.fromJson(builder.toString(), FileInfo.class);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only probes that the firmware asset opens, so beginUpdate can fall back to setting the
        // channel.
        if (info != null) {
            try {
                in = assets.open(info.name, AssetManager.ACCESS_BUFFER);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        return info;
    }

    /**
     * Each emitted 0 restarts the watchdog's 3-second quiet period.
     */
    private void notifySubscriber() {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.onNext(0);
        }
    }

    /**
     * Report the last error and stop the update.
     */
    private void retryAfterError() {
        // State becomes SET_CHANNEL, not ERROR, so a reply arriving after release is still handled
        // by the SET_CHANNEL branch.
        state = UpdateState.SET_CHANNEL;
        listener.onWarning(lastError);
        release();
    }

    /**
     * A CompositeSubscription stays unsubscribed, so anything added to it later is unsubscribed at
     * once.
     */
    private void release() {
        if (subscriber != null) {
            subscriber.unsubscribe();
            subscriber = null;
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * Send firmware data.
     */
    private void sendFirmware() {
        InputStream in = null;
        try {
            in = assets.open(fileInfo.name, AssetManager.ACCESS_BUFFER);
            // The file is read in 64 KiB chunks, each split into HID frames, and the watchdog is
            // fed after every chunk so a long transfer does not hit the 3-second timeout.
            byte[] buffer = new byte[65536];
            bytesSent = 0;
            int nWrite;
            while ((nWrite = in.read(buffer)) != -1) {
                bytesSent += nWrite;
                List<HidFrame> packets = HidFrame.splitFrames(buffer, nWrite);
                if (packets != null && !packets.isEmpty()) {
                    for (HidFrame hid : packets) {
                        sender.onPacket(address, 0, hid.getData(), hid.getFrameType());
                    }
                }
                notifySubscriber();
            }
        } catch (IOException e) {
            e.printStackTrace();
            onError(0);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        beginUpdate();
    }

    @Override
    public void call(Subscriber<? super Integer> emitter) {
        // Only one subscriber may be held. Emitting 0 right away starts the debounce timer at
        // subscription time.
        Preconditions.checkArgument(subscriber == null, "only can be subscribe once.");
        this.subscriber = emitter;
        notifySubscriber();
    }

    @Override
    public void onData(byte[] data, int nbytes) {
        LOG.debug("recvData size=" + nbytes);
        // Null or unparseable input is dropped without feeding the watchdog.
        if (data == null) {
            return;
        }
        HidFrame frame = HidFrame.parse(nbytes, data);
        if (frame != null) {
            LOG.debug("recvData cmd=" + frame.getSubtype() + ", ack=" + frame.getFlag() + " , updateState=" + state);
        } else {
            return;
        }

        HidFrame nextFrame;
        // Each case handles the reply to the frame sent when that state was entered. Flag 80 marks
        // a device error whose number arrives in the file-length field.
        switch (state) {
            case FETCH_VER:
                notifySubscriber();
                if (frame.getFlag() == 80) {
                    lastError = generateError(frame.getFileLength());
                    retryAfterError();
                    return;
                } else {
                    // The device version arrives in the total-length field and is compared as a
                    // decimal string, so 12 matches "12" and the upgrade is skipped in favour of
                    // setting the channel.
                    int ver = frame.getTotalLength();
                    LOG.debug("recvData ver=" + ver);
                    if (!TextUtils.equals(String.valueOf(ver), fileInfo.version)) {
                        // On mismatch no frame is sent here; the next reply is handled as the
                        // answer to the upgrade request.
                        listener.onOpen();
                        state = UpdateState.UPGRADE_REQ;
                        return;
                    }
                    nextFrame = HidFrame.forBitmask(UsbAudioManager.getInstance().getMode());
                    state = UpdateState.SET_CHANNEL;
                }
                break;
            case SET_CHANNEL:
                notifySubscriber();
                if (frame.getFlag() == 80) {
                    lastError = generateError(frame.getFileLength());
                    retryAfterError();
                    return;
                } else {
                    nextFrame = HidFrame.forCommand((byte) 1);
                    state = UpdateState.START;
                }
                break;
            case UPGRADE_REQ:
                notifySubscriber();
                if (frame.getFlag() == 80) {
                    lastError = generateError(frame.getFileLength());
                    retryAfterError();
                    return;
                }
                // Set before sending so the reply to the verify frame is handled by UPGRADE_DONE.
                state = UpdateState.UPGRADE_DONE;
                // The whole file is pushed synchronously on the thread that delivered the ack. An
                // IOException moves the update to ERROR and no verify frame is sent.
                sendFirmware();
                if (state == UpdateState.ERROR) {
                    return;
                }
                // The checksum covers exactly the bytesSent bytes that were streamed.
                nextFrame = HidFrame.verifyFrame(bytesSent, computeChecksum(bytesSent));
                sender.onPacket(address, 0, nextFrame.getData(), nextFrame.getFrameType());
                // The ack frame's type is sent by the common send after the switch.
                nextFrame = HidFrame.ackFrame();
                break;
            case UPGRADE_DONE:
                if (frame.getFlag() == 80) {
                    lastError = generateError(frame.getFileLength());
                    retryAfterError();
                    return;
                }
                // Command 11 is sent with its data, then the watchdog is released and success is
                // reported with an empty message.
                nextFrame = HidFrame.forCommand((byte) 11);
                sender.onPacket(address, 0, nextFrame.getData(), nextFrame.getFrameType());
                release();
                listener.onMessage("");
                return;
            case START:
                notifySubscriber();
                if (frame.getFlag() == 80) {
                    lastError = generateError(frame.getFileLength());
                    retryAfterError();
                } else {
                    // An ack in START ends the channel path successfully.
                    release();
                    listener.onMessage("");
                }
                return;
            case ERROR:
                // ERROR is reached only through the watchdog's onError(Integer).
                LOG.warn("recvData unexpected data arrival!");
                return;
            default:
                return;
        }

        // Shared send for cases that break out of the switch, carrying only the frame type.
        sender.onPacket(address, 0, null, nextFrame.getFrameType());
    }

    @Override
    public void onEnd() {
        // Sends command 8 and subscribes this object's call to the watchdog, so a second onEnd
        // while a subscriber is held trips the precondition in call.
        HidFrame frame = HidFrame.forCommand((byte) 8);
        sender.onPacket(address, 0, null, frame.getFrameType());

        // Each 0 that notifySubscriber emits re-arms the 3-second debounce, and its result is
        // routed to onError(Integer). So the 3-second delay runs again on each reply.
        subscriptions.add(
                Observable.create(this)
                        .debounce(3L, TimeUnit.SECONDS, scheduler)
                        .subscribe(this::onError));
    }

    @Override
    public void onError() {
        // Marks the update cancelled and drops the watchdog; no frame is sent and the listener is
        // not notified.
        cancelled = true;
        release();
    }
}
