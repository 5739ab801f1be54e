// Stands in for the USB audio device (vendor 0x18d6, product 0x49e6): the firmware behind its HID
// control interface (what UsbControlDevice talks to through ShadowFloUsbDeviceConnection) and the
// microphone whose samples the native audio driver (libcallmodule_dory, XYUSBAudioNative) streams.
package flo.stubs.shadows;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One emulated audio device, found by its USB serial.
 * <p>Control frames from the host are 72 bytes: report id 0x1a, command, subtype, five more header
 * bytes, then 64 data bytes. Each answer is a 72-byte input report: 0x1a, the command, the command
 * again as subtype, a flag (0x11 done, 0x50 failed), then for 0x11 to command 7 the version and for
 * 0x50 an error number, both as little-endian ints at byte 8. Commands: 1 start and 2 stop capture,
 * 3 set the channel mask (subtype), 7 version, 0x0c the audio clock offset (answered like the
 * version, value set with {@link #setClockOffset}), 8 begin a firmware upgrade, 9 one 64-byte firmware
 * frame (not answered), 0x0e verify (length and XOR-of-words checksum at bytes 8 and 12), 0x0a the
 * host's ack (not answered), 0x0b apply the verified image (the device restarts: not answered).
 * Error numbers: 1 unknown command, 2 image shorter than the stated length, 3 checksum mismatch,
 * 4 firmware data or verify without an upgrade begun.
 * <p>The microphone plays a 440 Hz tone unless a test gives it samples with {@link #setMicrophone}.
 */
public class FakeUsbAudio {

    public static final int REPORT_SIZE = 72;
    private static final int HEADER = 8;
    private static final byte REPORT_ID = 0x1a;
    private static final byte DONE = 0x11;
    private static final byte FAILED = 0x50;

    private static final Map<String, FakeUsbAudio> devices = new HashMap<>();

    public static synchronized FakeUsbAudio forSerial(String serial) {
        FakeUsbAudio device = devices.get(serial);
        if (device == null) {
            device = new FakeUsbAudio(serial);
            devices.put(serial, device);
        }
        return device;
    }

    /** The device with this serial, or null if none was presented. */
    static synchronized FakeUsbAudio find(String serial) {
        return devices.get(serial);
    }

    static synchronized void reset() {
        devices.clear();
    }

    private final String serial;
    private final LinkedBlockingQueue<byte[]> inputReports = new LinkedBlockingQueue<>();
    private int version = 100;
    private int clockOffset;
    private int channelMask;
    private boolean capturing;
    private ByteArrayOutputStream upgrade;
    private byte[] verified;
    private final List<byte[]> appliedImages = new ArrayList<>();
    private final List<Integer> commands = new ArrayList<>();

    private short[] microphone;
    private int micPosition;
    private double phase;

    private FakeUsbAudio(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    public synchronized void setClockOffset(int clockOffset) {
        this.clockOffset = clockOffset;
    }

    public synchronized int getChannelMask() {
        return channelMask;
    }

    public synchronized boolean isCapturing() {
        return capturing;
    }

    /** Images verified and applied with command 0x0b, oldest first. */
    public synchronized List<byte[]> getAppliedImages() {
        return new ArrayList<>(appliedImages);
    }

    /** Bytes taken in the upgrade under way (0 when none). */
    public synchronized int getUpgradeBytes() {
        return upgrade == null ? 0 : upgrade.size();
    }

    public synchronized List<Integer> getCommands() {
        return new ArrayList<>(commands);
    }

    /** Samples the microphone hears, played in a loop; null brings back the 440 Hz tone. */
    public synchronized void setMicrophone(short[] samples) {
        microphone = samples;
        micPosition = 0;
    }

    /** Takes one output report (SET_REPORT) from the host; answers are queued as input reports. */
    public synchronized void onOutputReport(byte[] frame, int length) {
        if (frame == null || length < HEADER || frame[0] != REPORT_ID) {
            return;
        }
        int command = frame[1] & 0xFF;
        int subtype = frame[2] & 0xFF;
        commands.add(command);
        switch (command) {
            case 0x01:
                capturing = true;
                answer(command, DONE, 0);
                break;
            case 0x02:
                capturing = false;
                answer(command, DONE, 0);
                break;
            case 0x03:
                channelMask = subtype;
                answer(command, DONE, 0);
                break;
            case 0x07:
                answer(command, DONE, version);
                break;
            case 0x0c:
                answer(command, DONE, clockOffset);
                break;
            case 0x08:
                upgrade = new ByteArrayOutputStream();
                verified = null;
                answer(command, DONE, 0);
                break;
            case 0x09:
                if (upgrade != null) {
                    upgrade.write(frame, HEADER, Math.min(64, length - HEADER));
                }
                break;
            case 0x0e:
                verify(command, frame);
                break;
            case 0x0a:
                break;
            case 0x0b:
                if (verified != null) {
                    appliedImages.add(verified);
                    verified = null;
                    upgrade = null;
                }
                break;
            default:
                answer(command, FAILED, 1);
                break;
        }
    }

    private void verify(int command, byte[] frame) {
        if (upgrade == null) {
            answer(command, FAILED, 4);
            return;
        }
        int total = readInt(frame, HEADER);
        int checksum = readInt(frame, HEADER + 4);
        byte[] image = upgrade.toByteArray();
        if (total < 0 || total > image.length) {
            answer(command, FAILED, 2);
            return;
        }
        // Same rule as the host: XOR of little-endian words, 0 for a length that is not whole words.
        int sum = 0;
        if (total % 4 == 0) {
            for (int i = 0; i + 4 <= total; i += 4) {
                sum ^= readInt(image, i);
            }
        }
        if (sum != checksum) {
            answer(command, FAILED, 3);
            return;
        }
        verified = java.util.Arrays.copyOf(image, total);
        answer(command, DONE, 0);
    }

    private void answer(int command, byte flag, int value) {
        byte[] report = new byte[REPORT_SIZE];
        report[0] = REPORT_ID;
        report[1] = (byte) command;
        report[2] = (byte) command;
        report[3] = flag;
        report[8] = (byte) (value & 0xFF);
        report[9] = (byte) ((value >> 8) & 0xFF);
        report[10] = (byte) ((value >> 16) & 0xFF);
        report[11] = (byte) ((value >> 24) & 0xFF);
        inputReports.offer(report);
    }

    private static int readInt(byte[] b, int i) {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8) | ((b[i + 2] & 0xFF) << 16) | ((b[i + 3] & 0xFF) << 24);
    }

    /** The next input report, waiting up to timeoutMs; null when none came. */
    byte[] nextInputReport(long timeoutMs) throws InterruptedException {
        return inputReports.poll(Math.max(0, timeoutMs), TimeUnit.MILLISECONDS);
    }

    /** The next frames of microphone sound as 16-bit little-endian PCM, channels interleaved. */
    synchronized byte[] capture(int sampleRate, int channels, int frames) {
        byte[] pcm = new byte[frames * channels * 2];
        int pos = 0;
        for (int f = 0; f < frames; f++) {
            short sample;
            if (microphone != null && microphone.length > 0) {
                sample = microphone[micPosition];
                micPosition = (micPosition + 1) % microphone.length;
            } else {
                sample = (short) Math.round(8000 * Math.sin(phase));
                phase += 2 * Math.PI * 440 / sampleRate;
                if (phase > 2 * Math.PI) {
                    phase -= 2 * Math.PI;
                }
            }
            for (int c = 0; c < channels; c++) {
                pcm[pos++] = (byte) (sample & 0xFF);
                pcm[pos++] = (byte) ((sample >> 8) & 0xFF);
            }
        }
        return pcm;
    }
}
