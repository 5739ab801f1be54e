// Stands in for the firmware of the USB camera (vendor 0x18d6, product 0x49e5): the device side of the
// packet protocol that the native camera driver (libcallmodule_dory, XYUSBCameraNative) carries. It
// keeps the versions the camera reports and takes firmware images in packets; ShadowXYUSBCameraNative
// feeds it what the app sends and hands its answers back to the app.
package flo.stubs.shadows;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One emulated camera, found by its USB serial. Packets are 512 bytes: report id 0x05, a command byte
 * (0x06 update, 0x03 debug), a zero byte, a last flag, the request type as a little-endian short and
 * the payload length as a little-endian short, then the payload. Requests are JSON with a "type" field
 * and are answered by a packet of the same layout and command whose JSON carries "errorCode" and
 * "type":
 * <ul>
 * <li>29 get version: answered with the five versions;</li>
 * <li>33 begin a file: packageName and packageMd5; answered 0, or 2051 while the camera is busy;</li>
 * <li>35 ('#') file data: not answered, the payload bytes are added to the image;</li>
 * <li>37 ('%') end of file: answered 0 when the MD5 of the bytes taken matches, else 1; 2 without a
 * file begun;</li>
 * <li>39 (''') and 51 ('3') status and report: answered 0;</li>
 * <li>169 set the LED (color, state): answered with type 170, errorCode 0;</li>
 * <li>0xFC, the hello the driver sends on open: not answered.</li>
 * </ul>
 * Error codes 1 and 2 are this stand-in's own. A test can have a file data packet lost on the way
 * ({@link #losePacket}), as over a bad cable; the file taken then fails its MD5 check.
 */
public class FakeUsbCamera {

    public static final int PACKET_SIZE = 512;
    private static final int HEADER = 8;

    private static final Map<String, FakeUsbCamera> cameras = new HashMap<>();

    /** The camera with this serial, made with default versions the first time it is asked for. */
    public static synchronized FakeUsbCamera forSerial(String serial) {
        FakeUsbCamera camera = cameras.get(serial);
        if (camera == null) {
            camera = new FakeUsbCamera(serial);
            cameras.put(serial, camera);
        }
        return camera;
    }

    static synchronized void reset() {
        cameras.clear();
    }

    /** One firmware file as the camera took it. */
    public static class Image {
        public final String name;
        public final String expectedMd5;
        public final byte[] bytes;
        public final String md5;
        public final boolean accepted;

        Image(String name, String expectedMd5, byte[] bytes, String md5, boolean accepted) {
            this.name = name;
            this.expectedMd5 = expectedMd5;
            this.bytes = bytes;
            this.md5 = md5;
            this.accepted = accepted;
        }
    }

    private final String serial;
    private String ubootVersion = "1.0.0";
    private String kernelVersion = "1.0.0";
    private String rootfsVersion = "1.0.0";
    private String homefsVersion = "1.0.0";
    private String displayVersion = "1.0.0";
    private boolean busy;
    private int losePacket;
    private boolean helloSeen;
    private int ledColor = -1;
    private int ledState = -1;

    private final Map<Integer, ByteArrayOutputStream> pending = new HashMap<>();
    private String fileName;
    private String fileMd5;
    private ByteArrayOutputStream file;
    private final List<Image> images = new ArrayList<>();
    private int packetsIn;
    private long bytesIn;
    private final List<Integer> requests = new ArrayList<>();

    private FakeUsbCamera(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public synchronized void setVersions(String uboot, String kernel, String rootfs, String homefs, String display) {
        ubootVersion = uboot;
        kernelVersion = kernel;
        rootfsVersion = rootfs;
        homefsVersion = homefs;
        displayVersion = display;
    }

    /** While busy, a request to begin a file is answered with 2051. */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** The nth file data packet from now on (1: the next) is lost before the camera takes it. */
    public synchronized void losePacket(int n) {
        losePacket = n;
    }

    public synchronized boolean isHelloSeen() {
        return helloSeen;
    }

    /** The LED color and state last set, -1 before any. */
    public synchronized int[] getLed() {
        return new int[]{ledColor, ledState};
    }

    public synchronized List<Image> getImages() {
        return Collections.unmodifiableList(new ArrayList<>(images));
    }

    public synchronized int getPacketsIn() {
        return packetsIn;
    }

    public synchronized long getBytesIn() {
        return bytesIn;
    }

    /** The request types in the order they were completed. */
    public synchronized List<Integer> getRequests() {
        return new ArrayList<>(requests);
    }

    /**
     * Takes one packet from the host and returns the packets the camera answers with (often none).
     * Packets that do not start with report id 0x05 and command 0x06 or 0x03 are counted and dropped.
     */
    public synchronized List<byte[]> receive(byte[] data, int length) {
        List<byte[]> replies = new ArrayList<>();
        packetsIn++;
        bytesIn += length;
        if (data == null || length < HEADER || data[0] != 0x05 || (data[1] != 0x06 && data[1] != 0x03)) {
            return replies;
        }
        byte command = data[1];
        boolean last = data[3] == 1;
        int type = (data[4] & 0xFF) | ((data[5] & 0xFF) << 8);
        type = type == 0xFFFC ? 0xFC : type;
        int payloadLength = (data[6] & 0xFF) | ((data[7] & 0xFF) << 8);
        payloadLength = Math.max(0, Math.min(payloadLength, length - HEADER));

        if (type == '#') {
            if (losePacket > 0 && --losePacket == 0) {
                return replies;
            }
            if (file != null) {
                file.write(data, HEADER, payloadLength);
            }
            return replies;
        }

        int key = (command << 16) | type;
        ByteArrayOutputStream message = pending.get(key);
        if (message == null) {
            message = new ByteArrayOutputStream();
            pending.put(key, message);
        }
        message.write(data, HEADER, payloadLength);
        if (!last) {
            return replies;
        }
        pending.remove(key);
        requests.add(type);
        byte[] answer = handle(type, new String(message.toByteArray(), StandardCharsets.UTF_8));
        if (answer != null) {
            replies.addAll(packets(command, type, answer));
        }
        return replies;
    }

    private byte[] handle(int type, String json) {
        JsonObject request = null;
        if (!json.isEmpty()) {
            try {
                request = JsonParser.parseString(json).getAsJsonObject();
            } catch (RuntimeException e) {
                request = null;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        switch (type) {
            case 0xFC:
                helloSeen = true;
                return null;
            case 29:
                answer.addProperty("errorCode", 0);
                answer.addProperty("ubootVersion", ubootVersion);
                answer.addProperty("kernelVersion", kernelVersion);
                answer.addProperty("rootfsVersion", rootfsVersion);
                answer.addProperty("homefsVersion", homefsVersion);
                answer.addProperty("displayVersion", displayVersion);
                break;
            case 33:
                if (busy) {
                    answer.addProperty("errorCode", 2051);
                    break;
                }
                fileName = request != null && request.has("packageName") ? request.get("packageName").getAsString() : "";
                fileMd5 = request != null && request.has("packageMd5") ? request.get("packageMd5").getAsString() : "";
                file = new ByteArrayOutputStream();
                answer.addProperty("errorCode", 0);
                break;
            case 37:
                if (file == null) {
                    answer.addProperty("errorCode", 2);
                    break;
                }
                byte[] bytes = file.toByteArray();
                String md5 = md5(bytes);
                boolean ok = fileMd5.isEmpty() || fileMd5.equalsIgnoreCase(md5);
                images.add(new Image(fileName, fileMd5, bytes, md5, ok));
                file = null;
                answer.addProperty("errorCode", ok ? 0 : 1);
                break;
            case 169:
                ledColor = request != null && request.has("color") ? request.get("color").getAsInt() : -1;
                ledState = request != null && request.has("state") ? request.get("state").getAsInt() : -1;
                answer.addProperty("type", 170);
                answer.addProperty("errorCode", 0);
                break;
            case 39:
            case 51:
                answer.addProperty("errorCode", 0);
                break;
            default:
                return null;
        }
        return new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static List<byte[]> packets(byte command, int type, byte[] payload) {
        List<byte[]> out = new ArrayList<>();
        int room = PACKET_SIZE - HEADER;
        int offset = 0;
        do {
            int n = Math.min(room, payload.length - offset);
            byte[] packet = new byte[PACKET_SIZE];
            packet[0] = 0x05;
            packet[1] = command;
            packet[3] = (byte) (offset + n >= payload.length ? 1 : 0);
            packet[4] = (byte) (type & 0xFF);
            packet[5] = (byte) ((type >> 8) & 0xFF);
            packet[6] = (byte) (n & 0xFF);
            packet[7] = (byte) ((n >> 8) & 0xFF);
            System.arraycopy(payload, offset, packet, HEADER, n);
            out.add(packet);
            offset += n;
        } while (offset < payload.length);
        return out;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
