// Stands in for the app's backend, which can't be had: a small HTTP server (JDK HttpServer and
// Gson) answering the paths of ApiService and UrlUtil, the weather service and the object store.
package com.mivanor.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /name with a JSON body and header "token" answers {"code","msg","data"} (HTTP 200 whatever
 * the code); POST /uploadFile takes multipart part "file"; GET /weather answers the weather
 * service's shape; PUT and GET /bucket/key keep and return objects; GET /files/.. returns uploads.
 */
public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("/([A-Za-z]+)");
    private static volatile boolean log;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final State state;
    private final Handlers handlers;

    private BackendServer(int port, String seedFile) throws IOException {
        state = new State(seedFile);
        handlers = new Handlers(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the state of the seed file. */
    public static BackendServer start(int port, String seedFile) throws IOException {
        return new BackendServer(port, seedFile);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: port [seed file], default seed stubs/server/seed.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server/seed.json";
        log = true;
        BackendServer server = start(port, seed);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.port() + "/ (seed " + seed + ")");
    }

    static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Matcher name = NAME.matcher(path);
            if ("GET".equals(method) && "/weather".equals(path)) {
                JsonObject reply;
                synchronized (state) {
                    reply = handlers.weather(query(ex.getRequestURI().getRawQuery()));
                }
                status = send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && name.matches()) {
                status = api(ex, name.group(1), body, base);
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (state) {
                    bytes = state.files.get(path);
                }
                status = bytes == null ? sendJson(ex, 404, envelope(Handlers.NOT_FOUND, "文件不存在", null))
                        : send(ex, 200, contentType(path), bytes);
            } else if (path.lastIndexOf('/') > 0 && ("PUT".equals(method) || "GET".equals(method))) {
                status = object(ex, method, path.substring(1), body);
            } else {
                status = sendJson(ex, 404, envelope(Handlers.NOT_FOUND, "未知接口: " + method + " " + path, null));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            status = sendJson(ex, 500, envelope(Handlers.SERVER_ERROR, "服务器错误: " + e, null));
        }
        if (log) System.out.println(method + " " + path + " -> " + status);
    }

    /** POST /name: the reply envelope with HTTP 200, or HTTP 404 for an unknown name. */
    private int api(HttpExchange ex, String name, byte[] body, String base) throws IOException {
        if (!"uploadFile".equals(name) && !Handlers.known(name)) {
            return sendJson(ex, 404, envelope(Handlers.NOT_FOUND, "未知接口: /" + name, null));
        }
        JsonObject reply;
        try {
            synchronized (state) {
                if ("uploadFile".equals(name)) {
                    reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body, base);
                } else {
                    reply = handlers.call(name, ex.getRequestHeaders().getFirst("token"), json(body), base);
                }
            }
        } catch (Handlers.Fail f) {
            reply = envelope(f.code, f.getMessage(), null);
        }
        if (log && reply.get("code").getAsInt() != Handlers.OK) {
            System.out.println("  " + name + ": " + reply.get("code") + " " + reply.get("msg").getAsString());
        }
        return sendJson(ex, 200, reply);
    }

    /** The body as a JSON object; an empty body is {}. */
    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonSyntaxException ignored) {
        }
        throw new Handlers.Fail(Handlers.BAD_REQUEST, "请求格式错误");
    }

    /** Keeps every multipart part "file" under /files/; data {"url": the URLs, comma-separated}. */
    private JsonObject upload(String contentType, byte[] body, String base) {
        Matcher m = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (m == null || !m.find()) throw new Handlers.Fail(Handlers.BAD_REQUEST, "需要 multipart/form-data");
        StringBuilder urls = new StringBuilder();
        for (Object[] part : parts(body, m.group(1))) {
            if (!"file".equals(part[0])) continue;
            String file = part[1] == null ? "file" : ((String) part[1]).replaceAll(".*[/\\\\]", "")
                    .replaceAll("[^A-Za-z0-9._-]", "_");
            String path = "/files/" + state.newId() + "/" + (file.isEmpty() ? "file" : file);
            state.files.put(path, (byte[]) part[2]);
            urls.append(urls.length() > 0 ? "," : "").append(base).append(path);
        }
        if (urls.length() == 0) throw new Handlers.Fail(Handlers.BAD_REQUEST, "缺少文件: file");
        JsonObject data = new JsonObject();
        data.addProperty("url", urls.toString());
        return envelope(Handlers.OK, "上传成功", data);
    }

    /** Multipart parts as {name, filename, bytes}. */
    private static List<Object[]> parts(byte[] body, String boundary) {
        List<Object[]> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            parts.add(new Object[]{param(headers, "name"), param(headers, "filename"),
                    Arrays.copyOfRange(body, headerEnd + 4, next - 2)});
            pos = next;
        }
        return parts;
    }

    private static String param(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    /** Object store with path-style addresses: PUT keeps the bytes (ETag = MD5), GET returns them. */
    private int object(HttpExchange ex, String method, String bucketKey, byte[] body) throws IOException {
        byte[] bytes;
        synchronized (state) {
            // Only the body is kept: the Content-Type and any metadata headers sent with the PUT
            // are dropped, and no signature or authorization header is checked, so every PUT and
            // GET succeeds whatever credentials it carries. An S3-style object store, by contrast,
            // stores the Content-Type given at upload as part of the object.
            if ("PUT".equals(method)) state.objects.put(bucketKey, body);
            bytes = state.objects.get(bucketKey);
        }
        if (bytes == null) {
            return send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message></Error>").getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
        if ("PUT".equals(method)) return send(ex, 200, null, new byte[0]);
        // The type is guessed here from the key's file extension, falling back to
        // application/octet-stream, rather than returned as stored at upload the way an S3-style
        // object store does. An object put as image/png under a key without an extension therefore
        // comes back as application/octet-stream.
        return send(ex, 200, contentType(bucketKey), bytes);
    }

    private static int sendJson(HttpExchange ex, int status, JsonObject reply) throws IOException {
        return send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    private static String contentType(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
