/*
 * Builds a signature by passing the UTF-8 bytes of a string and at most the first 100 bytes of a
 * second array to Signature.a.
 */
package com.jalrovik.suspension.util;

import android.qrcode.utils.Signature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class SignatureUtils {
    public static Charset utf8Charset = Charset.forName("UTF-8");
    private static String digestAlgorithm = "SHA-256";
    public static byte[] computeSignature(String expr, byte[] digest) {
        byte[] keyBytes = expr.getBytes(utf8Charset);
        ByteArrayOutputStream combined = new ByteArrayOutputStream();
        try {
            if(digest!=null){
                // An array of exactly 100 bytes also takes this branch. A 150-byte array
                // contributes bytes 0 to 99, and a null array contributes an empty one.
                if(digest.length>=100){
                    combined.write(digest, 0, 100);
                }else{
                    combined.write(digest);
                }
            }
        } catch(IOException e) {
        }
        return Signature.a(keyBytes, combined.toByteArray());
    }
}
