/*
 * Holds the server addresses from the server config as an abstract value: a subclass supplies the
 * raw short accessors, and the readable getters here only forward to them. Callers read addresses
 * through the named methods, and isContentSupported derives a feature flag from the content source
 * address. Gson reads instances through the adapter that typeAdapter returns, so the JSON field
 * mapping lives with that adapter and not in this class.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.List;

/**
 * The server addresses handed to this device by getServerConfig. The value class implements the
 * short accessors a() to m(); the named accessors below read them in that order.
 */
public abstract class Attachment {
    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract String e();

    public abstract String f();

    public abstract String g();

    public abstract String h();

    public abstract String i();

    public abstract String j();

    public abstract String k();

    public abstract String l();

    /**
     * This is the only member that is not a string: the list of connection tests, which
     * connectionTest() hands out as m() returns it.
     */
    public abstract List<ConnectionTest> m();

    public String logServer() {
        return a();
    }

    public String accessServer() {
        return b();
    }

    public String contentSourceServer() {
        return c();
    }

    public String semanticServer() {
        return d();
    }

    public String serviceNumber() {
        return e();
    }

    public String vodBrokerHost() {
        return f();
    }

    public String customerServiceNemo() {
        return g();
    }

    public String nemoPstnChargeUrl() {
        return h();
    }

    public String nemoManualUrl() {
        return i();
    }

    public String conferenceControlUrl() {
        return j();
    }

    public String sharingServerUrl() {
        return k();
    }

    public String matrixApplicationServer() {
        return l();
    }

    public List<ConnectionTest> connectionTest() {
        return m();
    }

    /**
     * getAccessServer and getLogServer go through the named accessors, so they give the same
     * values as b() and a().
     */
    public String getAccessServer() {
        return accessServer();
    }

    public String getLogServer() {
        return logServer();
    }

    /**
     * The matrix application server; the config stores it through its user name setting.
     */
    public String getUserName() {
        return matrixApplicationServer();
    }

    /**
     * Content sharing needs a content source server, so it is supported when one is given.
     */
    public boolean isContentSupported() {
        String server = contentSourceServer();
        // Both checks are needed. A null address gives false without any call on the string, and a
        // zero-length address also gives false. Any other text gives true, even text made only of
        // spaces.
        return server != null && !server.isEmpty();
    }

    /**
     * Returns the adapter defined in ServerConfig for this type.
     */
    public static TypeAdapter<Attachment> typeAdapter(Gson gson) {
        return new ServerConfig.ServerConfigAdapter(gson);
    }
}
