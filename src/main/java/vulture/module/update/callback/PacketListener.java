/*
 * Single callback that receives a named packet, a direction value, a buffer and its length.
 */
package vulture.module.update.callback;

public interface PacketListener {
    void onPacket(String name, int direction, byte[] data, int len);
}
