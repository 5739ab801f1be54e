/*
 * Builds and reads HID frames, most of which carry a 64-byte buffer. The static factories make
 * outgoing frames whose frameType holds a command code in the high byte and, for bitmask frames, a
 * value in the low byte. splitFrames cuts content into 64-byte data frames, and verifyFrame packs
 * a length and a checksum little-endian. parse checks an incoming report and decodes one
 * little-endian 32-bit value at bytes 8 to 11 into a field chosen by flag and subtype. Nothing
 * changes a frame after it is created, and the getters only expose its state.
 */
package vulture.module.update.model;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 描述升级协议中的数据包，升级程序协议和正常音频通信协议都在这里
 */
public class HidFrame {
    private static final Logger2 LOG = LoggerManager.getLogger("HIDAudioData");

    /**
     * Holds the 64-byte buffer for data and verify frames, or a copy of the first len bytes of a
     * parsed report. It stays null for command, bitmask and ack frames.
     */
    private byte[] data;
    private byte reportId;
    private byte command;
    private byte subtype;
    private byte flag;
    private byte reserved;
    /**
     * Holds the bytes from offset 8 up to len of a parsed report; only parse sets it.
     */
    private byte[] payload;
    //升级包长度
    private int totalLength;
    private int crc;
    //代理数据包长度
    private int fileLength;

    /**
     * Holds the command code shifted into bits 8 and up, plus an optional low byte. It is never
     * set by parse, so parsed frames report 0.
     */
    private int frameType;

    /**
     * Stores n little-endian in data[i..i+3], so 0x12345678 becomes 78 56 34 12. It returns 4 so
     * callers can advance their write position.
     */
    private static int writeInt(int n, byte[] data, int i) {
        //如果高8位是0xff，就是负数了，和0xff按位与，就不是负数了
        data[i + 3] = (byte) ((n >> 24) & 0xFF);
        data[i + 2] = (byte) ((n >> 16) & 0xFF);
        data[i + 1] = (byte) ((n >> 8) & 0xFF);
        data[i + 0] = (byte) ((n >> 0) & 0xFF);
        return 4;
    }

    /**
     * Uses the same layout as writeInt, but only the low 32 bits of the long are written and
     * higher bits are dropped.
     */
    private static int writeLong(long n, byte[] data, int i) {
        data[i + 3] = (byte) ((n >> 24) & 0xFF);
        data[i + 2] = (byte) ((n >> 16) & 0xFF);
        data[i + 1] = (byte) ((n >> 8) & 0xFF);
        data[i + 0] = (byte) ((n >> 0) & 0xFF);
        return 4;
    }

    /**
     * Description: 将升级包拆分成数据帧
     *
     * @param content
     * @param totalSize
     * @return java.util.List <vulture.module.update.model.HidFrame>
     */
    public static List<HidFrame> splitFrames(byte[] content, int totalSize) {
        // Uses ceiling division into 64-byte frames: totalSize 130 gives count 2 and remain 2,
        // then becomes 3 frames. content must hold at least totalSize bytes.
        int count = totalSize / 64;
        int remain = totalSize % 64;
        if (remain != 0) {
            count++;
        }

        List<HidFrame> frames = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            HidFrame frame = new HidFrame();
            //前n-1个包长度都是64的,第n个包不一定
            int len = 64;
            // Puts frame type 9 in the high byte, the same value that forCommand((byte) 9) yields.
            frame.frameType = 9 << 8;
            frame.data = new byte[64];
            //除去最后一个包都进来
            if (index != count - 1 || remain == 0) {
                // Every frame except a short last one gets a full 64-byte copy.
                System.arraycopy(content, index * 64, frame.data, 0, len);
            } else {
                // The last frame copies only the remain bytes; the rest of its 64-byte buffer
                // stays zero.
                len = remain;
                System.arraycopy(content, index * 64, frame.data, 0, len);
            }
            frames.add(frame);
        }

        return frames;
    }

    public static HidFrame forCommand(byte cmd) {
        HidFrame frame = new HidFrame();
        // cmd is sign-extended before the shift, so a byte of 0x80 or more yields a negative
        // frameType.
        frame.frameType = cmd << 8;
        return frame;
    }

    /**
     * Sets one low bit for each unit of mask, capped at four bits: mask 2 gives 0b0011 and
     * frameType 0x0303, mask 4 or more gives 0x0F, and mask 0 or less gives 0.
     */
    public static HidFrame forBitmask(int mask) {
        HidFrame frame = new HidFrame();
        byte bitmask = 0x00;
        for (int i = 0; i < mask; i++) {
            if (i < 4)
                bitmask += (1 << i);
        }
        frame.frameType = (0x03 << 8) + bitmask;
        return frame;
    }

    /**
     * Writes totalLen to bytes 0-3 and the low 32 bits of crc to bytes 4-7, both little-endian, in
     * an otherwise zero 64-byte buffer.
     */
    public static HidFrame verifyFrame(int totalLen, long crc) {
        LOG.debug("verifyHIDData totalLen=" + totalLen + ", crc=" + crc);
        HidFrame frame = new HidFrame();
        frame.frameType = 0x0e << 8;
        frame.data = new byte[64];

        int pos = 0;
        pos += writeInt(totalLen, frame.data, 0);
        writeLong(crc, frame.data, pos);
        return frame;
    }

    /**
     * Returns null if data is null or shorter than len, if the first byte is not 0x1a, or if the
     * flag byte is neither 0x11 nor 0x50. len must be at least 8 and data at least 12 bytes,
     * because the payload starts at offset 8 and bytes 8 to 11 are always read.
     */
    public static HidFrame parse(int len, byte[] data) {
        if (data == null || data.length < len) {
            return null;
        }
        //data[3]是flag字段，只接受0x50和0x11
        if (data[0] != 0x1a || (data[3] != 0x11 && data[3] != 0x50)) {
            return null;
        }
        HidFrame packet = new HidFrame();
        packet.reportId = data[0];
        packet.command = data[1];
        packet.subtype = data[2];
        packet.flag = data[3];
        packet.reserved = data[4];

        packet.data = new byte[len];
        packet.payload = new byte[len - 8];
        System.arraycopy(data, 0, packet.data, 0, len);
        System.arraycopy(data, 8, packet.payload, 0, len - 8);

        if (packet.flag == 0x11) {
            if (packet.subtype == 0x07) {
                // Reads bytes 8-11 low byte first, adding 256 to each negative byte to get its
                // unsigned value, so 00 01 00 00 yields 256. With flag 0x11, subtype 0x07 fills
                // totalLength and 0x0c fills crc; any other subtype leaves both at 0.
                packet.totalLength = (data[8] < 0 ? (int) data[8] + 256 : (int) data[8])
                        + ((data[9] < 0 ? (int) data[9] + 256 : (int) data[9]) << 8)
                        + ((data[10] < 0 ? (int) data[10] + 256 : (int) data[10]) << 16)
                        + ((data[11] < 0 ? (int) data[11] + 256 : (int) data[11]) << 24);
            } else if (packet.subtype == 0x0c) {
                packet.crc = (data[8] < 0 ? (int) data[8] + 256 : (int) data[8])
                        + ((data[9] < 0 ? (int) data[9] + 256 : (int) data[9]) << 8)
                        + ((data[10] < 0 ? (int) data[10] + 256 : (int) data[10]) << 16)
                        + ((data[11] < 0 ? (int) data[11] + 256 : (int) data[11]) << 24);
            }
        } else {
            // Flag 0x50 is the only other flag that passes the check above, so such reports always
            // fill fileLength from the same four bytes.
            packet.fileLength = (data[8] < 0 ? (int) data[8] + 256 : (int) data[8])
                    + ((data[9] < 0 ? (int) data[9] + 256 : (int) data[9]) << 8)
                    + ((data[10] < 0 ? (int) data[10] + 256 : (int) data[10]) << 16)
                    + ((data[11] < 0 ? (int) data[11] + 256 : (int) data[11]) << 24);
        }
        return packet;
    }

    /**
     * Description: 返回成功响应
     */
    public static HidFrame ackFrame() {
        HidFrame frame = new HidFrame();
        frame.frameType = 0x0a << 8;
        return frame;
    }

    public HidFrame() {
    }

    public byte[] getData() {
        return data;
    }

    public byte getSubtype() {
        return subtype;
    }

    public byte getFlag() {
        return flag;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getCrc() {
        return crc;
    }

    public int getFrameType() {
        return frameType;
    }
}
