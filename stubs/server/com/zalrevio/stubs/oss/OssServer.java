// Stand-in for the Aliyun OSS object-storage server: takes the SDK's put-object requests (path style,
// as the SDK sends them to an IP endpoint), stores each object in memory and serves it back by GET.
package com.zalrevio.stubs.oss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An OSS endpoint on 127.0.0.1: PUT /bucket/key stores (the request must be signed with keyId),
 * GET /bucket/key returns the bytes.
 */
public class OssServer {

    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final String keyId;
    private HttpServer server;

    public OssServer(String keyId) {
        this.keyId = keyId;
    }

    /** Starts on an ephemeral port and returns the endpoint, e.g. http://127.0.0.1:12345 */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try (InputStream in = ex.getRequestBody()) {
            if ("PUT".equals(ex.getRequestMethod())) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.contains(keyId)) {
                    reply(ex, 403, "<Error><Code>InvalidAccessKeyId</Code></Error>".getBytes());
                    return;
                }
                byte[] data = in.readAllBytes();
                objects.put(path, data);
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(data)) md5.append(String.format("%02X", b));
                ex.getResponseHeaders().add("ETag", "\"" + md5 + "\"");
                ex.getResponseHeaders().add("x-oss-request-id", String.valueOf(System.nanoTime()));
                reply(ex, 200, new byte[0]);
            } else if ("GET".equals(ex.getRequestMethod()) && objects.containsKey(path)) {
                reply(ex, 200, objects.get(path));
            } else {
                reply(ex, 404, "<Error><Code>NoSuchKey</Code></Error>".getBytes());
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes());
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
