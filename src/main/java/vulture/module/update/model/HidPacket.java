/*
 * Builds and reads upgrade packets made of an 8-byte header and a payload. splitPackets cuts
 * content into packets of packetSize bytes. Each header holds the report id, the command, a zero
 * subtype, a last-packet flag, the block value and the payload length, with the two shorts stored
 * little-endian. parsePacket decodes those header fields from a received buffer, and
 * extractPayload returns only the payload bytes that the length field covers.
 */
package vulture.module.update.model;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 升级包数据包
 */
public class HidPacket {
    private static final Logger2 LOG = LoggerManager.getLogger("HIDData");
    private byte[] bytes;
    private byte reportId;
    private byte command;
    private byte subtype;
    private boolean last;
    private short seqNumber;
    private short payloadLength;

    /**
     * Writes n little-endian to data[i] and data[i+1] and returns 2, the number of bytes written.
     */
    private static int writeShort(short n, byte[] data, int i) {
        //如果高8位是0xff，就是负数了，和0xff按位与，就不是负数了
        data[i + 1] = (byte) ((n >> 8) & 0xFF);
        data[i + 0] = (byte) (n & 0xFF);
        return 2;
    }

    /**
     * Description: 将升级包拆分成数据包
     *
     * @param content
     * @param totalSize
     * @param reportId
     * @param command
     * @param block
     * @param packetSize
     * @return java.util.List <vulture.module.update.model.HidPacket>
     */
    public static List<HidPacket> splitPackets(byte[] content, int totalSize,
                                               byte reportId, byte command, short block, short packetSize) {
        // packetSize must be larger than 8, the header size. With packetSize 64 each payload is 56
        // bytes, and totalSize 120 gives count 3 and remain 8, so the third packet is marked last
        // and carries 8 bytes.
        short payloadSize = (short) (packetSize - 8);
        int count = totalSize / payloadSize;
        int remain = totalSize % payloadSize;
        if (remain != 0) {
            count++;
        }

        List<HidPacket> frames = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            HidPacket frame = new HidPacket();
            frame.reportId = reportId;
            frame.command = command;
            frame.subtype = 0x00;
            // Every packet from one call carries the same block value, not a per-packet counter.
            frame.seqNumber = block;

            if (index != count - 1) {
                frame.last = false;
            } else {
                frame.last = true;
            }

            //前n-1个包长度都是payloadSize,第n个包不一定
            short len = payloadSize;
            if (index != count - 1 || remain == 0) {
                frame.payloadLength = payloadSize;
            } else {
                len = (short) (remain);
                frame.payloadLength = (short) (remain);
            }
            // Each buffer is packetSize long even for a short last packet; bytes past the payload
            // stay zero.
            frame.bytes = new byte[packetSize];
            frame.bytes[0] = reportId;
            frame.bytes[1] = command;
            frame.bytes[2] = 0x00;
            frame.bytes[3] = (byte) (frame.last ? 1 : 0);


            int pos = 4;
            pos += writeShort(block, frame.bytes, pos);
            pos += writeShort(frame.payloadLength, frame.bytes, pos);
            System.arraycopy(content, index * payloadSize, frame.bytes, 8, len);
            frames.add(frame);
        }

        return frames;
    }

    /**
     * Needs data of at least 8 bytes for the header. It copies len bytes whole and does not split
     * out the payload.
     */
    public static HidPacket parsePacket(int len, byte[] data) {
        if (data == null || data.length < len) {
            return null;
        }
        HidPacket packet = new HidPacket();
        packet.reportId = data[0];
        packet.command = data[1];
        packet.subtype = data[2];
        packet.last = data[3] == 1;
        // Assembles the header shorts low byte first, matching writeShort.
        packet.seqNumber = (short) ((data[4] & 0xFF) + ((data[5] & 0xFF) << 8));
        packet.payloadLength = (short) ((data[6] & 0xFF) + ((data[7] & 0xFF) << 8));

        packet.bytes = new byte[len];
        System.arraycopy(data, 0, packet.bytes, 0, len);

        return packet;
    }

    public static byte[] extractPayload(byte[] data) {
        if (data == null || data.length < 8) {
            return null;
        }
        short payloadLength = (short) ((data[6] < 0 ? (int) data[6] + 256 : (int) data[6])
                + ((data[7] < 0 ? (int) data[7] + 256 : (int) data[7]) << 8));
        // A length of 0x8000 or more turns negative after the short cast and returns null, as does
        // any length longer than the bytes after the header. Bytes 6-7 of 38 00 give 56, which
        // needs data of at least 64 bytes.
        if (payloadLength <= 0 || payloadLength > data.length - 8) {
            return null;
        }
        byte[] payload = new byte[payloadLength];
        System.arraycopy(data, 8, payload, 0, payloadLength);
        return payload;
    }

    public HidPacket() {
    }

    public byte getCommand() {
        return command;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
