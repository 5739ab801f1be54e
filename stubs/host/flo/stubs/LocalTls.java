/*
 * Stands in for the TLS certificate of the app's cloud servers: a self-signed certificate for
 * 127.0.0.1, made at run time with the JDK's keytool into a temporary PKCS12 file, and a trust store
 * (the JDK's CA certificates plus this one) that the JVM's default trust manager reads through
 * javax.net.ssl.trustStore. The app's REST, contacts, feedback and net-topology clients all take the
 * platform's default trust manager (RestClientBuilder's and ApiClient's "trust all" paths only swap
 * in that same default), so installing the trust store is how they come to trust this server.
 */
package flo.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

final class LocalTls {

    private static final char[] PASSWORD = "flo-stubs".toCharArray();
    private static final String ALIAS = "flo-local";

    final File dir;
    final File keyStoreFile;
    final File trustStoreFile;
    private final KeyStore keyStore;

    private LocalTls(File dir, File keyStoreFile, File trustStoreFile, KeyStore keyStore) {
        this.dir = dir;
        this.keyStoreFile = keyStoreFile;
        this.trustStoreFile = trustStoreFile;
        this.keyStore = keyStore;
    }

    /**
     * Makes a new key pair and certificate for the host (an IP literal) and the DNS names, and a
     * trust store holding it.
     */
    static LocalTls create(String host, String... names) throws IOException, GeneralSecurityException {
        File dir = Files.createTempDirectory("flo-stubs-tls").toFile();
        dir.deleteOnExit();
        File keyFile = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS,
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + host + ", O=flo stubs",
                "-ext", "SAN=ip:" + host + (names.length == 0 ? "" : ",dns:" + String.join(",dns:", names)),
                "-storetype", "PKCS12", "-keystore", keyFile.getAbsolutePath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true)
                .start();
        byte[] output = process.getInputStream().readAllBytes();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting for keytool", e);
        }
        keyFile.deleteOnExit();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, PASSWORD);
        }
        Certificate certificate = keyStore.getCertificate(ALIAS);

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore system = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(cacerts)) {
                system.load(in, "changeit".toCharArray());
            }
            for (String alias : java.util.Collections.list(system.aliases())) {
                if (system.isCertificateEntry(alias)) {
                    trustStore.setCertificateEntry(alias, system.getCertificate(alias));
                }
            }
        }
        trustStore.setCertificateEntry(ALIAS, certificate);
        File trustFile = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trustStore.store(out, PASSWORD);
        }
        trustFile.deleteOnExit();
        return new LocalTls(dir, keyFile, trustFile, keyStore);
    }

    /** The server side: a socket factory that presents the certificate. */
    SSLSocketFactory serverSocketFactory() throws GeneralSecurityException {
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context.getSocketFactory();
    }

    /**
     * Makes the JVM's default trust manager (TrustManagerFactory.init((KeyStore) null)) read the
     * trust store, so clients built from now on trust the certificate.
     */
    void installAsDefaultTrustStore() {
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
    }
}
