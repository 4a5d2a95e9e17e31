package com.torlara.livegirl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.ChatApiServer;

// Test helper: a fresh chat API stand-in with the app's HTTP pointed at it, and a bounded wait on the main looper
class ChatApi {
    static ChatApiServer server;

    static void start() throws IOException {
        server = new ChatApiServer(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    static String post(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return server.answer(params);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
