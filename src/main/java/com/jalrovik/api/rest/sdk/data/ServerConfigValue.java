/*
 * Holds twelve configuration strings and a list of ConnectionTest entries behind the Attachment
 * accessors a() to m(), in constructor order. The constructor rejects ten of the strings when
 * null, while nemoManualUrl, matrixApplicationServer and connectionTest are optional. equals and
 * hashCode follow that split, using required fields directly and optional ones null-safely, and
 * both visit the thirteen values in the same order. equals accepts any Attachment, not only this
 * class.
 */
package com.jalrovik.api.rest.sdk.data;

import java.util.List;

abstract class ServerConfigValue extends Attachment {

    private final String logServer;

    private final String accessServer;

    private final String contentSourceServer;

    private final String semanticServer;

    private final String serviceNumber;

    private final String vodBrokerHost;

    private final String customerServiceNemo;

    private final String nemoPstnChargeUrl;

    private final String nemoManualUrl;

    private final String conferenceControlUrl;

    private final String sharingServerUrl;

    private final String matrixApplicationServer;

    /**
     * The list may be null. When present, it is stored as passed and compared with List.equals, so
     * element order matters.
     */
    private final List<ConnectionTest> connectionTest;

    /**
     * Required arguments are checked in parameter order, so the message names the first null one;
     * e.g. if semanticServer and sharingServerUrl are both null, the exception says "Null
     * semanticServer".
     */
    ServerConfigValue(String logServer, String accessServer, String contentSourceServer, String semanticServer, String serviceNumber, String vodBrokerHost, String customerServiceNemo, String nemoPstnChargeUrl, String nemoManualUrl, String conferenceControlUrl, String sharingServerUrl, String matrixApplicationServer, List<ConnectionTest> connectionTest) {
        if (logServer == null) {
            throw new NullPointerException("Null logServer");
        }
        this.logServer = logServer;
        if (accessServer == null) {
            throw new NullPointerException("Null accessServer");
        }
        this.accessServer = accessServer;
        if (contentSourceServer == null) {
            throw new NullPointerException("Null contentSourceServer");
        }
        this.contentSourceServer = contentSourceServer;
        if (semanticServer == null) {
            throw new NullPointerException("Null semanticServer");
        }
        this.semanticServer = semanticServer;
        if (serviceNumber == null) {
            throw new NullPointerException("Null serviceNumber");
        }
        this.serviceNumber = serviceNumber;
        if (vodBrokerHost == null) {
            throw new NullPointerException("Null vodBrokerHost");
        }
        this.vodBrokerHost = vodBrokerHost;
        if (customerServiceNemo == null) {
            throw new NullPointerException("Null customerServiceNemo");
        }
        this.customerServiceNemo = customerServiceNemo;
        if (nemoPstnChargeUrl == null) {
            throw new NullPointerException("Null nemoPstnChargeUrl");
        }
        this.nemoPstnChargeUrl = nemoPstnChargeUrl;
        // nemoManualUrl sits between two required fields but is stored without a check, so null is
        // accepted here.
        this.nemoManualUrl = nemoManualUrl;
        if (conferenceControlUrl == null) {
            throw new NullPointerException("Null conferenceControlUrl");
        }
        this.conferenceControlUrl = conferenceControlUrl;
        if (sharingServerUrl == null) {
            throw new NullPointerException("Null sharingServerUrl");
        }
        this.sharingServerUrl = sharingServerUrl;
        // The last two arguments are optional and are assigned without checks.
        this.matrixApplicationServer = matrixApplicationServer;
        this.connectionTest = connectionTest;
    }

    @Override
    public String a() {
        return logServer;
    }

    @Override
    public String b() {
        return accessServer;
    }

    @Override
    public String c() {
        return contentSourceServer;
    }

    @Override
    public String d() {
        return semanticServer;
    }

    @Override
    public String e() {
        return serviceNumber;
    }

    @Override
    public String f() {
        return vodBrokerHost;
    }

    @Override
    public String g() {
        return customerServiceNemo;
    }

    @Override
    public String h() {
        return nemoPstnChargeUrl;
    }

    @Override
    public String i() {
        return nemoManualUrl;
    }

    @Override
    public String j() {
        return conferenceControlUrl;
    }

    @Override
    public String k() {
        return sharingServerUrl;
    }

    @Override
    public String l() {
        return matrixApplicationServer;
    }

    /**
     * Returns the stored list reference, or null when none was given.
     */
    @Override
    public List<ConnectionTest> m() {
        return connectionTest;
    }

    /**
     * Prints all thirteen fields in constructor order; absent optional fields print as null, and
     * the list uses its own toString.
     */
    @Override
    public String toString() {
        return "ServerConfig{"
                + "logServer=" + logServer + ", "
                + "accessServer=" + accessServer + ", "
                + "contentSourceServer=" + contentSourceServer + ", "
                + "semanticServer=" + semanticServer + ", "
                + "serviceNumber=" + serviceNumber + ", "
                + "vodBrokerHost=" + vodBrokerHost + ", "
                + "customerServiceNemo=" + customerServiceNemo + ", "
                + "nemoPstnChargeUrl=" + nemoPstnChargeUrl + ", "
                + "nemoManualUrl=" + nemoManualUrl + ", "
                + "conferenceControlUrl=" + conferenceControlUrl + ", "
                + "sharingServerUrl=" + sharingServerUrl + ", "
                + "matrixApplicationServer=" + matrixApplicationServer + ", "
                + "connectionTest=" + connectionTest
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Attachment) {
            Attachment that = (Attachment) o;
            // Required fields are compared by calling equals on this side's value, so if another
            // Attachment returns null for one of them the result is false, not an exception.
            return (this.logServer.equals(that.a()))
                    && (this.accessServer.equals(that.b()))
                    && (this.contentSourceServer.equals(that.c()))
                    && (this.semanticServer.equals(that.d()))
                    && (this.serviceNumber.equals(that.e()))
                    && (this.vodBrokerHost.equals(that.f()))
                    && (this.customerServiceNemo.equals(that.g()))
                    && (this.nemoPstnChargeUrl.equals(that.h()))
                    && ((this.nemoManualUrl == null) ? (that.i() == null) : this.nemoManualUrl.equals(that.i()))
                    && (this.conferenceControlUrl.equals(that.j()))
                    && (this.sharingServerUrl.equals(that.k()))
                    && ((this.matrixApplicationServer == null) ? (that.l() == null) : this.matrixApplicationServer.equals(that.l()))
                    && ((this.connectionTest == null) ? (that.m() == null) : this.connectionTest.equals(that.m()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Runs the 1000003 multiply-then-XOR chain over the thirteen fields. Required strings
        // contribute their hashCode directly, and optional ones contribute 0 when null. Adding,
        // removing or reordering a step changes every hash this class produces.
        int h = 1;
        h *= 1000003;
        h ^= logServer.hashCode();
        h *= 1000003;
        h ^= accessServer.hashCode();
        h *= 1000003;
        h ^= contentSourceServer.hashCode();
        h *= 1000003;
        h ^= semanticServer.hashCode();
        h *= 1000003;
        h ^= serviceNumber.hashCode();
        h *= 1000003;
        h ^= vodBrokerHost.hashCode();
        h *= 1000003;
        h ^= customerServiceNemo.hashCode();
        h *= 1000003;
        h ^= nemoPstnChargeUrl.hashCode();
        h *= 1000003;
        h ^= (nemoManualUrl == null) ? 0 : nemoManualUrl.hashCode();
        h *= 1000003;
        h ^= conferenceControlUrl.hashCode();
        h *= 1000003;
        h ^= sharingServerUrl.hashCode();
        h *= 1000003;
        h ^= (matrixApplicationServer == null) ? 0 : matrixApplicationServer.hashCode();
        h *= 1000003;
        // A null list contributes 0, while an empty list contributes its List.hashCode of 1, so
        // the two cases stay distinct here just as they do in equals.
        h ^= (connectionTest == null) ? 0 : connectionTest.hashCode();
        return h;
    }

}
