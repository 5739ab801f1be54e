/*
 * Collects PCM audio from a USB device through UsbAudioManager and passes it on in 20 ms frames.
 * Each frame goes to the listener set by setListener, or, when there is no listener, to
 * NativeDataSourceManager under the sourceId given to startCapture. initRecorder must run before
 * startCapture and before any data arrives. It sets the sample rate that startAudio receives and
 * allocates the frame buffer that onData fills. onData keeps the partial frame in buffer and
 * bufferPos between calls, so one frame may span several incoming chunks.
 */
package vulture.module.audio;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import vulture.module.call.nativemedia.NativeDataSourceManager;
import vulture.module.usb.DataCallback;
import vulture.module.usb.UsbAudioManager;
import vulture.module.usb.UsbAudioPacket;
import vulture.module.usb.UsbAudioQueue;

public class UsbAudioRecorder implements DataCallback {
    private static final Logger2 logger = LoggerManager.getLogger("UsbAudioRecorder");

    /**
     * channelCount comes from UsbAudioManager.getMode() and picks the onData path: 1 is handled as
     * mono, and any other value as interleaved channels.
     */
    private int sampleRate, channelCount;
    private int frameSize;  // bytes in 20ms, 2 bytes per sample
    private byte[] buffer;
    private int bufferPos;

    private DataCallback listener;//USB麦克风数据监听回调接口

    private UsbAudioQueue encoder;
    private boolean encodeEnabled = false;

    private String deviceId;
    private String sourceId;  // for data source raw input

    public UsbAudioRecorder(String deviceId) {
        this.deviceId = deviceId;
    }

    public void stop(){
        UsbAudioManager.getInstance().stopAudio(deviceId, 2, this);  // 先停止掉音频采集
    }

    public void initRecorder(int sampleRate) {
        logger.debug("initRecorder sampleRate=" + sampleRate);

        this.sampleRate = sampleRate;
        channelCount = UsbAudioManager.getInstance().getMode();  // 获取麦克风模式
        // For example, at 16000 Hz this is 16000 * 2 * 20 / 1000 = 640 bytes per frame; both paths
        // emit a single channel, so the size holds for both.
        frameSize = sampleRate * 2 * 20 / 1000;  // 2 bytes for each sample data
        buffer = new byte[frameSize];
        bufferPos = 0;

        if (encodeEnabled) {
            encoder = new UsbAudioQueue();
        }
    }

    public void startCapture(String sourceId){
        logger.debug("startCapture sourceId=" + sourceId);

        this.sourceId = sourceId;  // 保存sourceId，用于推送音频数据
        UsbAudioManager.getInstance().startAudio(deviceId, sourceId, sampleRate, 2, this);  // 调用启动USB音频采集接口
    }

    @Override
    public void onData(String deviceId, int sampleRate, byte[] data, int nbytes) {
        // When a listener is set, mono chunks go to it as received, without being split into
        // frames.
        if (channelCount == 1) {
            if (listener != null) {
                listener.onData(deviceId, sampleRate, data, nbytes);
                return;
            }
            // Copied in pieces that fill the frame, so each whole 20 ms frame goes out and the
            // rest of the chunk starts the next one.
            for (int offset = 0, n; offset < nbytes; offset += n) {
                n = Math.min(nbytes - offset, frameSize - bufferPos);
                System.arraycopy(data, offset, buffer, bufferPos, n);
                bufferPos += n;

                if (bufferPos == frameSize) {
                    // Dividing nanoseconds by 100 gives the timestamp in 100 ns units.
                    long time = System.nanoTime() / 100L;  // 获取当前系统时间戳
                    NativeDataSourceManager.putAudioData(sourceId, buffer, bufferPos, this.sampleRate, time);
                    bufferPos = 0;
                }
            }
        } else {
            // Steps one interleaved sample group at a time and copies only its first 2 bytes, the
            // first channel. With 2 channels, bytes 0-1, 4-5, 8-9 and so on are kept, so 1280
            // input bytes at 16000 Hz fill exactly one 640-byte frame.
            for (int i = 0; i < nbytes; i += channelCount * 2) {
                System.arraycopy(data, i, buffer, bufferPos, 2);
                bufferPos += 2;

                if (bufferPos == frameSize) {
                    long time = System.nanoTime() / 100L;  // 获取当前系统时间戳
                    // In this path the listener gets the assembled single-channel frame, not the
                    // raw chunk as in the mono path.
                    if (listener != null) {
                        listener.onData(deviceId, sampleRate, buffer, frameSize);
                    } else {
                        NativeDataSourceManager.putAudioData(sourceId, buffer, frameSize, this.sampleRate, time);
                    }
                    // Resetting the position lets the next sample start a new frame in the same
                    // buffer.
                    bufferPos = 0;

                    if (encodeEnabled) {
                        UsbAudioPacket packet = new UsbAudioPacket();
                        packet.setData(buffer, frameSize);
                        encoder.put(packet);
                    }
                }
            }
        }
    }

    public void setListener(DataCallback listener){
        this.listener = listener;
    }
}
