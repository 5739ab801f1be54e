package com.jalrovik.flo.module.business;

import static org.junit.Assert.assertTrue;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;

import org.junit.Test;

/** BusinessManager logs the device in to the server stand-in at start and fetches its config. */
public class LoginTest extends FloAppTestCase {

    @Test
    public void deviceLogsInAndSyncsWithTheServer() throws Exception {
        assertTrue(FloHost.settleUntil(() -> server.requestCount() >= 5, 60000));
    }
}
