package com.jalrovik.flo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The server address setting ("host:port") as the address page and the REST clients read it. */
public class HostPortUtilTest {

    @Test
    public void splitsHostAndPortAndFallsBackToHttpsPort() {
        assertTrue(HostPortUtil.isHostPort("127.0.0.1:8443"));
        assertEquals("127.0.0.1", HostPortUtil.getHost("127.0.0.1:8443"));
        assertEquals(8443, HostPortUtil.getPort("127.0.0.1:8443"));

        assertFalse(HostPortUtil.isHostPort("conference.example"));
        assertEquals("", HostPortUtil.getHost("conference.example:x"));
        assertEquals(443, HostPortUtil.getPort("conference.example"));
    }
}
