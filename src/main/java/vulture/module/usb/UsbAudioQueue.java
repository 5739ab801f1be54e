/*
 * Wraps a LinkedBlockingQueue capped at CAPACITY and fills it without ever blocking the producer.
 */
package vulture.module.usb;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bounded queue of 20 ms USB microphone frames waiting to be encoded. When it is full, new frames
 * are dropped.
 */
public class UsbAudioQueue {

    private static final Logger2 LOG = LoggerManager.getLogger("UsbAudioQueue");

    // 50 frames of 20 ms: one second of audio.
    private static final int CAPACITY = 50;

    private final LinkedBlockingQueue<UsbAudioPacket> packets = new LinkedBlockingQueue<>(CAPACITY);

    public UsbAudioQueue() {
    }

    public void put(UsbAudioPacket packet) {
        // offer returns false at once when 50 frames wait, so the newest frame is lost and the
        // older ones stay.
        if (!packets.offer(packet)) {
            LOG.warn("queue full, frame dropped");
        }
    }
}
