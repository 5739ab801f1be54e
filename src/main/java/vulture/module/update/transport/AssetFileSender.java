/*
 * Turns JSON requests and asset file contents into HID packets and hands each packet to a
 * PacketListener, with an MD5 helper for asset checksums. The request methods serialise a
 * RequestInfo whose type character also becomes the packet type. sendAssetFile streams a file as
 * type '#' packets, and every send goes through sendChunks for splitting.
 */
package vulture.module.update.transport;

import android.content.res.AssetManager;

import com.valvirex.json.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import vulture.module.update.callback.PacketListener;
import vulture.module.update.model.HidPacket;
import vulture.module.update.model.RequestInfo;

public class AssetFileSender {

    /**
     * The type character appears both inside the JSON body and as the packet type byte; seq is
     * passed to splitPackets unchanged.
     */
    public static void requestInfo(PacketListener listener, String device, short seq) {
        String json = JsonUtils.toJson(new RequestInfo('%'));
        sendChunks(listener, device, json.getBytes(), json.getBytes().length, (byte) '%', seq);
    }

    /**
     * Marks the end of a file sent with sendAssetFile: the same type 37 ('%') request that
     * requestInfo sends.
     */
    public static void sendFileEnd(PacketListener listener, String device, short seq) {
        requestInfo(listener, device, seq);
    }

    /**
     * Same pattern as requestInfo with a different type character, used for the body and the
     * packet type alike.
     */
    public static void requestStatus(PacketListener listener, String device, short seq) {
        String json = JsonUtils.toJson(new RequestInfo('\''));
        sendChunks(listener, device, json.getBytes(), json.getBytes().length, (byte) '\'', seq);
    }

    public static void requestReport(PacketListener listener, String device, short seq) {
        String json = JsonUtils.toJson(new RequestInfo('3'));
        sendChunks(listener, device, json.getBytes(), json.getBytes().length, (byte) '3', seq);
    }

    /**
     * Reads the asset at most chunk bytes at a time and sends each read as its own packet series
     * of type '#' with the same sn; a short read sends only len bytes. An IOException ends the
     * loop and is only printed, so the caller gets no signal of a partial send.
     */
    @SuppressWarnings("ConstantConditions")
    public static void sendAssetFile(AssetManager assets, PacketListener listener,
                                     String device, String from, int chunk, short sn) {
        InputStream source = null;
        try {
            source = assets.open(from, AssetManager.ACCESS_BUFFER);
            byte[] buf = new byte[chunk];
            int len;
            while ((len = source.read(buf)) != -1) {
                sendChunks(listener, device, buf, len, (byte) '#', sn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (source != null) {
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits the first length bytes of chunk into packets carrying HID_INS, HID_EOF, type and sn.
     * Each packet goes to the listener with 2 as its second argument. A null or empty split sends
     * nothing.
     */
    public static void sendChunks(PacketListener listener, String device, byte[] chunk,
                                  int length, byte type, short sn) {
        final byte HID_INS = 0x05;
        final byte HID_EOF = 0x06;
        List<HidPacket> data = HidPacket.splitPackets(chunk, length, HID_INS, HID_EOF, type, sn);
        if (data != null && !data.isEmpty()) {
            for (HidPacket packet : data) {
                listener.onPacket(device, 2, packet.getBytes(), packet.getBytes().length);
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of an asset, two digits per byte and 32 in all, or an empty
     * string if the digest or read fails. Example: byte 0x0A gives m = 10, below 16, so "0" is
     * appended before toHexString's "a", giving "0a".
     */
    public static String md5(AssetManager assets, String name) {
        String value = "";
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            is = assets.open(name);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            byte[] r = digest.digest();
            StringBuffer x = new StringBuffer();
            int m;
            for (byte i : r) {
                m = (i & 0xFF);
                if (m < 16) {
                    x.append(0);
                }
                x.append(Integer.toHexString(m));
            }
            value = x.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
