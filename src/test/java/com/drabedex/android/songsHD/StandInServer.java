package com.drabedex.android.songsHD;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Test stand-in for the song API and the AppX ad server, which can't be had: an in-process HTTP server
 * on 127.0.0.1:18086 that answers each path with the body a test serves (404 for others), from the byte that a
 * {@code Range: bytes=N-} header asks for, slowly when asked, and records every path, query and range it sees.
 */
public final class StandInServer {

    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private static final Map<String, Integer> chunkDelays = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static void start() throws Exception {
        // The port is fixed because the tests' URLs name 18086, so start fails while another
        // server holds it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18086), 0);
        // A cached pool serves each request on its own thread, so a slow download never holds up
        // other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Each record is the URI, plus a space and the Range value when one is sent, which is
            // the form that count() and the tests match.
            requests.add(exchange.getRequestURI() + (range == null ? "" : " " + range));
            byte[] body = bodies.get(path);
            if (body == null) {
                // A length of -1 means the 404 carries no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Only open ranges are read. Every non-digit is dropped, so "bytes=8192-" gives 8192.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The length is what remains: a 400,000-byte body from 8192 sends 391,808 bytes with
            // 206.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < body.length; i += 8192) {
                    out.write(body, i, Math.min(8192, body.length - i));
                    out.flush();
                    // The delay applies after every 8 KB chunk. A 400,000-byte body is 49 chunks,
                    // so at 100 ms it takes about 4.9 s.
                    Thread.sleep(chunkDelays.getOrDefault(path, 0));
                }
            } catch (Exception e) {
                // the client went away: a paused or cancelled download
            }
        });
        server.start();
    }

    /**
     * This clears the static state so the next test class starts with no bodies or records.
     */
    public static void stop() {
        server.stop(0);
        bodies.clear();
        chunkDelays.clear();
        requests.clear();
    }

    public static void serve(String path, String body) {
        serve(path, body.getBytes(), 0);
    }

    public static void serve(String path, byte[] body, int chunkDelayMillis) {
        bodies.put(path, body);
        chunkDelays.put(path, chunkDelayMillis);
    }

    public static void remove(String path) {
        bodies.remove(path);
    }

    public static long count(String prefix) {
        return requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 passes of 10 ms is about ten seconds. Idling runs work posted to the main thread
        // between checks.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The check runs once more, so a condition met on the last pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
