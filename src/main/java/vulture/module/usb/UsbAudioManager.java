/*
 * Manages USB audio devices for the vendor and product ids given to the base class as a
 * process-wide singleton; init must create it first, since getInstance throws until then, and
 * later init calls are ignored. For each connected serial it opens a native audio device in
 * activeDevices, a control device in receivers and, per control-device name, one UsbAudioOffset in
 * audioOutputs. startAudio and stopAudio register or remove a listener, send a command frame over
 * the control channel and start or stop the native stream. Selection messages from the event bus
 * decide which output is marked as requesting.
 */
package vulture.module.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.text.TextUtils;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.dm.internal.impl.CameraInfo;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import vulture.module.audio.UsbAudioOffset;
import vulture.module.update.callback.PacketListener;
import vulture.module.update.model.HidFrame;

public class UsbAudioManager extends UsbDeviceManager implements PacketListener{

    private static UsbAudioManager instance;
    private static final Logger2 LOG = LoggerManager.getLogger("USBAudioManager");;


    private ConcurrentHashMap<String, AbstractUsbDevice> receivers = new ConcurrentHashMap<>();

    private HashMap<String, UsbAudioOffset> audioOutputs = new HashMap<>();
    private final EventBus eventBus;

    private UsbAudioManager(Context ctx, EventBus eventBus) {
        super(ctx, 0x18d6, 0x49e6);

        this.eventBus = eventBus;

        // Message code 6008 is cast to a CameraInfo payload; each one updates activeName and the
        // requesting flags of all open outputs.
        this.eventBus.observe(Integer.valueOf(6008)).map(UsbAudioManager::payloadOf).subscribe(this::onSelectionChanged);


    }

    private static CameraInfo payloadOf(Message2 message) {
      return (CameraInfo) message.getObj();
    }


    public static UsbAudioManager getInstance(){
        if(null == instance){
            throw new RuntimeException("please init ctx");
        }

        return instance;
    }

    public static void init(Context ctx, EventBus eventBus){
        if(null == instance){
            instance = new UsbAudioManager(ctx, eventBus);
        }
    }

    /**
     * Id of the last selected camera, null until the first selection message; openDevice uses it
     * to flag outputs that appear after a selection.
     */
    private String activeName;


    private void onSelectionChanged(CameraInfo camera) {
        activeName = camera.getId();

        refreshSelection(camera.getId());
    }

    /**
     * Only the output whose key equals id gets true and all others false; TextUtils.equals also
     * treats two nulls as equal.
     */
    private void refreshSelection(String id) {
        for (Map.Entry<String, UsbAudioOffset> itor : audioOutputs.entrySet()) {
            itor.getValue().setRequesting(TextUtils.equals(id, itor.getKey()));
        }
    }

    public void startAudio(String name, String path, int sampleRate, int audioSource, DataCallback listener){
        addListener(name, audioSource, listener);

        // The frame type built for command 0x01 goes out on channel 0 as the length argument with
        // null data, so it reaches this serial's control device.
        int info = HidFrame.forCommand((byte)0x01).getFrameType();
        onPacket(name, 0, null, info);

        XYUSBAudioNative xyusban = (XYUSBAudioNative)activeDevices.get(name);
        if(null != xyusban){
            xyusban.start(path, sampleRate, getMode());
        } else {
            LOG.error("no XYUSBAudioNative");
        }
    }

    /**
     * Index 0 goes to the control device in receivers and any other index to the native audio
     * device; an unknown serial drops the packet without logging.
     */
    @Override
    public void onPacket(String name, int index, byte[] data, int len) {

        if(0 == index) {
            UsbControlDevice acc = (UsbControlDevice) receivers.get(name);
            if (null != acc) {
                acc.sendData(data, len);
            }
        }else{
            XYUSBAudioNative xyusban = (XYUSBAudioNative)activeDevices.get(name);
            if(null != xyusban){
                xyusban.sendData(data, len);
            }
        }
    }

    public void stopAudio(String name, int audioSource, DataCallback listener){
        // The listener is removed before the command 0x02 frame is sent and before startThreads,
        // which in XYUSBAudioNative stops the native stream.
        removeListener(name, audioSource, listener);

        int info = HidFrame.forCommand((byte)0x02).getFrameType();
        onPacket(name, 0, null, info);

        XYUSBAudioNative xyusban = (XYUSBAudioNative)activeDevices.get(name);

        if(null != xyusban){
            xyusban.startThreads();
        }

    }

    /**
     * The native device is stopped and announced with message 11002 before removal; the control
     * device's name then selects the UsbAudioOffset to stop and drop.
     */
    @Override
    protected void closeDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config) {

        XYUSBAudioNative xyusban = (XYUSBAudioNative) activeDevices.get(name);
        if (xyusban != null) {
            LOG.info(name + " XYUSBAudio.close");

            xyusban.stop();
            eventBus.post(Message2.obtain(11002, xyusban));
            activeDevices.remove(name);
        }

        UsbControlDevice acc = (UsbControlDevice) receivers.get(name);
        if(null != acc){
            receivers.remove(name);

            // for output
            String output = acc.getName();
            if (audioOutputs.containsKey(output)) {
                UsbAudioOffset pump = audioOutputs.remove(output);
                pump.stop();
            }
        }
    }

    @Override
    protected void openDevice(String name, UsbDevice device, UsbConfigs.DeviceConfig config, UsbEndpoint in, UsbEndpoint out) {
        if(null == in || null == out){
            return;
        }

        {
            // Native and control devices share index 18918 and are stored under the same serial,
            // which closeDevice relies on to find both.
            XYUSBAudioNative xyusban = new XYUSBAudioNative(name, 18918, config, in, out, this);
            activeDevices.put(name, xyusban);

            UsbControlDevice acc = new UsbControlDevice(name, 18918, config, this);
            receivers.put(name, acc);

            LOG.info(name + " usbaudio.open");
            xyusban.start();

            if(out.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                eventBus.post(Message2.obtain(11001, xyusban));
            }
            String output = acc.getName();

            // One output per control-device name; a repeated name keeps the existing pump, and
            // with no selection yet the new pump's requesting flag is left unset here.
            if (!audioOutputs.containsKey(output)) {
                UsbAudioOffset pump = new UsbAudioOffset(output, eventBus);
                audioOutputs.put(output, pump);

                if (!TextUtils.isEmpty(activeName)) {
                    pump.setRequesting(TextUtils.equals(activeName, output));
                }
            }

        }
    }

    /**
     * Same as onPacket; index 0 is the control device.
     */
    public void sendPacket(String name, int index, byte[] data, int len) {
        onPacket(name, index, data, len);
    }

    public int getMode(){
        // 可以修改USB音频模式
        int mode = 1;
        return mode;
    }

}
