// A stand-in for the app's REST server: HTTP plumbing, media files and the start-up entry point.
package teltero.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerStandIn {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    // Kept in system properties (strings only), so every class loader of the JVM, Robolectric's too, sees them.
    private static final String STARTED = "teltero.server.started", OTP = "teltero.server.otp.", OUTAGE = "teltero.server.outage";
    private static ServerStandIn instance;

    private final int port;
    private final Api api;

    private ServerStandIn(int port, Api api) {
        this.port = port;
        this.api = api;
    }

    /** Starts the server once per JVM on 127.0.0.1 and the port of the system property app.server. */
    public static synchronized ServerStandIn start() {
        if (instance != null) return instance;
        int port = configuredPort();
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                // started by the same class under another class loader: that one serves
                return instance = new ServerStandIn(port, null);
            }
            try {
                Api api = new Api(new Store());
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                ServerStandIn s = new ServerStandIn(port, api);
                http.createContext("/", s::serve);
                http.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "server-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                http.start();
                System.setProperty(STARTED, String.valueOf(port));
                return instance = s;
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
            }
        }
    }

    public static void main(String[] args) {
        System.out.println("Listening on http://127.0.0.1:" + start().port() + "/");
    }

    /** The last OTP sent to this mobile number or mailed to this email, or null. */
    public static String lastOtp(String mobile) {
        String m = Store.mobile(mobile);
        return System.getProperty(OTP + (m == null ? mobile : m));
    }

    /** The SMS gateway or the mail service (via "SMS" or "Mail"): a line on stdout, and the code kept for lastOtp. */
    static void sendOtp(String via, String to, String otp) {
        System.setProperty(OTP + to, otp);
        System.out.println(via + " to " + to + ": " + otp);
    }

    /**
     * The network on the way to the server fails (a status other than 0) or works again (0): until
     * then every api/ request gets that status and a proxy's HTML page instead of the server's reply.
     */
    public static void outage(int status) {
        if (status == 0) System.clearProperty(OUTAGE); else System.setProperty(OUTAGE, String.valueOf(status));
    }

    public int port() {
        return port;
    }

    static int configuredPort() {
        URI uri = URI.create(System.getProperty("app.server", "http://127.0.0.1:8080/"));
        return uri.getPort() > 0 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (!r.path.startsWith("api/")) {
                sendFile(ex, r.path);
                return;
            }
            if (System.getProperty(OUTAGE) != null) {
                send(ex, Integer.parseInt(System.getProperty(OUTAGE)), "text/html; charset=utf-8", "<html>Service unavailable</html>".getBytes(UTF_8));
                return;
            }
            int code = 200;
            JsonElement body;
            try {
                synchronized (api) {
                    body = api.handle(r);
                }
            } catch (Halt h) {
                code = h.code;
                body = h.body;
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Store.obj("message", "Server error: " + e)).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** GET of a stored media path: uploads first, then the seeded files; one byte range for the players. */
    private void sendFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (api) {
            data = api.db.files.get(path);
        }
        if (data == null && path.startsWith("uploads/") && !path.contains("..")) {
            try (InputStream in = ServerStandIn.class.getResourceAsStream("/teltero/server/" + path)) {
                if (in != null) data = in.readAllBytes();
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(UTF_8));
            return;
        }
        // recorded question audio is 3GPP/AMR in a file named *.mp3
        String head = new String(data, 0, Math.min(10, data.length), ISO_8859_1), type;
        if (head.startsWith("#!AMR") || head.startsWith("ftyp3g", 4)) type = path.endsWith(".mp3") ? "audio/3gpp" : "video/3gpp";
        else type = Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(path), "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && Long.parseLong(m.group(1)) < data.length) {
            int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(data.length - 1, Long.parseLong(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, Math.max(from, to + 1)));
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** An answer other than 200: thrown by a route, written by serve. */
    static final class Halt extends RuntimeException {
        final int code;
        final JsonElement body;

        Halt(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    /** An uploaded file part. */
    static final class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** One request: method, path without slashes at the ends, query, headers, JSON body or multipart form. */
    static final class Req {
        final String method, path;
        final HttpExchange ex;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        JsonObject json = new JsonObject();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            URI uri = ex.getRequestURI(); // "//a/b" parses as authority "a", path "/b"
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
            String p = URLDecoder.decode(raw, UTF_8);
            path = p.replaceAll("/+", "/").replaceAll("^/|/$", "");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase().startsWith("multipart/") && b.find()) {
                multipart(body, b.group(1));
            } else if (body.length > 0) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                    if (e.isJsonObject()) json = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: an empty body for the routes
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, UTF_8);
        }

        /** Splits a multipart body: file parts (with a filename) into files, the others into form. */
        private void multipart(byte[] body, String boundary) {
            String all = new String(body, ISO_8859_1), delim = "--" + boundary; // one char per byte
            for (int pos = all.indexOf(delim), next; pos >= 0 && !all.startsWith("--", pos + delim.length()); pos = next) {
                int start = pos + delim.length() + 2, headEnd = all.indexOf("\r\n\r\n", start);
                next = all.indexOf(delim, start);
                if (next < 0 || headEnd < 0 || headEnd > next) break;
                String head = all.substring(start, headEnd);
                byte[] content = all.substring(headEnd + 4, Math.max(headEnd + 4, next - 2)).getBytes(ISO_8859_1);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (!file.find()) form.put(name.group(1), new String(content, UTF_8));
                else if (content.length > 0) files.put(name.group(1), new Upload(new String(file.group(1).getBytes(ISO_8859_1), UTF_8), content));
            }
        }
    }
}
