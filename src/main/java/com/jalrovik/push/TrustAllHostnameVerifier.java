/*
 * Checks a TLS peer's hostname by passing it straight to OkHttp's built-in verifier.
 */
package com.jalrovik.push;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Returns OkHttp's verdict unchanged, so a hostname passes only if that verifier accepts
        // it.
        return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
