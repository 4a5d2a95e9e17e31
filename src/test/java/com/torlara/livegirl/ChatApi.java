package com.torlara.livegirl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.server.ChatApiServer;

// Test helper: a fresh chat API stand-in with the app's HTTPS pointed at it, and a bounded wait on the main looper
class ChatApi {
    static ChatApiServer server;

    static void start() throws Exception {
        server = new ChatApiServer(0);
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
