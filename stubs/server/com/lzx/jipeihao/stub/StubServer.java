/*
 * Stand-in for the app's servers (www.server.example on ports 80, 8081, 8082, 8090 and 8100, and
 * the image host www.shop.example), which are not available here. One HTTP server on 127.0.0.1
 * answers the requests in absolute form that the app sends through its proxy setting
 * (http.proxyHost/http.proxyPort). State lives in memory (Store), seeded from stubs/server/seed;
 * every answer is computed from that state and the request.
 */
package com.lzx.jipeihao.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    /** Answers one endpoint: a JSONObject, JSONArray or String is sent as text. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new HashMap<>();

        Request(String host, String path) {
            this.host = host;
            this.path = path;
        }

        /** The parameter, or "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        /** A parameter that carries JSON text (key, json, paramJson). */
        public JSONObject json(String name) throws JSONException {
            return new JSONObject(param(name));
        }
    }

    public final Store store = new Store();
    /** Every URL the app asked for, its query included. */
    public final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;

    public StubServer() {
        HomeApi.register(this);
        CatalogueApi.register(this);
        AccountApi.register(this);
        CartOrderApi.register(this);
        OrderApi.register(this);
        PlatterApi.register(this);
        PayApi.register(this);
        GoodsApi.register(this);
    }

    /** Registers a handler for a URL as the app writes it, e.g. http://www.server.example:8090/DZLbdapp/x.do */
    public void on(String url, Handler handler) {
        URI uri = URI.create(url);
        handlers.put(key(uri.getHost(), uri.getPort(), uri.getPath()), handler);
    }

    private static String key(String host, int port, String path) {
        return host + ":" + (port == -1 ? 80 : port) + path;
    }

    /** Starts on a free port of 127.0.0.1 and points the app at it (http.proxyHost/http.proxyPort). */
    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json;charset=utf-8";
        int status = 200;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            int port = uri.getPort();
            if (host == null) {
                String[] hostHeader = exchange.getRequestHeaders().getFirst("Host").split(":");
                host = hostHeader[0];
                port = hostHeader.length > 1 ? Integer.parseInt(hostHeader[1]) : 80;
            }
            urls.add(uri.toString());
            Request request = new Request(host, uri.getPath());
            parse(uri.getRawQuery(), request.params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
            Handler handler = handlers.get(key(host, port, uri.getPath()));
            if (handler != null) {
                Object answer;
                synchronized (store) {
                    answer = handler.handle(request);
                }
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            } else if (uri.getPath().matches("(?i).*\\.(png|jpe?g|gif|webp)$")) {
                body = png(uri.getPath());
                type = "image/png";
            } else {
                status = 404;
                body = ("no such endpoint: " + uri).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty())
            return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A small plain PNG, its colour taken from the path, for every image the app asks for. */
    static byte[] png(String path) throws IOException {
        int size = 16, rgb = path.hashCode() | 0x404040;
        byte[] raw = new byte[size * (size * 3 + 1)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int i = y * (size * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] packed = new byte[raw.length + 64];
        int packedLength = deflater.deflate(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0}, 13);
        chunk(out, "IDAT", packed, packedLength);
        chunk(out, "IEND", new byte[0], 0);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int length) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
        out.write(typeBytes);
        out.write(data, 0, length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data, 0, length);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** returnCode 0: success. */
    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("returnCode", 0);
    }

    /** returnCode 1 with the message the app shows. */
    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("returnCode", 1).put("message", message);
    }

    public static JSONArray array(Iterable<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows)
            array.put(row);
        return array;
    }
}
