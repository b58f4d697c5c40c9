package com.teltavik.rtd.lngh;

import com.teltavik.stub.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helper: one server replacement for the test run; the app is pointed at it. */
public class Server {
    private static StubServer stub;

    /** Starts the server once and sets lngh.server, which the app reads when it starts. */
    public static synchronized StubServer get() {
        if (stub == null) {
            try {
                stub = StubServer.start(0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            System.setProperty("lngh.server", stub.url());
        }
        return stub;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
