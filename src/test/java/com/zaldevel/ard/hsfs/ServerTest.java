package com.zaldevel.ard.hsfs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Base of the tests that talk to the API server's stand-in: it starts once for all tests, and the
 * app is pointed at it before any test class runs.
 */
public abstract class ServerTest {
    protected static final ApiServer server = start();

    private static ApiServer start() {
        try {
            ApiServer s = ApiServer.start(0);
            System.setProperty("api.baseUrl", s.baseUrl());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: replies arrive on okhttp's threads and are
     * handed to the main thread.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
