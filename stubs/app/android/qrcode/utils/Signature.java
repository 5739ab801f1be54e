/*
 * Stand-in for the device platform's signing helper (android.qrcode.utils.Signature), which is not
 * available here. SignatureUtils hands it a key and the data to sign; this computes an HMAC-SHA256 over them.
 */
package android.qrcode.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Signature {

    private Signature() {
    }

    public static byte[] a(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
