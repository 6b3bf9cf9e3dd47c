/*
 * Stand-in for the app's back end, which can't be had here: a small working server on the JDK's
 * HttpServer, bound to loopback. Form POST (or GET query) in, JSON out; the state lives in memory,
 * seeded from seed.json beside this file, and reset() lays it anew for tests.
 * Start it alone with: mvn -q compile exec:java -Dexec.mainClass=backend.StubServer -Dexec.classpathScope=compile
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import Config.ConstValue;

public class StubServer {

    /** One route: the request's fields in, a JSON object out. */
    public interface Route {
        JSONObject handle(Request request) throws JSONException;
    }

    /** The fields of one request; a field sent several times ("order_item[]") keeps every value. */
    public static class Request {
        final Map<String, List<String>> fields = new HashMap<String, List<String>>();

        public String get(String name) {
            List<String> values = fields.get(name);
            return values == null ? null : values.get(0);
        }

        public String get(String name, String fallback) {
            String value = get(name);
            return value == null ? fallback : value;
        }

        public List<String> all(String name) {
            List<String> values = fields.get(name);
            return values == null ? new ArrayList<String>() : values;
        }
    }

    private static StubServer running;

    final Map<String, Route> routes = new HashMap<String, Route>();
    /** Paths that answer with a server error until the next reset(), as a broken back end would. */
    final Set<String> failing = new HashSet<String>();
    /** The whole state: seed.json's arrays and objects, changed in place by the routes. */
    public JSONObject db;
    /** Paths under each of these prefixes answer with the bytes, as a PNG (the image paths). */
    final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        ensureStarted();
        System.out.println("stub back end on " + ConstValue.SITE_URL + " (Ctrl-C stops it)");
    }

    /**
     * Starts the server on SITE_URL's port unless it runs already; returns it. Each Robolectric
     * sandbox (one per graphics mode, say) loads its own StubServer, so the port's HttpServer is
     * kept JVM-wide in the system properties and answers with the routes of the last caller.
     */
    public static synchronized StubServer ensureStarted() throws IOException {
        if (running == null) {
            running = new StubServer();
        }
        running.start(URI.create(ConstValue.SITE_URL).getPort());
        return running;
    }

    /** Lays the seed data anew. */
    public synchronized void reset() {
        try {
            InputStream in = StubServer.class.getResourceAsStream("seed.json");
            db = new JSONObject(new String(readAll(in), "UTF-8"));
            failing.clear();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("seed.json: " + e);
        }
    }

    StubServer() {
        reset();
        Accounts.register(this);
        Passbook.register(this);
        Stores.register(this);
        Wallet.register(this);
        Recharge.register(this);
        Orders.register(this);
        Merchant.register(this);
    }

    /** Makes the route of that URL answer with a server error until the next reset(). */
    public synchronized void fail(String url) {
        failing.add(URI.create(url).getPath());
    }

    void route(String url, Route route) {
        routes.put(URI.create(url).getPath(), route);
    }

    private void start(int port) throws IOException {
        String shared = "quaveto.stub.http." + port;
        http = (HttpServer) System.getProperties().get(shared);
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            for (final Map.Entry<String, byte[]> image : images.entrySet()) {
                http.createContext(image.getKey(), new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        exchange.getResponseHeaders().set("Content-Type", "image/png");
                        exchange.sendResponseHeaders(200, image.getValue().length);
                        exchange.getResponseBody().write(image.getValue());
                        exchange.close();
                    }
                });
            }
            http.start();
            System.getProperties().put(shared, http);
        } else {
            http.removeContext("/");
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        Route route = routes.get(exchange.getRequestURI().getPath());
        try {
            if (failing.contains(exchange.getRequestURI().getPath())) {
                status = 500;
                body = "{\"response\":\"error\",\"data\":\"server error\"}";
            } else if (route == null) {
                status = 404;
                body = "{\"response\":\"error\",\"data\":\"no such path\"}";
            } else {
                Request request = new Request();
                parse(exchange.getRequestURI().getRawQuery(), request);
                parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), request);
                synchronized (this) {
                    body = route.handle(request).toString();
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"response\":\"error\",\"data\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parse(String form, Request request) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            List<String> values = request.fields.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                request.fields.put(name, values);
            }
            values.add(value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    // Helpers the routes share.

    /** The user row whose field has that value, or null. */
    public JSONObject user(String field, String value) throws JSONException {
        return find("users", field, value);
    }

    /** The first row of db[table] whose field has that value, or null. */
    public JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = db.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value != null && value.equals(row.optString(field, null))) {
                return row;
            }
        }
        return null;
    }

    /** The next free id of db[table], as a string. */
    public String nextId(String table) throws JSONException {
        JSONArray rows = db.getJSONArray(table);
        int max = 0;
        for (int i = 0; i < rows.length(); i++) {
            max = Math.max(max, rows.getJSONObject(i).optInt("id"));
        }
        return String.valueOf(max + 1);
    }

    public static JSONObject reply(String statusKey, String status, Object data) throws JSONException {
        return new JSONObject().put(statusKey, status).put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject success(Object data) throws JSONException {
        return reply("response", "success", data);
    }

    public static JSONObject error(String message) throws JSONException {
        return reply("response", "error", message);
    }
}
