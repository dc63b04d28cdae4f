/*
 * Tests of the OPLog and Instafig modules against the local server that AppPage provides, read
 * back through the files it stores under server.dataDir(). Op logs are held while the app is in
 * the foreground. They are joined with '^' into one line per kind and sent when the app goes to
 * the background, or at once when the batch grows past 200 characters, and a failed send is
 * repeated about ten seconds later. Remote config is fetched at start, fails over to the node list
 * the server returned, and is fetched again when an answer is not JSON. Before deletes stored op
 * logs, and After clears the ConfigManager singleton so each test starts as a new process.
 */
package com.pritaren.galileo;

import com.pritaren.galileo.config.ConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import localserver.ConfigServer;
import localserver.LocalServer;
import localserver.OpLogServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpLogAndConfigTest extends AppPage {

    /**
     * An absent file reads as "", so a test can assert that nothing was sent yet.
     */
    private static String stored(String name) {
        try {
            File file = new File(server.dataDir(), name);
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void nextTestStartsAnotherProcess() {
        // the next test is a new start of the app, whose remote config manager is made anew
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
    }

    @Before
    public void clearStoredLogs() {
        for (String name : new String[]{"oplog/log.txt", "oplog/searchlog.txt"}) {
            new File(server.dataDir(), name).delete();
        }
    }

    private static String repeat(char c, int count) {
        // Builds count NUL characters and replaces each with c. For example, repeat('a', 3) gives
        // "aaa".
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void openLogIsSentWhenTheAppComesToTheForeground() {
        await("open log", () -> stored("openlog.txt").contains("channel=sandbox"));
        assertTrue(stored("openlog.txt").contains("phonetype=android"));
    }

    @Test
    public void opLogsAreSentWhenTheAppGoesToTheBackground() {
        call("OPLog", "addOPLog", "open game 1");
        call("OPLog", "addOPLog", "open game 2");
        call("OPLog", "addSearchOPLog", "puzzle");
        settle(10);
        // In the foreground the three logs are held back, so neither file exists yet.
        assertEquals("", stored("oplog/log.txt") + stored("oplog/searchlog.txt"));

        controller.pause().stop();
        // Both op logs arrive in one line joined by '^'. The search log goes to its own path.
        await("op logs stored", () -> stored("oplog/log.txt").equals("open game 1^open game 2\n")
                && stored("oplog/searchlog.txt").equals("puzzle\n"));
        assertEquals("GET", received("log.applog.example", "/log").get(0).method);
    }

    @Test
    public void aBatchOverTwoHundredCharactersIsSentAtOnce() {
        call("OPLog", "addOPLog", repeat('a', 150));
        call("OPLog", "addOPLog", repeat('b', 40));
        settle(10);
        // 150 'a', plus '^', plus 40 'b' is 191 characters, still under the limit, so nothing is
        // sent yet.
        assertFalse(stored("oplog/log.txt").contains("a"));
        call("OPLog", "addOPLog", repeat('c', 10));
        // Adding '^' and 10 'c' makes 202 characters, over 200, so the whole batch is sent without
        // any background change.
        await("batch stored", () -> stored("oplog/log.txt").equals(repeat('a', 150) + "^" + repeat('b', 40) + "^" + repeat('c', 10) + "\n"));
    }

    @Test
    public void aFailedSendIsSentAgainTenSecondsLater() {
        final int[] dropped = {0};
        // Every send to /searchlog fails, and each attempt is counted.
        server.route("log.applog.example", "/searchlog", (request, exchange) -> {
            dropped[0]++;
            throw new IOException("connection dropped");
        });
        // 201 characters is over 200, so the search log is sent at once.
        call("OPLog", "addSearchOPLog", repeat('s', 201));
        await("send failed", () -> dropped[0] > 0);
        long failedAt = System.currentTimeMillis();
        // OkHttp itself resends at once what failed on a kept-alive connection: that copy is dropped too
        settle(100);
        // Puts the normal route back so the retry can succeed.
        OpLogServer.install(server);
        await("sent again", () -> stored("oplog/searchlog.txt").contains("s"));
        assertEquals(repeat('s', 201) + "\n", stored("oplog/searchlog.txt"));
        // More than 8 s must have passed between the failure and the stored retry, a margin below
        // the ten-second delay.
        assertTrue(System.currentTimeMillis() - failedAt > 8000);
    }

    /** Waits until the config fetched at the app's start is kept. */
    private void awaitConfig() {
        // lastUpdateTime is 0 until the first fetched config has been kept.
        await("config fetched", () -> ConfigManager.getInstance().getLastUpdateTime().getTime() > 0);
    }

    @Test
    public void remoteConfigIsFetchedAtStartAndAnswered() {
        awaitConfig();
        call("Instafig", "lastUpdateTime", "c1");
        // lastUpdateTime is answered in seconds as a fraction. For example, 1500 ms gives 1.5.
        assertEquals(ConfigManager.getInstance().getLastUpdateTime().getTime() / 1000.0, answer("c1"));
        call("Instafig", "stringForKey", "", "greeting", "c2");
        assertEquals("hello", answer("c2"));
        // The first request received is the fetch made at start, and its query carries the app key
        // and the app version.
        assertTrue(server.received().get(0).query.contains("app_key=galileo"));
        assertTrue(server.received().get(0).query.contains("&app_version=1.0.0&"));

        // The count taken before update marks the index where the new request will appear.
        int fetched = server.received().size();
        call("Instafig", "update");
        await("fetched again", () -> server.received().size() > fetched);
        assertEquals("/client/config", server.received().get(fetched).path);
    }

    @Test
    public void configFailsOverToTheNodesThatTheServerReturned() {
        awaitConfig();
        server.route("node.config.example", "/client/config", (request, exchange) ->
                LocalServer.send(exchange, 503, "application/json", "{}"));
        // Clearing the record makes requests.get(0) the first request of this update.
        server.clearReceived();
        try {
            call("Instafig", "update");
            await("fail-over", () -> !received("node2.config.example", "/client/config").isEmpty());
        } finally {
            // The normal routes are restored even when the wait fails, so later requests are
            // unaffected.
            ConfigServer.install(server);
        }
        List<LocalServer.Request> requests = server.received();
        assertEquals("node.config.example", requests.get(0).host);
        assertEquals("node2.config.example", requests.get(requests.size() - 1).host);
    }

    @Test
    public void aConfigAnswerThatIsNotJsonIsFetchedAgain() {
        awaitConfig();
        long before = ConfigManager.getInstance().getLastUpdateTime().getTime();
        for (String host : new String[]{"node.config.example", "node2.config.example"}) {
            // Each node answers HTML once and then reinstalls the normal routes. The test passes
            // once a later fetch is kept and lastUpdateTime moves forward.
            server.route(host, "/client/config", (request, exchange) -> {
                ConfigServer.install(server);
                LocalServer.send(exchange, 200, "text/html", "<html>busy</html>");
            });
        }
        call("Instafig", "update");
        await("fetched again", () -> ConfigManager.getInstance().getLastUpdateTime().getTime() > before);
    }
}
