package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's back end, which cannot be had here: the ~40 *.example host names the app
 * calls (AEM servlets /c/aem/..., /c/mobile/..., /c/web/..., the Etrieve and customer-manager REST
 * services) and Google's geocoding all stand for one server. This one answers on 127.0.0.1 by path,
 * whatever the host, keeps its state in memory and loads its seed data from data.json beside it.
 * The app reaches it through AppUrls.SERVICE_BASE_URL.
 *
 * A request is routed by the service name in the last path segment, without the "<prefix>." in
 * front and the ".json" behind it: ".../myaccservices/account.userAuthenticate.json" and
 * ".../app.userAuthenticate.json" both reach "userAuthenticate".
 */
public final class ServiceStandIn {

    /** One request as it reached the stand-in; tests read them back through {@link #calls()}. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String service;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The file parts of a multipart/form-data body, by part name (its text parts are in form). */
        public final Map<String, byte[]> files;

        Call(String method, String path, String service, Map<String, String> query, Map<String, String> form,
             Map<String, String> headers, byte[] body, Map<String, byte[]> files) {
            this.method = method;
            this.path = path;
            this.service = service;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
            this.files = files;
        }

        /** A field from the query string or the form body (form first). */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonNode json() {
            try {
                return MAPPER.readTree(body);
            } catch (IOException e) {
                return MAPPER.createObjectNode();
            }
        }
    }

    /** An answer: status code and body. */
    public static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, String body, String type) {
            this(status, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        /** A file's bytes, such as a stored picture. */
        public static Reply bytes(byte[] body, String type) {
            return new Reply(200, body, type);
        }

        public static Reply json(Object node) {
            try {
                return new Reply(200, MAPPER.writeValueAsString(node), "application/json");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        public static Reply status(int status) {
            return new Reply(status, "", "text/plain");
        }
    }

    public interface Handler {
        Reply handle(Call call, ServiceStandIn server);
    }

    static final ObjectMapper MAPPER = new ObjectMapper();
    private static final File DATA = new File("stubs/service/standin/data.json");

    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final ObjectNode data;

    private ServiceStandIn(HttpServer http, ObjectNode data) {
        this.http = http;
        this.data = data;
        Accounts.register(this);
        SignUp.register(this);
        Loyalty.register(this);
        Catalog.register(this);
        Dashboard.register(this);
        Settings.register(this);
        Branches.register(this);
        Geocoding.register(this);
        PhotoBook.register(this);
        Rentals.register(this);
        PurchaseOrders.register(this);
        Rental.register(this);
        Solutions.register(this);
        Checkout.register(this);
    }

    /** Starts the stand-in on 127.0.0.1 and a free port, with a fresh copy of the seed data. */
    public static ServiceStandIn start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ServiceStandIn server = new ServiceStandIn(http, (ObjectNode) MAPPER.readTree(DATA));
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The in-memory state: the seed data as loaded, changed by the requests since. */
    public ObjectNode data() {
        return data;
    }

    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The requests that reached one service, oldest first. */
    public List<Call> calls(String service) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls()) {
            if (call.service.equals(service)) {
                found.add(call);
            }
        }
        return found;
    }

    /** The newest request that reached one service. */
    public Call last(String service) {
        List<Call> found = calls(service);
        return found.get(found.size() - 1);
    }

    /** Routes a service name; a name that ends in "/" routes every path in that folder (files it serves). */
    void route(String service, Handler handler) {
        routes.put(service, handler);
    }

    /** The handler a service has so far, or null. */
    Handler handler(String service) {
        return routes.get(service);
    }

    static String serviceName(String path) {
        if (path.endsWith("/maps/api/geocode/json")) {
            return "geocode";
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (last.endsWith(".json")) {
            last = last.substring(0, last.length() - 5);
            int dot = last.indexOf('.');
            if (dot >= 0) {
                last = last.substring(dot + 1);
            }
        }
        return last;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = read(exchange);
            calls.add(call);
            Handler handler = routes.get(call.service);
            if (handler == null) {
                handler = routes.get(call.path.substring(0, call.path.lastIndexOf('/') + 1));
            }
            reply = handler == null ? Reply.status(404) : handler.handle(call, this);
        } catch (RuntimeException e) {
            reply = new Reply(500, String.valueOf(e), "text/plain");
        }
        byte[] bytes = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Call read(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = headers.getOrDefault("content-type", "");
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form = decode(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parts(body, type, form, files);
        }
        return new Call(exchange.getRequestMethod(), path, serviceName(path),
                decode(exchange.getRequestURI().getRawQuery()), form, headers, body, files);
    }

    /**
     * Reads a multipart/form-data body: each part's name from its Content-Disposition; a part with a
     * filename goes to files as bytes, any other to form as text.
     */
    static void parts(byte[] body, String type, Map<String, String> form, Map<String, byte[]> files) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!boundary.find()) {
            return;
        }
        // ISO-8859-1 maps each byte to one char and back, so file parts keep their bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            String head = headerEnd < 0 ? "" : part.substring(0, headerEnd);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name.group(1), bytes);
            } else {
                form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, String> decode(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
