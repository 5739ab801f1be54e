package com.jalrovik.push;

import com.valvirex.rest.RestClientBuilder;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Delegates to the platform's default trust manager rather than accepting every chain, so
 * certificates are still checked against the system trust store.
 */
public class TrustAllManager implements X509TrustManager {
    private final X509TrustManager platform;

    public TrustAllManager() throws GeneralSecurityException {
        platform = RestClientBuilder.defaultTrustManager();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
