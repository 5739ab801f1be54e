/*
 * Stands in for the reachable cloud the app expects: starts FloServer (the local stand-in of the
 * app's servers) and points the app's server setting at it the way the server address page
 * (SettingAddressActivity.saveServer) does: the "_config" preferences get serverHost 127.0.0.1,
 * serverHttpsPort the server's port, privateServerCloudMode true and isLogin false. The app reads
 * them when FloApplication.onCreate builds its REST clients, so they are written before the app
 * exists: the test marks itself @LazyApplication(LazyLoad.ON) and calls pointAppAt before
 * RuntimeEnvironment.getApplication(). The app's own code paths are unchanged.
 */
package flo.stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

public final class Stubs {

    /** The data file, relative to the project directory (Maven's basedir, where tests run). */
    public static final String DATA_FILE = "stubs/host/flo/stubs/server-data.json";

    /** The package whose data directory holds the preferences (the manifest's package). */
    public static final String APP_PACKAGE = "com.jalrovik.flo";

    private Stubs() {
    }

    /**
     * Starts the server on 127.0.0.1 with the data file (-Dflo.stubs.data=path to use another) on
     * a free port (-Dflo.stubs.port=n for a fixed one), and makes the JVM trust its certificate.
     */
    public static FloServer startServer() throws IOException {
        File data = new File(System.getProperty("flo.stubs.data", DATA_FILE));
        if (!data.isFile()) {
            throw new IOException("no server data file at " + data.getAbsolutePath()
                    + " (run from the project directory or set -Dflo.stubs.data)");
        }
        return FloServer.start(data, Integer.getInteger("flo.stubs.port", 0));
    }

    /**
     * Writes the app's server setting for the server into the "_config" preferences of the app
     * that is about to be created. Must run before RuntimeEnvironment.getApplication(), so the
     * test needs @LazyApplication(LazyLoad.ON).
     */
    @SuppressWarnings("deprecation") // RuntimeEnvironment.application: null until the lazy app is made
    public static void pointAppAt(FloServer server) throws IOException {
        if (RuntimeEnvironment.application != null) {
            throw new IllegalStateException("the app is already created and has built its REST clients; "
                    + "mark the test class @LazyApplication(LazyLoad.ON) and call pointAppAt before "
                    + "RuntimeEnvironment.getApplication()");
        }
        // Robolectric gives the app's data directory this name (AndroidTestEnvironment.setUpPackageStorage)
        File dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(APP_PACKAGE + "-dataDir").toFile();
        File prefsDir = new File(dataDir, "shared_prefs");
        Files.createDirectories(prefsDir.toPath());
        try (Writer out = new OutputStreamWriter(
                Files.newOutputStream(new File(prefsDir, "_config.xml").toPath()), StandardCharsets.UTF_8)) {
            out.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n");
            out.write("<map>\n");
            out.write("    <string name=\"serverHost\">" + server.host() + "</string>\n");
            out.write("    <int name=\"serverHttpsPort\" value=\"" + server.port() + "\" />\n");
            out.write("    <boolean name=\"privateServerCloudMode\" value=\"true\" />\n");
            out.write("    <boolean name=\"isLogin\" value=\"false\" />\n");
            out.write("</map>\n");
        }
    }

    /**
     * Runs the server alone (for curl or a device): prints its address and serves until killed.
     * Its class path must leave out android-all, or okhttp takes itself for Android.
     */
    public static void main(String[] args) throws Exception {
        FloServer server = startServer();
        System.out.println("flo stub server: " + server.baseUrl());
        System.out.println("trust store: " + server.trustStore() + " (PKCS12, password flo-stubs)");
        Thread.currentThread().join();
    }
}
