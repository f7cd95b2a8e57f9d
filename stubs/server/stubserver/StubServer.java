// Backend stand-in (stubs/server): the app's backend cannot be had, so this small HTTP server on
// 127.0.0.1:80 answers the app in its own wire format from an in-memory store loaded from a seed
// file of made-up data. Every host the app names resolves here through stubs/hosts. This file holds
// the HTTP plumbing, the request parsing and the static entry points that tests and the start
// command use; Routes holds the endpoints, Store the data, Seed the loading.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wire format: POST (or GET, for the sync services) with the form fields d (JSON of the params),
 * t (token), b, or flat fields; the ?v=&p=&c= query that Utils.packageUrl adds is read like any
 * field and ignored. Routes dispatch on the path alone. Replies are {"m": code, "d": payload} with
 * m = 1 on success and the negative codes of ralroren/util/Utils otherwise (-40 unknown token).
 * Uploads are multipart; their files are served back by GET.
 */
public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 80;

    private static StubServer instance;

    private final Store store = new Store();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;

    /** One endpoint: returns the reply's "d", or throws Failure for a negative m. */
    interface Route {
        JsonElement handle(Request request, Store store);
    }

    /** A reply with m other than 1. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int m;

        Failure(int m) {
            super("m = " + m);
            this.m = m;
        }
    }

    private StubServer() {
        Routes.register(routes);
    }

    // ================================================================ entry points

    /** Starts the server once per JVM (loads the seed, binds 127.0.0.1:80); later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (instance != null) {
            return;
        }
        final StubServer server = new StubServer();
        final IOException[] error = new IOException[1];
        // Started from a daemon thread so that the server's own threads are daemons too and never
        // keep a finished test JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    server.start();
                } catch (IOException e) {
                    error[0] = e;
                }
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stub server: interrupted while starting", e);
        }
        if (error[0] != null) {
            throw new IllegalStateException("stub server: cannot listen on " + HOST + ":" + HTTP_PORT, error[0]);
        }
        instance = server;
    }

    /** Runs the stub server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("stub server: http://" + HOST + ":" + HTTP_PORT + ", push socket " + HOST + ":"
                + PushSocket.PORT + ", seed " + Seed.file().getAbsolutePath());
        synchronized (instance.store) {
            for (JsonObject doctor : instance.store.doctors.values()) {
                System.out.println("  " + Store.str(doctor, "passport") + " / " + Store.str(doctor, "password")
                        + "  " + Store.str(Store.info(doctor), "name") + " (did " + Store.str(doctor, "did")
                        + ", role " + Store.str(Store.fun(doctor), "role") + ")");
            }
        }
        new CountDownLatch(1).await();
    }

    private void start() throws IOException {
        File uploads = Files.createTempDirectory("stub-uploads").toFile();
        uploads.deleteOnExit();
        store.uploadDir = uploads;
        Seed.load(store);
        http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        http.createContext("/", this::handle);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, Tls.HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.context(uploads)));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        // the push socket on the app's SocketService.SOCKETPORT, beside the HTTP server
        store.socket = new PushSocket(store);
        store.socket.start(HOST, PushSocket.PORT);
    }

    static Store store() {
        ensureStarted();
        return instance.store;
    }

    // ================================================================ static API for tests
    // Plain JDK types only: tests run in Robolectric sandboxes, which load their own Gson.

    /** Reloads the seed: forgets every token, push mapping and upload, restores the seeded data. */
    public static void reset() {
        Store store = store();
        synchronized (store) {
            Seed.load(store);
        }
    }

    /**
     * Logs in as /doctor/reglogin/login does and returns the fresh token (for a saved login); a
     * wrong phone or password throws a RuntimeException with the message "m = -60" or "m = -61".
     */
    public static String login(String passport, String password) {
        Store store = store();
        synchronized (store) {
            return store.login(passport, password);
        }
    }

    public static boolean isTokenValid(String token) {
        return didOfToken(token) != null;
    }

    /** The did the token belongs to, or null when the server does not know the token. */
    public static String didOfToken(String token) {
        Store store = store();
        synchronized (store) {
            return store.didOf(token);
        }
    }

    /** Makes the server forget a token, as an expired login (the next request with it gets -40). */
    public static void revokeToken(String token) {
        Store store = store();
        synchronized (store) {
            store.forgetToken(token);
        }
    }

    /** The push deviceId registered for the token at /general/regmapping, or null. */
    public static String deviceIdOf(String token) {
        Store store = store();
        synchronized (store) {
            String[] mapping = store.mappings.get(token);
            return mapping == null ? null : mapping[1];
        }
    }

    /** Every push deviceId registered for the doctor, whatever token it came with. */
    public static List<String> deviceIdsOf(String did) {
        Store store = store();
        synchronized (store) {
            List<String> result = new ArrayList<>();
            for (String[] mapping : store.mappings.values()) {
                if (Store.eq(did, mapping[0])) {
                    result.add(mapping[1]);
                }
            }
            return result;
        }
    }

    /** The doctor's DoctorUserInfo as the server holds it (field -> value), or null. */
    public static Map<String, String> doctorInfo(String did) {
        return doctorPart(did, "info");
    }

    /** The doctor's DoctorFunInfo as the server holds it (field -> value), or null. */
    public static Map<String, String> doctorFunInfo(String did) {
        return doctorPart(did, "fun");
    }

    /** The did of the doctor with that phone (passport), or null. */
    public static String didOfPassport(String passport) {
        Store store = store();
        synchronized (store) {
            JsonObject doctor = store.doctorByPassport(passport);
            return doctor == null ? null : Store.str(doctor, "did");
        }
    }

    private static Map<String, String> doctorPart(String did, String part) {
        Store store = store();
        synchronized (store) {
            JsonObject doctor = store.doctors.get(did);
            if (doctor == null) {
                return null;
            }
            Map<String, String> result = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : doctor.getAsJsonObject(part).entrySet()) {
                result.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
            return result;
        }
    }

    // ================================================================ patient side
    // The other party of the app (patients) acts through plain static calls here that change the
    // store the way the patient app's requests would (post an inquiry, pay an order, send an IM
    // message); later issues add them, each taking the store's lock like the methods above.

    // ================================================================ HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            Request request = Request.read(exchange);
            Route route = routes.get(request.path);
            if (route == null && request.path.startsWith("/info/")) {
                route = routes.get("/info/"); // the picture info (Center), any picture's path after /info
            }
            if (route != null) {
                JsonObject reply = new JsonObject();
                synchronized (store) {
                    try {
                        Versions.admit(request, store);
                        JsonElement d = route.handle(request, store);
                        reply.addProperty("m", 1);
                        reply.add("d", d == null ? new JsonObject() : d);
                    } catch (Failure f) {
                        reply.addProperty("m", f.m);
                        reply.add("d", new JsonObject());
                    }
                }
                body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            } else {
                File file = null;
                if ("GET".equals(request.method)) {
                    synchronized (store) {
                        file = Routes.servedFile(request, store);
                    }
                }
                if (file != null) {
                    body = Files.readAllBytes(file.toPath());
                    String probed = Files.probeContentType(file.toPath());
                    type = probed != null ? probed : "application/octet-stream";
                } else {
                    System.err.println("stub server: no route for " + request.method + " " + request.path);
                    status = 404;
                    body = "{\"m\":404,\"d\":{}}".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            System.err.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " failed");
            e.printStackTrace();
            status = 500;
            body = "{\"m\":-1,\"d\":{}}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One parsed request: its fields come from the query string and the form or multipart body. */
    static final class Request {
        final String method;
        final String path;
        final String host;
        final String remoteAddress;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Upload> uploads = new LinkedHashMap<>();
        private JsonObject d;

        private Request(HttpExchange exchange) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h != null ? h : HOST;
            remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request(exchange);
            request.parseUrlEncoded(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                request.parseMultipart(body, boundary(contentType));
            } else if (body.length > 0) {
                request.parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
            return request;
        }

        /** A form or query field, or null. */
        String field(String name) {
            return fields.get(name);
        }

        /** The params packed as JSON in the field d; empty when there is none, -9 when it is no JSON. */
        JsonObject d() {
            if (d == null) {
                String raw = field("d");
                if (raw == null || raw.trim().isEmpty()) {
                    d = new JsonObject();
                } else {
                    try {
                        d = JsonParser.parseString(raw).getAsJsonObject();
                    } catch (RuntimeException e) {
                        throw new Failure(-9);
                    }
                }
            }
            return d;
        }

        /** A param from d, else the flat field of that name; null when neither is there. */
        String param(String name) {
            JsonElement e = d().get(name);
            if (e != null && !e.isJsonNull()) {
                return e.getAsString();
            }
            return field(name);
        }

        /** The token: field t, else the token param (d or flat). */
        String token() {
            String t = field("t");
            if (t == null || t.isEmpty()) {
                t = param("token");
            }
            return t;
        }

        private void parseUrlEncoded(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                fields.put(name, value);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentStart = headerEnd + 4;
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = headerParam(headers, "name");
                String fileName = headerParam(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        uploads.put(name, new Upload(fileName, content));
                    } else {
                        fields.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String headerParam(String headers, String param) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) {
                    continue;
                }
                for (String part : line.split(";")) {
                    String p = part.trim();
                    if (p.startsWith(param + "=")) {
                        String value = p.substring(param.length() + 1);
                        if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                            value = value.substring(1, value.length() - 1);
                        }
                        return value;
                    }
                }
            }
            return null;
        }

        private static String boundary(String contentType) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.startsWith("boundary=")) {
                    String b = p.substring("boundary=".length());
                    return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
                }
            }
            return "";
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
