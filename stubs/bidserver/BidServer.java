/*
 * Stand-in for the bid server at ad-bidder.example, an ad service that can't be had here. It
 * serves POST /2/bid on 127.0.0.1 at a free port: a request with zid, bidid, ts and verify gets an
 * ad page made from it (its zone, its width and height); one without gets no ad (204). HTTP
 * clients built from system properties reach it through useAsProxy(), with the code's host name
 * left as it is.
 */
package bidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class BidServer {

    private final HttpServer server;

    public BidServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/2/bid", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    exchange.sendResponseHeaders(400, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        JSONObject bid = new JSONObject(read(exchange.getRequestBody()));
        if (!bid.has("zid") || !bid.has("bidid") || !bid.has("ts") || !bid.has("verify")) {
            exchange.sendResponseHeaders(204, -1);
            return;
        }
        String page = "<html><body style=\"margin:0\"><div style=\"width:" + bid.optString("width") + "px;height:"
                + bid.optString("height") + "px;background:#1565c0;color:#ffffff\">Ad for zone " + bid.getString("zid")
                + "</div></body></html>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points HTTP clients built from system properties at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
