// Stand-in for the feedback server: takes the form's multipart POST to /api/feedback/store?access_token=...,
// keeps every field and file it got, and answers {"success":1} as the app expects.
package com.zalrevio.stubs.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.MultipartReader;
import okio.Okio;

/**
 * A feedback endpoint on 127.0.0.1. A submission needs an access_token and a multipart body with
 * module_name and content; otherwise the reply is {"success":0}.
 */
public class FeedbackServer {

    /** One received form: text fields and uploaded files (field name to file bytes), in order. */
    public static class Submission {
        public String accessToken;
        public final Map<String, List<String>> fields = new LinkedHashMap<>();
        public final Map<String, List<byte[]>> files = new LinkedHashMap<>();
    }

    public final List<Submission> submissions = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Starts on the given port (0: an ephemeral one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/feedback/store", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Submission submission = new Submission();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) {
                submission.accessToken = pair.substring("access_token=".length());
            }
        }
        boolean accepted = false;
        try (InputStream in = ex.getRequestBody()) {
            if ("POST".equals(ex.getRequestMethod()) && contentType != null
                    && contentType.startsWith("multipart/form-data") && contentType.contains("boundary=")) {
                String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
                readParts(new MultipartReader(Okio.buffer(Okio.source(in)), boundary), submission);
                submissions.add(submission);
                accepted = submission.accessToken != null && !submission.accessToken.isEmpty()
                        && submission.fields.containsKey("module_name") && submission.fields.containsKey("content");
            }
        }
        byte[] body = ("{\"success\":" + (accepted ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readParts(MultipartReader reader, Submission submission) throws IOException {
        MultipartReader.Part part;
        while ((part = reader.nextPart()) != null) {
            Headers headers = part.headers();
            String disposition = headers.get("Content-Disposition");
            String name = param(disposition, "name");
            byte[] bytes = part.body().readByteArray();
            if (param(disposition, "filename") != null) {
                submission.files.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
            } else {
                submission.fields.computeIfAbsent(name, k -> new ArrayList<>())
                        .add(new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String param(String disposition, String key) {
        if (disposition == null) return null;
        for (String item : disposition.split(";")) {
            String trimmed = item.trim();
            if (trimmed.startsWith(key + "=")) {
                return trimmed.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
