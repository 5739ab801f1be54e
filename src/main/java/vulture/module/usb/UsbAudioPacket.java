/*
 * A packet is either data-carrying or an exit marker; the marker is made only by createExitPacket
 * and holds null data.
 */
package vulture.module.usb;

/**
 * One buffer queued for a USB writer thread. The exit packet carries no data and tells the writer
 * thread to end.
 */
public class UsbAudioPacket {

    private byte[] data;
    private boolean exitPacket = false;

    public UsbAudioPacket() {
    }

    public static UsbAudioPacket createExitPacket() {
        UsbAudioPacket packet = new UsbAudioPacket();
        packet.exitPacket = true;
        return packet;
    }

    /**
     * Copies the first length bytes, so the caller may reuse its buffer right away.
     */
    public void setData(byte[] data, int length) {
        // A length above data.length makes arraycopy throw, and a negative one fails at the
        // allocation.
        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
    }

    public byte[] getData() {
        return data;
    }

    public boolean isExitPacket() {
        return exitPacket;
    }
}
