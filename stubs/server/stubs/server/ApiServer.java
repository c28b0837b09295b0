/*
 * Stand-in for the app's API server (not the real backend), on http://127.0.0.1:8089:
 * /api/<endpoint> (WebServices.URL), /chat/<endpoint> (the chat service's HTTP calls,
 * WebServices.URL_WORKCHAT_API), /ip (URL_GET_IP) and /blob/<path> (the Azure-style blob
 * uploads the SAS addresses point at, served back by GET). Answers come from the in-memory Store.
 * Tests call start(), reset() and stop(); main() starts it and the chat stand-in (ChatServer) for the
 * start command.
 */
package stubs.server;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubs.server.Store.Blob;
import stubs.server.Store.User;

public class ApiServer {
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";
    public static final Store store = new Store();

    /** One endpoint: returns the Data of the reply (or a Raw body), or throws Fail. */
    interface Endpoint {
        Object call(Req r) throws Exception;
    }

    /** An error reply: ErrorCode and ErrorMessage; code 0 is a success whose ErrorMessage is a notice for the user. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply body sent as it is, without the envelope. */
    static class Raw {
        final int status;
        final String body;

        Raw(int status, Object body) {
            this.status = status;
            this.body = body.toString();
        }
    }

    /** The parsed request: form or query params, the signed-in user, headers, an uploaded file. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final HttpExchange ex;
        User user;
        byte[] file;

        Req(HttpExchange ex) {
            this.ex = ex;
        }

        User me() {
            if (user == null) {
                throw new Fail(401, "Please sign in again.");
            }
            return user;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        long l(String k) {
            return s(k).isEmpty() ? 0 : Long.parseLong(s(k));
        }

        int i(String k) {
            return (int) l(k);
        }

        boolean b(String k) {
            return Boolean.parseBoolean(s(k));
        }

        String header(String k) {
            String v = ex.getRequestHeaders().getFirst(k);
            return v == null ? "" : v;
        }
    }

    static final Map<String, Endpoint> api = new HashMap<>(), chat = new HashMap<>();
    /** Blocks put but not yet committed: "<blob path> <block id>" -> bytes. */
    private static final Map<String, byte[]> blocks = new HashMap<>();
    private static HttpServer server;

    static {
        AccountApi.register(api, chat);
        TeamApi.register(api);
        TaskApi.register(api);
        InboxApi.register(api);
    }

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void reset() {
        store.clear();
    }

    public static void main(String[] args) throws Exception {
        start();
        ChatServer.start();
        System.out.println("API stand-in listening on " + BASE + ", chat stand-in on port " + ChatServer.PORT);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/blob/")) {
                blob(ex, path.substring(6));
            } else if (path.equals("/ip")) {
                send(ex, 200, "application/json", Views.o("query", ex.getRemoteAddress().getAddress().getHostAddress()) + "\n");
            } else if (path.startsWith("/api/")) {
                call(ex, api.get(path.substring(5)), false);
            } else if (path.startsWith("/chat/")) {
                call(ex, chat.get(path.substring(6)), true);
            } else {
                send(ex, 404, "text/plain", "Not found\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "Server error: " + e + "\n");
        }
    }

    private static void call(HttpExchange ex, Endpoint ep, boolean chatService) throws Exception {
        Req r = new Req(ex);
        parse(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String auth = r.header("Authorization");
        int status = 200;
        Object data;
        int code = 0;
        String message = null;
        synchronized (store) {
            r.user = store.userByToken(auth.substring(auth.indexOf(' ') + 1));
            try {
                if (ep == null) {
                    throw new Fail(404, "Unknown service.");
                }
                data = ep.call(r);
            } catch (Fail f) {
                data = null;
                code = f.code;
                message = f.getMessage();
                status = code == 401 ? 401 : 200;
            }
        }
        if (data instanceof Raw) {
            send(ex, ((Raw) data).status, "application/json", String.valueOf(((Raw) data).body));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty(chatService ? "errorCode" : "ErrorCode", code);
        reply.add(chatService ? "error" : "ErrorMessage", message == null ? JsonNull.INSTANCE : Views.GSON.toJsonTree(message));
        reply.add(chatService ? "data" : "Data", data == null ? JsonNull.INSTANCE : Views.GSON.toJsonTree(data));
        send(ex, status, "application/json; charset=utf-8", Views.GSON.toJson(reply) + "\n");
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts become params; a part with a filename becomes r.file. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (head.contains("filename=")) {
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else if (name.find()) {
                r.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The public address of a blob path, e.g. "avatar/me.jpg". */
    static String blobLink(String path) {
        return URI.create(BASE).resolve(encodePath("blob/" + path)).toString();
    }

    /** The upload address (SAS) of a blob path: the public address with a signature. */
    static String blobSas(String path) {
        // Azure signs a SAS with an HMAC of its fields under the account key; here sig is only a
        // hash of the path, and blob() checks no other field of the query.
        return blobLink(path) + "?sv=2017-04-17&sr=b&sp=cw&sig=" + signature(path);
    }

    private static String signature(String path) {
        return Integer.toHexString(("stand-in:" + path).hashCode());
    }

    private static String encodePath(String path) {
        try {
            return new URI(null, null, path, null).getRawPath();
        } catch (Exception e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    /**
     * The part of the Azure Blob REST API the app's storage SDK uses: PUT a block blob (whole, or
     * as ?comp=block parts and a ?comp=blocklist), PUT ?comp=properties for its content type; GET
     * serves it back.
     */
    private static void blob(HttpExchange ex, String path) throws IOException {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        Blob b;
        synchronized (store) {
            b = store.blobs.get(path);
            if (ex.getRequestMethod().equals("PUT")) {
                // Only sig is checked here; Azure's Put Blob also refuses a request without an
                // x-ms-blob-type header, which this stub never reads.
                if (!query.contains("sig=" + signature(path))) {
                    send(ex, 403, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>AuthenticationFailed</Code></Error>\n");
                    return;
                }
                byte[] bytes = ex.getRequestBody().readAllBytes();
                Map<String, String> q = new HashMap<>();
                parse(query, q);
                if ("block".equals(q.get("comp"))) {
                    blocks.put(path + " " + q.get("blockid"), bytes);
                    ex.sendResponseHeaders(201, -1);
                    ex.close();
                    return;
                }
                if ("blocklist".equals(q.get("comp"))) {
                    // Every id is looked up among this stub's staged blocks and consumed. Azure
                    // also accepts Committed ids that name blocks of the current blob, and it
                    // answers 400 InvalidBlockList for an unknown id. Here an unknown id gives a
                    // null write, and handle() then sends its 500 reply.
                    bytes = committed(path, bytes);
                }
                boolean properties = query.contains("comp=properties");
                if (properties && b == null) {
                    send(ex, 404, "application/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>BlobNotFound</Code></Error>\n");
                    return;
                }
                if (!properties) {
                    b = new Blob();
                    b.Bytes = bytes;
                    store.blobs.put(path, b);
                }
                // A properties PUT without this header keeps the old content type here; Azure's
                // Set Blob Properties clears it.
                String type = ex.getRequestHeaders().getFirst("x-ms-blob-content-type");
                if (type != null) {
                    b.ContentType = type;
                }
                ex.getResponseHeaders().add("ETag", "\"0x" + Integer.toHexString(System.identityHashCode(b)) + "\"");
                ex.getResponseHeaders().add("Last-Modified", http.format(new Date()));
                ex.sendResponseHeaders(properties ? 200 : 201, -1);
                ex.close();
                return;
            }
        }
        if (b == null) {
            // Azure answers a missing blob with an XML BlobNotFound error; this reply is plain
            // text.
            send(ex, 404, "text/plain", "Not found\n");
        } else {
            ex.getResponseHeaders().add("Content-Type", b.ContentType == null ? "application/octet-stream" : b.ContentType);
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : b.Bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(head ? new byte[0] : b.Bytes);
            }
        }
    }

    /** The staged blocks a block list names, joined in its order. */
    private static byte[] committed(String path, byte[] list) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("<(?:Latest|Uncommitted|Committed)>([^<]*)<")
                .matcher(new String(list, StandardCharsets.UTF_8));
        while (id.find()) {
            all.writeBytes(blocks.remove(path + " " + id.group(1)));
        }
        return all.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
