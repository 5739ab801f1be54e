/*
 * Polls a USB device for an audio offset. setRequesting(true) subscribes to the device's interface
 * 0 data and sends a command-12 HID frame at once and then every 30 seconds. The first matching
 * reply after each request is parsed and its value is posted to the EventBus as message 11011
 * together with the device name. Further frames are ignored until the next request.
 * setRequesting(false) and stop remove the listener and cancel the timer.
 */
package vulture.module.audio;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import rx.Observable;
import rx.Subscription;
import vulture.module.update.model.HidFrame;
import vulture.module.usb.DataCallback;
import vulture.module.usb.UsbAudioManager;

import java.util.concurrent.TimeUnit;

/**
 * USB音频偏移类
 */

public class UsbAudioOffset implements DataCallback {
    private static final Logger2 log = LoggerManager.getLogger("USBAudioOfs");

    private String deviceName;
    private Subscription subscription;
    /**
     * Volatile because it is set on the interval's scheduler thread and read in onData, which can
     * run on another thread.
     */
    private volatile boolean awaitingReply = false;
    private final EventBus messageSink;

    public UsbAudioOffset(String deviceName, EventBus messageSink) {
        this.messageSink = messageSink;
        this.deviceName = deviceName;
    }

    private void sendFreqRequest(Long timeIndex) {
        log.debug("send freq request");
        awaitingReply = true;
        HidFrame frame = HidFrame.forCommand((byte) 12);
        UsbAudioManager.getInstance().sendPacket(deviceName, 0, frame.getData(),
            frame.getFrameType());
    }

    public void stop() {
        UsbAudioManager.getInstance().removeListener(deviceName, 0, this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onData(String deviceName, int interfaceId, byte[] data, int frameLength) {
        if (awaitingReply) {
            HidFrame frame = HidFrame.parse(frameLength, data);
            // Unparseable frames and frames with other subtypes leave the request pending.
            if (frame == null || frame.getSubtype() != 12) {
                return;
            }
            awaitingReply = false;

            int offset = frame.getCrc();
            log.debug("audio offset=" + offset);
            messageSink
                .post(Message2.obtain(11011, offset, deviceName));
        }
    }

    public void setRequesting(boolean requesting) {
        if (requesting) {
            UsbAudioManager.getInstance().addListener(deviceName, 0, this);
            subscription = Observable.interval(0L, 30L, TimeUnit.SECONDS)
                .subscribe((v -> sendFreqRequest(v)));
        } else {
            stop();
        }
    }
}
