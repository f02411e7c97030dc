/*
 * Sends two posts through HttpController's shared instance to two paths on a loopback server, both
 * with command 7. It checks that each listener gets its own body, so replies are matched to their
 * request and not to the command.
 */
package com.torrono.ott.lib.universal.common.http;

import static com.torrono.analytics.LTGameAgentTest.await;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInTest;

/** Requests through the universal lib's HttpController, answered by the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest extends StandInTest {

    @Test
    public void twoRequestsWithOneCommandEachReachTheirOwnListener() throws Exception {
        String host = "127.0.0.1:" + server.port() + "/";
        server.put(host + "one", "1".getBytes(), "text/plain");
        server.put(host + "two", "2".getBytes(), "text/plain");
        // A concurrent map, because the listeners may be called off the test thread.
        Map<String, String> got = new ConcurrentHashMap<>();
        HttpController.getInstance().httpSimplePost(7, "http://" + host + "one", "", (cmd, m) -> got.put("one", new String(m.mResponseResouce)));
        HttpController.getInstance().httpSimplePost(7, "http://" + host + "two", "", (cmd, m) -> got.put("two", new String(m.mResponseResouce)));
        // Blocks until both entries are in; the order in which the two replies arrive is not
        // fixed.
        await(() -> got.size() == 2);
        assertEquals("1", got.get("one"));
        assertEquals("2", got.get("two"));
    }
}
