/*
 * Turns LED events from the event bus into a JSON request command that is split into HID packets
 * and sent to the named USB device. It also inspects the device's replies. The constructor
 * registers this object as the device's message listener and subscribes to bus events keyed 11013.
 * Each event's two arguments go through sendLedCommand. Incoming 512-byte messages whose packet
 * command is 3 have their JSON payload checked, and a warning is logged if it is not a success
 * response. destroy undoes both registrations.
 */
package vulture.module.video;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.valvirex.json.JsonUtils;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Subscription;

import java.nio.ByteBuffer;
import java.util.List;

import vulture.module.update.model.CommandResponse;
import vulture.module.update.model.HidPacket;
import vulture.module.update.model.RequestCommand;
import vulture.module.usb.UsbDeviceManager;
import vulture.module.usb.UsbMessageListener;

public class UsbVideoController implements UsbMessageListener {
    private static final Logger2 logger = LoggerManager.getLogger("USBVideoCtl");
    private final EventBus bus;
    private final String usbName;
    private Subscription subscription;

    public UsbVideoController(String usbName, EventBus bus) {
        logger.debug("USBVideoCtl usbName=" + usbName);
        this.bus = bus;
        this.usbName = usbName;
        UsbDeviceManager.getInstance().registerListener(usbName, 2, this);
        UsbVideoController controller = this;
        // The subscription is kept so destroy can cancel it. Until then, every matching event
        // triggers a send on the bus's delivery thread.
        subscription = bus.observe(Integer.valueOf(11013)).subscribe(event -> {
            controller.onLedEvent(usbName, event);
        });
    }

    private void sendLedCommand(String devName, int arg1, int arg2) {
        // The request carries command 169 plus the event's two arguments unchanged.
        String json = JsonUtils.toJson(new RequestCommand(169, arg1, arg2));
        List<HidPacket> packets = HidPacket.splitPackets(json.getBytes(),
                json.getBytes().length, (byte) 5, (byte) 3, (short) 169, (short) 512);
        // If splitting yields null or no packets, nothing is sent and nothing is logged.
        if (packets != null && !packets.isEmpty()) {
            for (HidPacket packet : packets) {
                // Packets are sent one by one, in split order.
                UsbDeviceManager.getInstance().send(devName, 2, packet.getBytes(), packet.getBytes().length);
            }
        }
    }

    private void onLedEvent(String devName, Message2 event) {
        sendLedCommand(devName, event.getArg1(), event.getArg2());
    }

    private boolean isSuccessResponse(byte[] data) {
        if (data != null) {
            CommandResponse response = JsonUtils.fromJson(ByteBuffer.wrap(data), CommandResponse.class);
            // Success requires all three: a payload that parses, error code 0 and response type
            // 170. Null data or unparsable JSON counts as failure.
            if (response != null && response.errorCode == 0 && response.type == 170) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
        UsbDeviceManager.getInstance().unregisterListener(usbName, 2, this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onMessage(String devName, int endpoint, byte[] data, int len) {
        // Only messages of exactly 512 bytes are examined. Any other length is ignored without
        // logging.
        if (data != null && len == 512) {
            HidPacket packet = HidPacket.parsePacket(len, data);
            if (packet != null && packet.getCommand() == 3) {
                byte[] payload = HidPacket.extractPayload(data);
                // A null payload is skipped silently. Only a payload that fails the success check
                // logs the warning.
                if (payload != null && !isSuccessResponse(payload)) {
                    logger.warn("failed to set led!");
                }
            }
        }
    }
}
