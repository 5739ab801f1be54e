/*
 * Wraps a single network test server string, which may be null, behind the Token accessor a().
 * equals accepts any Token whose a() value matches, and hashCode derives from that one string.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class NetToolServerValue2 extends Token {

    private final String netTestServer;

    NetToolServerValue2(String netTestServer) {
        this.netTestServer = netTestServer;
    }

    @Override
    public String a() {
        return netTestServer;
    }

    @Override
    public String toString() {
        return "NetToolServer{"
                + "netTestServer=" + netTestServer
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Token) {
            Token that = (Token) o;
            return (this.netTestServer == null) ? (that.a() == null) : this.netTestServer.equals(that.a());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // A null server string yields h = 1 * 1000003 ^ 0 = 1000003.
        h ^= (netTestServer == null) ? 0 : netTestServer.hashCode();
        return h;
    }

}
