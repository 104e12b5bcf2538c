/*
 * Stand-in for the bid server at ad-bidder.example, an ad service that can't be had here. It
 * serves POST /2/bid over HTTPS on 127.0.0.1 at a free port, with a certificate for the bidder's
 * host names that the JDK's keytool makes: a request with zid, bidid, ts and verify gets an ad
 * page made from it (its zone, its width and height); one without gets no ad (204). HTTP clients
 * built from system properties reach it through useAsProxy(), with the code's host name left as
 * it is: a proxy port joins each CONNECT to the server.
 */
package bidserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BidServer {

    private static final char[] PASSWORD = "bidserver".toCharArray();
    private static SSLContext tls;

    private final HttpServer server;
    private final ServerSocket proxy;

    public BidServer() throws IOException {
        this(new HttpHandler() {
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
    }

    /** Serves the bids with the given handler in place of the ad pages. */
    public BidServer(HttpHandler bids) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server = https;
        server.createContext("/2/bid", bids);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket client = proxy.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                tunnel(client);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                    // stop() closed the proxy port
                }
            }
        }).start();
    }

    /** A key and a self-signed certificate for ad-bidder.example and ad-bidder-test.example. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            try {
                File store = File.createTempFile("bidserver", ".p12");
                store.delete();
                store.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                        "-alias", "bidserver", "-keyalg", "EC", "-dname", "CN=ad-bidder.example",
                        "-ext", "SAN=dns:ad-bidder.example,dns:ad-bidder-test.example", "-validity", "2")
                        .redirectErrorStream(true).start();
                String output = read(keytool.getInputStream());
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool: " + output);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD);
                TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagers.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
                tls = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return tls;
    }

    /** Reads a CONNECT request up to its empty line, answers 200 and joins the client to the server. */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), getPort())) {
            InputStream in = from.getInputStream();
            String end = "\r\n\r\n";
            for (int matched = 0; matched < end.length(); ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                matched = (b == end.charAt(matched)) ? matched + 1 : (b == '\r') ? 1 : 0;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        to.getInputStream().transferTo(from.getOutputStream());
                    } catch (IOException closed) {
                        // either side closed the tunnel
                    }
                }
            }).start();
            in.transferTo(to.getOutputStream());
        } catch (IOException closed) {
            // either side closed the tunnel
        }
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

    /**
     * Points HTTPS clients built from system properties at this server, through its proxy port, and
     * makes its certificate the one that they trust.
     */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
        SSLContext.setDefault(tls);
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
