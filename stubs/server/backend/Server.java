// Stands in for the app's backend: a replacement server for local runs and tests, on the JDK's
// HttpServer, answering every request of the app from the data it holds (data.json).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The server: {@link #start()} starts it once per JVM at the address of the app's setting
 * {@code secureDomain} (src/main/assets/global.properties); {@link #reset()} reloads the data and
 * forgets every session, so tests do not see each other's changes.
 */
public class Server {

    static final String SETTINGS = "src/main/assets/global.properties";

    /** Where the running server's controls are kept for every class loader of the JVM. */
    static final String REGISTRY = "backend.Server";

    private static Server instance;

    private final HttpServer http;
    private final Map<String, Object> controls;
    private final String base;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    Data data;

    interface Handler {
        void handle(Req req) throws IOException;
    }

    /** What the server remembers of one JSESSIONID. */
    static class Session {
        final String id;
        String accountId;
        /** The remember-me token set by this session's login. */
        String ssuid;
        /** Reservations found by a look-up in this session, which it may then cancel. */
        final Set<String> reservations = new HashSet<>();
        /** The reservation of the first cancel step, waiting for the second. */
        String pendingCancel;

        Session(String id) {
            this.id = id;
        }
    }

    private Server(URI address) throws IOException {
        base = address.getScheme() + "://" + address.getHost() + ":" + address.getPort();
        data = Data.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        Accounts.register(this);
        Reservations.register(this);
        Hotels.register(this);
        Site.register(this);
        WebPages.register(this);
        Runnable reset = () -> {
            synchronized (this) {
                data = Data.load();
                sessions.clear();
            }
        };
        Runnable expire = () -> {
            synchronized (this) {
                sessions.clear();
            }
        };
        controls = Map.of("url", base, "reset", reset, "expire", expire);
    }

    /** A handle on the server that another class loader of this JVM started (Robolectric loads
     * test classes in its own loaders): it controls that server through JDK types only. */
    private Server(Map<String, Object> controls) {
        this.controls = controls;
        base = (String) controls.get("url");
        http = null;
    }

    /** Starts the server once per JVM; later calls return the running one. */
    @SuppressWarnings("unchecked")
    public static synchronized Server start() {
        if (instance == null) {
            synchronized (System.getProperties()) {
                Object running = System.getProperties().get(REGISTRY);
                if (running != null) {
                    instance = new Server((Map<String, Object>) running);
                } else {
                    try {
                        instance = new Server(address());
                    } catch (IOException e) {
                        throw new IllegalStateException("Cannot start the backend stand-in", e);
                    }
                    // Started from a daemon thread, so that its dispatcher thread is a daemon
                    // too and does not keep a test JVM alive.
                    Thread starter = new Thread(instance.http::start);
                    starter.setDaemon(true);
                    starter.start();
                    try {
                        starter.join();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    System.getProperties().put(REGISTRY, instance.controls);
                }
            }
        }
        return instance;
    }

    /** Reloads the data files and ends every session. */
    public static synchronized void reset() {
        ((Runnable) start().controls.get("reset")).run();
    }

    /** Ends every session (as a server-side timeout would) but keeps the remember-me tokens. */
    public static synchronized void expireSessions() {
        ((Runnable) start().controls.get("expire")).run();
    }

    /** The server's base URL, e.g. http://127.0.0.1:8380 */
    public String baseUrl() {
        return base;
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        Server s = start();
        System.out.println("Backend stand-in listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    /** The server address named by the app's setting secureDomain. */
    static URI address() throws IOException {
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(SETTINGS))) {
            p.load(in);
        }
        return URI.create(p.getProperty("secureDomain").trim());
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** An absolute URL on this server for a path of the data. */
    String url(String path) {
        return path == null || path.isEmpty() ? "" : base + path;
    }

    String newToken(String prefix) {
        return prefix + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/images/")) {
                h = routes.get("/images/");
            }
            if (h == null) {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Req req;
            synchronized (this) {
                req = new Req(this, ex);
                h.handle(req);
            }
            req.flush();
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** One request: its parameters, cookies and session, and the reply being built. */
    static class Req {
        final Server server;
        final Data data;
        final HttpExchange ex;
        final Map<String, String> query;
        final Map<String, String> form;
        final Map<String, String> cookies = new HashMap<>();
        final Session session;
        private int status = 200;
        private String type = "text/plain";
        private byte[] body = new byte[0];

        Req(Server server, HttpExchange ex) throws IOException {
            this.server = server;
            this.data = server.data;
            this.ex = ex;
            query = decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            // The app's form posts encode their values in ISO-8859-1; the forms of the web pages
            // (UTF-8 pages) in UTF-8.
            Charset charset = ex.getRequestURI().getPath().startsWith("/mweb/") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
            byte[] raw = ex.getRequestBody().readAllBytes();
            form = decode(new String(raw, StandardCharsets.ISO_8859_1), charset);
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            Session s = server.sessions.get(cookies.get("JSESSIONID"));
            if (s == null) {
                s = new Session(server.newToken(""));
                server.sessions.put(s.id, s);
                setCookie("JSESSIONID", s.id);
            }
            session = s;
        }

        private static Map<String, String> decode(String s, Charset charset) {
            Map<String, String> map = new LinkedHashMap<>();
            if (s == null || s.isEmpty()) {
                return map;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                // A pair without '=' is a null value on the client side; it counts as empty.
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.putIfAbsent(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
            }
            return map;
        }

        /** A parameter of the body or else of the query string, "" when absent. */
        String p(String name) {
            String v = form.get(name);
            if (v == null) v = query.get(name);
            return v == null ? "" : v.trim();
        }

        /** The signed-in account: the session's, or else the one the remember-me cookies name. */
        Data.Account account() {
            if (session.accountId != null) {
                return data.accountById(session.accountId);
            }
            Data.Account a = remembered();
            if (a != null) {
                session.accountId = a.id;
                session.ssuid = cookies.get("ssuid");
            }
            return a;
        }

        Data.Account remembered() {
            String token = cookies.get("ssuid");
            if (token == null || !"true".equals(cookies.get("rememberMe"))) {
                return null;
            }
            return data.accountByToken(token);
        }

        void setCookie(String name, String value) {
            ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
        }

        /** An XML reply. No charset in the header: the client decodes by the XML declaration. */
        void xml(Object doc) {
            reply(200, "text/xml", doc.toString());
        }

        void json(int status, String json) {
            reply(status, "application/json; charset=UTF-8", json);
        }

        void html(String page) {
            reply(200, "text/html; charset=UTF-8", page);
        }

        /** Sends the browser on to a path of this server; 303, so it follows with a GET. */
        void redirect(String path) {
            ex.getResponseHeaders().set("Location", path);
            reply(303, "text/plain", new byte[0]);
        }

        void reply(int status, String type, String text) {
            reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        void reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.body = bytes;
        }

        void flush() throws IOException {
            send(ex, status, type, body);
        }
    }
}
