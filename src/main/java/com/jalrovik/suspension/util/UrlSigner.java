/*
 * Appends a sign query parameter computed over the URL's path and raw query, keyed by the given
 * bytes.
 */
package com.jalrovik.suspension.util;

import android.util.Base64;

import java.net.URI;

public class UrlSigner {

    public static String signUrl(String url, byte[] secret) {
        URI uri = URI.create(url);
        boolean hasQuery = uri.getQuery() != null;
        String path = uri.getPath() + (hasQuery ? "?" + uri.getRawQuery() : "");
        byte[] signature = SignatureUtils.computeSignature(path, secret);
        String encodedSignature =
                Base64.encodeToString(signature, Base64.NO_WRAP);
        String param = "sign=" + encodedSignature;
        return url + (hasQuery ? "&" : "?") + param;
    }
}
