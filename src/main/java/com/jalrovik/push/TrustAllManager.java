/*
 * Trust manager whose client and server checks never throw, so every certificate chain is
 * accepted, and which lists no accepted issuers. PushManager installs it when trustAll is set.
 */
package com.jalrovik.push;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        // empty
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        //empty
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
