package com.jalrovik.contacts;

import android.util.Log;

import c.ab;
import c.e_2;
import c.t;
import c.x;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTP client for the contact sync endpoint; every request is signed by SignInterceptor.
 */
public class ApiClient {
    private final x client;
    private final t.a_2 urlBuilder;

    ApiClient(String scheme, String sipServerIp, int port, boolean debugUrl) {
        // The connect timeout is 10 seconds and the read timeout is 20 seconds.
        x.a_2 builder = new x.a_2()
                .a(10, TimeUnit.SECONDS)
                .b(20, TimeUnit.SECONDS)
                .a(new SignInterceptor())
                .a(new c.b.a_2(ApiClient::logRequest)
                        .a(c.b.a_2.a_3.BASIC));

        // Debug builds install a custom verifier and trust manager; both still delegate to the
        // platform checks.
        if (debugUrl) {
            // checks host names and certificates with the platform defaults
            builder.a(new AllowAllHostnameVerifier());
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustAllCertsManager trustManager = new TrustAllCertsManager();
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                builder.a(sslContext.getSocketFactory(), trustManager);
            } catch (Exception e) {
                Log.e("Request", "buildClient:", e);
            }
        } else {
            builder.a(c.a.i.d_2.a);
        }

        // The path is fixed here, and newSyncCall adds only the query parameters.
        urlBuilder = new t.a_2()
                .a(scheme).d(sipServerIp).a(port)
                .e("/api/rest/v6/contact/client/contact");
        client = builder.a();
    }

    private static void logRequest(String message) {
        // the logged url carries the security key as a query parameter
        String safeMessage = message == null
                ? null
                : message.replaceAll("(securityKey=)[^&\\s]*", "$1***");
        Log.i("Request", "Rest-api:" + safeMessage);
    }

    /**
     * Sets securityKey, version and enterpriseId on the shared builder, then builds a new call
     * from it.
     */
    public e_2 newSyncCall(String token, long version, String enterpriseId) {
        urlBuilder.c("securityKey", token)
                .c("version", String.valueOf(version))
                .c("enterpriseId", enterpriseId);
        ab request = new ab.a_2()
                .a(urlBuilder.c())
                .a();
        return client.a(request);
    }

    static class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return c.a.i.d_2.a.verify(hostname, session);
        }
    }

    static class TrustAllCertsManager implements X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Uses the first X509TrustManager from the default factory, built over the system key
         * store.
         */
        TrustAllCertsManager() throws GeneralSecurityException {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // Fails construction rather than running with no trust manager.
            if (found == null) {
                throw new KeyStoreException("No X509TrustManager available");
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            delegate.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
                throws CertificateException {
            delegate.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }
}
