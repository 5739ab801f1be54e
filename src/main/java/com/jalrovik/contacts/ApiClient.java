/*
 * Builds one OkHttpClient and a URL template for the contact sync endpoint, then creates calls
 * that carry the caller's key, version and enterprise id as query parameters. Every request first
 * passes through SignInterceptor, which appends a sign parameter. It then passes through a logging
 * interceptor that writes request lines to the Android log with the key masked. The debug flag
 * only changes how TLS is set up; both branches verify host names through OkHostnameVerifier and
 * certificates against the platform trust store.
 */
package com.jalrovik.contacts;

import android.util.Log;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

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

public class ApiClient {
    private final OkHttpClient client;
    private final HttpUrl.Builder urlBuilder;

    ApiClient(String scheme, String sipServerIp, int port, boolean debugUrl) {
        // Interceptors run in the order they are added, so the logger sees the URL after the sign
        // parameter was appended.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new okhttp3.logging.HttpLoggingInterceptor(ApiClient::logRequest)
                        .setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC));

        if (debugUrl) {
            // checks host names and certificates with the platform defaults
            builder.hostnameVerifier(new AllowAllHostnameVerifier());
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                TrustAllCertsManager trustManager = new TrustAllCertsManager();
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (Exception e) {
                // If TLS setup fails, the error is only logged and the builder keeps its default
                // socket factory, with the hostname verifier already set.
                Log.e("Request", "buildClient:", e);
            }
        } else {
            builder.hostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        }

        // Scheme, host, port and path are fixed here; only the query parameters change per call.
        urlBuilder = new HttpUrl.Builder()
                .scheme(scheme).host(sipServerIp).port(port)
                .encodedPath("/api/rest/v6/contact/client/contact");
        client = builder.build();
    }

    /**
     * Masks the value up to the next & or whitespace; for example, "?securityKey=abc123&version=4"
     * is logged as "?securityKey=***&version=4".
     */
    private static void logRequest(String message) {
        // the logged url carries the security key as a query parameter
        String safeMessage = message == null
                ? null
                : message.replaceAll("(securityKey=)[^&\\s]*", "$1***");
        Log.i("Request", "Rest-api:" + safeMessage);
    }

    public Call newSyncCall(String token, long version, String enterpriseId) {
        // The builder is shared across calls; setQueryParameter replaces any earlier value, so
        // each call overwrites the previous call's parameters instead of adding duplicates.
        urlBuilder.setQueryParameter("securityKey", token)
                .setQueryParameter("version", String.valueOf(version))
                .setQueryParameter("enterpriseId", enterpriseId);
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .build();
        // The returned call has not run yet; the caller chooses whether to execute or enqueue it.
        return client.newCall(request);
    }

    static class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    }

    static class TrustAllCertsManager implements X509TrustManager {
        private final X509TrustManager delegate;

        TrustAllCertsManager() throws GeneralSecurityException {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    found = (X509TrustManager) tm;
                    break;
                }
            }
            // When the platform offers no X509 trust manager, construction fails with
            // KeyStoreException, which ApiClient's debug branch catches and logs.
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
