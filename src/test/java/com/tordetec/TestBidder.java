package com.tordetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import bidserver.BidServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A bidder that records each bid request and gives one fixed answer, reached through the bid server stand-in.
 */
public final class TestBidder {

    /**
     * The handler adds from a server thread while the test reads, hence the copy-on-write list.
     */
    public final List<String> bids = new CopyOnWriteArrayList<String>();
    private final BidServer server;

    public TestBidder(final int status, String page) throws IOException {
        final byte[] body = page.getBytes(StandardCharsets.UTF_8);
        server = new BidServer(exchange -> {
            bids.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An empty page is sent with length -1, meaning no body, as a 204 requires.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Overwrites the proxy system properties, so this bidder takes over from any server set up
        // earlier.
        server.useAsProxy();
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the five seconds; on timeout it returns quietly and the
        // caller's assertion reports the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
