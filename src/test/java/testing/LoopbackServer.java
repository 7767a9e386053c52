package testing;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.ServiceLocator;

/**
 * A management gateway on this machine for one test. Each POST is answered with the next reply the test
 * queued (the Android-MessageType header and an XML body), or with ACKNOWLEDGE when none is left, and what
 * the client sent is kept. Starting it points the app's server-address setting at it.
 */
public final class LoopbackServer implements AutoCloseable {

    /** One request as the client sent it: headers by name, and the exact body bytes. */
    public static final class Request {
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
            body = exchange.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return headers.get(name);
        }

        public String type() {
            return header("Android-MessageType");
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Deque<String[]> replies = new ArrayDeque<>();
    private final HttpServer server;

    private LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static LoopbackServer start(Context context) throws IOException {
        // the app schedules its query jobs on each settings change; WorkManager must be there for that
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            WorkManager.initialize(context, new Configuration.Builder().setExecutor(Runnable::run).build());
        }
        LoopbackServer server = new LoopbackServer();
        server.pointClientHere();
        return server;
    }

    /** Sets the server address (and a site id) in the settings; needed again after the client clears them. */
    public void pointClientHere() {
        ServiceLocator.getAgentSettings().edit()
                .setServerAddress("http://127.0.0.1:" + server.getAddress().getPort())
                .setServerGuid("site-1")
                .commit();
    }

    /**
     * Makes the client one this server has registered (a client GUID and a symmetric key are stored) and
     * that sent its inventory a moment ago, so that no inventory goes out unless a test asks for one.
     */
    public LoopbackServer withRegisteredClient() {
        ServiceLocator.getAgentSettings().edit().setClientGuid("guid-1").setSymmetricKey(new byte[32])
                .setLastInventoryCollection(System.currentTimeMillis()).commit();
        return this;
    }

    public synchronized LoopbackServer reply(String messageType, String body) {
        replies.add(new String[]{messageType, body});
        return this;
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(new Request(exchange));
        String[] reply;
        synchronized (this) {
            reply = replies.isEmpty() ? new String[]{"ACKNOWLEDGE", "<Message/>"} : replies.poll();
        }
        byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Android-MessageType", reply[0]);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Lets the app's task queue finish what the test set off ({@link TestDevice#finishTasks()}), then stops
     * the server and clears the settings, so that nothing of this test reaches the next one.
     */
    @Override
    public void close() {
        TestDevice.finishTasks();
        server.stop(0);
        ServiceLocator.getAgentSettings().clearSettings();
    }
}
