/*
 * Checks HttpUtil.quick_request against a real local HTTP server, and checks the three ways the
 * game leaves: NativeExit, onSDKFinish and AppUtil.restart. forbidExit installs a SecurityManager
 * that records each System.exit status in exits and throws instead of ending the JVM. allowExit
 * removes it after every test so the runner can exit.
 */
package com.pririfen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.pririfen.base.BaseActivity;
import com.pririfen.base.util.AppUtil;
import com.pririfen.base.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** HTTP posts through Volley, and the ways the game exits. */
@RunWith(RobolectricTestRunner.class)
public class HttpAndExitTest {
    private GameActivity activity;
    private final List<Integer> exits = new ArrayList<>();

    @Before
    public void start() {
        activity = Game.start().get();
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void quickRequestPostsTheFormPairs() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            received.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Length -1 sends no body, and closing ends the exchange so the client gets its
            // answer.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
            HttpUtil.quick_request("post", url, Collections.singletonMap("score", "12 fish"));
            // Volley sends on its own threads, so the test waits up to ten seconds. The body is
            // form-encoded with the space as "+" and each pair ending in "&".
            assertEquals("POST score=12+fish&", received.poll(10, TimeUnit.SECONDS));

            Map<String, String> withNull = new HashMap<>();
            withNull.put("score", null);
            HttpUtil.quick_request("post", url, withNull);
            HttpUtil.quick_request("get", url, Collections.singletonMap("score", "1"));
            HttpUtil.quick_request("post", url, Collections.singletonMap("level", "3"));
            // A null value and the get method are expected to send nothing: the next body to
            // arrive is the level post, and none is left over.
            assertEquals("POST level=3&", received.poll(10, TimeUnit.SECONDS));
            assertTrue(received.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    private void forbidExit() {
        System.setSecurityManager(new SecurityManager() {
            // Permits everything else, so only exits are intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing stops System.exit in the calling code, while the status is kept for the
                // assertions.
                throw new SecurityException("exit " + status);
            }
        });
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        return new ActivityManager.RunningAppProcessInfo(name, pid, null);
    }

    @Test
    public void nativeExitFinishesKillsTheGamesProcessAndExits() {
        // Two processes of the app: only the one named exactly after the package, pid 4321, should
        // be killed, not its ":push" process.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process("com.fishingparty.android.gf", 4321), process("com.fishingparty.android.gf:push", 4322)));
        forbidExit();

        BaseActivity.NativeExit();

        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(4321));
        assertFalse(ShadowProcess.wasKilled(4322));
        // One exit with status 0, after the activity is finished and the process killed.
        assertEquals(Arrays.asList(0), exits);
    }

    @Test
    public void sdkFinishFinishesAndRestartStartsTheLauncherAnew() {
        activity.onSDKFinish();
        assertTrue(activity.isFinishing());

        forbidExit();
        // restart starts GameActivity in a fresh task, with NEW_TASK and CLEAR_TASK both set, then
        // exits with status 0.
        AppUtil.restart();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(Arrays.asList(0), exits);
    }
}
