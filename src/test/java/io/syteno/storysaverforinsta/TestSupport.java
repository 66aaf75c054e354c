package io.syteno.storysaverforinsta;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.api.ApiServer;

/**
 * What the tests share: the web API replacement of stubs/ and the host's part of a run.
 */
public final class TestSupport {

    private static ApiServer server;

    private TestSupport() {
    }

    /**
     * Starts the API replacement once per test JVM, on stubs/api-data.json, and points the app's
     * API setting at it. Must run before the first screen that talks to the API is built.
     */
    public static synchronized ApiServer startApi() {
        if (server == null) {
            try {
                server = ApiServer.start(new File("stubs/api-data.json"), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("storysaver.api.url", server.baseUrl());
        }
        return server;
    }

    /**
     * Stores the session cookie the login page sets for this account.
     */
    public static void signIn(String userId) {
        StorySaverApplication.getInstance().getCookieManager()
                .setCookie("csrftoken=t; sessionid=s" + userId + "; ds_user_id=" + userId);
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds: answers arrive on an io
     * thread and are handed to the main thread.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
