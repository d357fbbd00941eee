// Stand-in for the document service that DocServicePlugin talks to: prepare upload, single and
// multipart upload by PUT or POST form (complete, cancel), document record, download, HEAD
// metadata, document list, delete and batch zip, for the v2 and v1 APIs, storing real files in a
// folder.
package com.zalrevio.stubs.docservice;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A document server on 127.0.0.1. Every request must carry the token (Authorization or
 * x-mydoc-Authorization). presigned switches prepare to signed-url uploads; files above partSize
 * go up in parts.
 */
public class DocServer {

    public boolean presigned;
    public int partSize = 1 << 20;
    /** The upload method that prepare hands out: PUT of the bytes, or POST of a form with a "file" part. */
    public String httpMethod = "PUT";

    private final String token;
    private final File dir;
    /** docId -> title; the bytes are in dir/docId. */
    public final Map<String, String> docs = new ConcurrentHashMap<>();
    /** uploadId -> partNumber -> bytes */
    private final Map<String, Map<Integer, byte[]>> parts = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    public DocServer(String token, File dir) {
        this.token = token;
        this.dir = dir;
        dir.mkdirs();
    }

    /** Starts on an ephemeral port and returns the serverUrl, e.g. http://127.0.0.1:12345 */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws Exception {
        Headers in = ex.getRequestHeaders();
        String auth = in.containsKey("x-mydoc-Authorization") ? in.getFirst("x-mydoc-Authorization") : in.getFirst("Authorization");
        if (!token.equals(auth)) {
            reply(ex, 401, "unauthorized".getBytes(), "text/plain");
            return;
        }
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();

        if (path.equals("/v2/prepareupload") || path.equals("/api/file/getFileTransportMode")) {
            boolean v2 = path.startsWith("/v2");
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String key = UUID.randomUUID() + "/" + req.optString("fileName");
            long size = req.optLong("fileSize");
            String mode = presigned ? "presigned" : "regular";
            if (!v2 && !presigned) {
                json(ex, new JSONObject().put("data", new JSONObject().put("mode", mode)));
                return;
            }
            String uploadBase = v2 && !presigned ? "v2/upload/" : base + "/presigned/";
            String keyPath = URLEncoder.encode(key, "UTF-8").replace("+", "%20").replace("%2F", "/");
            JSONObject data = new JSONObject().put("mode", mode).put("transportMode", mode).put("objectKey", key)
                    .put("httpMethod", httpMethod).put("uploadUrl", uploadBase + keyPath);
            int count = (int) ((size + partSize - 1) / partSize);
            if (count > 1) {
                String uploadId = UUID.randomUUID().toString();
                parts.put(uploadId, new ConcurrentHashMap<>());
                JSONArray urls = new JSONArray();
                for (int i = 1; i <= count; i++) {
                    urls.put(new JSONObject().put("index", i).put("uploadUrl", uploadBase + keyPath + "?uploadId=" + uploadId + "&partNumber=" + i));
                }
                data.put("initiMultiUploadResult", new JSONObject().put("partCount", count).put("uploadId", uploadId).put("partSize", partSize))
                        .put("uploadPartSignUrls", urls);
            }
            json(ex, v2 ? data : new JSONObject().put("data", data));
        } else if ((method.equals("PUT") || method.equals("POST")) && (path.startsWith("/v2/upload/") || path.startsWith("/presigned/"))) {
            if (method.equals("POST")) body = multipartFile(ex, body)[1].getBytes(StandardCharsets.ISO_8859_1);
            String key = path.substring(path.indexOf('/', 1) + 1);
            if (path.startsWith("/v2/upload/")) key = key.substring("upload/".length());
            if (query.containsKey("uploadId")) {
                Map<Integer, byte[]> upload = parts.get(query.get("uploadId"));
                if (upload == null) {
                    reply(ex, 404, "no such upload".getBytes(), "text/plain");
                    return;
                }
                upload.put(Integer.parseInt(query.get("partNumber")), body);
                ex.getResponseHeaders().add("ETag", "\"" + key.hashCode() + "-" + query.get("partNumber") + "\"");
                reply(ex, 200, new byte[0], null);
            } else if (presigned) {
                Files.write(new File(dir, "obj-" + key.replace('/', '_')).toPath(), body);
                ex.getResponseHeaders().add("ETag", "\"" + key.hashCode() + "\"");
                reply(ex, 200, new byte[0], null);
            } else {
                String docId = save(URLDecoder.decode(in.getFirst("x-mydoc-title"), "UTF-8"), body);
                ex.getResponseHeaders().add("x-mydoc-docid", docId);
                reply(ex, 200, new byte[0], null);
            }
        } else if (method.equals("POST") && path.equals("/api/file/Upload")) {
            String[] file = multipartFile(ex, body);
            json(ex, new JSONObject().put("data", new JSONObject().put("documentGuid", save(file[0], file[1].getBytes(StandardCharsets.ISO_8859_1)))));
        } else if (method.equals("POST") && (path.equals("/api/file/sign-url-complete-upload") || path.startsWith("/v2/") && query.containsKey("uploadId"))) {
            boolean v2 = path.startsWith("/v2/");
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String uploadId = v2 ? query.get("uploadId") : req.getString("uploadId");
            String key = v2 ? path.substring("/v2/".length()) : req.getString("objectKey");
            Map<Integer, byte[]> upload = parts.remove(uploadId);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] part : new TreeMap<>(upload).values()) all.write(part);
            if (v2) {
                json(ex, new JSONObject().put("data", new JSONObject().put("key", save(key.substring(key.indexOf('/') + 1), all.toByteArray()))));
            } else {
                Files.write(new File(dir, "obj-" + key.replace('/', '_')).toPath(), all.toByteArray());
                json(ex, new JSONObject().put("data", true));
            }
        } else if ((method.equals("DELETE") && query.containsKey("uploadId")) || path.equals("/api/file/sign-url-cancel-upload-part")) {
            parts.remove(query.get("uploadId"));
            json(ex, new JSONObject().put("data", true));
        } else if (method.equals("POST") && path.equals("/api/file/insertMapDocumentList")) {
            JSONArray req = new JSONArray(new String(body, StandardCharsets.UTF_8));
            JSONArray ids = new JSONArray();
            for (int i = 0; i < req.length(); i++) {
                JSONObject rec = req.getJSONObject(i);
                File obj = new File(dir, "obj-" + rec.getString("Location").replace('/', '_'));
                ids.put(save(rec.getString("Title"), Files.readAllBytes(obj.toPath())));
            }
            json(ex, new JSONObject().put("data", ids));
        } else if (path.equals("/api/file/download") || (path.startsWith("/v2/") && !method.equals("POST"))) {
            String docId = path.equals("/api/file/download") ? query.get("documentGuid") : path.substring("/v2/".length());
            if (!docs.containsKey(docId)) {
                reply(ex, path.startsWith("/v2/") ? 404 : 200, "{\"data\":null,\"message\":\"not found\"}".getBytes(), "application/json");
            } else if (method.equals("DELETE")) {
                delete(docId);
                json(ex, new JSONObject().put("data", true));
            } else {
                File file = new File(dir, docId);
                ex.getResponseHeaders().add("x-mydoc-title", URLEncoder.encode(docs.get(docId), "UTF-8"));
                ex.getResponseHeaders().add("x-mydoc-size", String.valueOf(file.length()));
                ex.getResponseHeaders().add("Content-Disposition", disposition(docs.get(docId)));
                reply(ex, 200, method.equals("HEAD") ? new byte[0] : Files.readAllBytes(file.toPath()), "application/octet-stream");
            }
        } else if (method.equals("POST") && path.equals("/api/v2/GetDocumentList")) {
            JSONArray guids = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("docGuids");
            JSONArray data = new JSONArray();
            for (int i = 0; i < guids.length(); i++) {
                String id = guids.getString(i);
                if (docs.containsKey(id)) {
                    data.put(new JSONObject().put("documentGuid", id).put("title", docs.get(id)).put("size", new File(dir, id).length()));
                }
            }
            json(ex, new JSONObject().put("data", data));
        } else if (method.equals("POST") && (path.equals("/v2") || path.equals("/api/v2/file")) && query.containsKey("delete")) {
            JSONArray objects = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("object");
            JSONArray deleted = new JSONArray();
            JSONArray errors = new JSONArray();
            for (int i = 0; i < objects.length(); i++) {
                String key = objects.getJSONObject(i).getString("key");
                (delete(key) ? deleted : errors).put(new JSONObject().put("key", key));
            }
            json(ex, new JSONObject().put("deleted", deleted).put("errors", errors));
        } else if (method.equals("POST") && path.equals("/api/v2/BatchDownloadFile")) {
            JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                zipFolder(out, "", req.optJSONArray("documentGuids"), req.optJSONArray("children"));
            }
            String name = req.getString("zipFileName");
            if (req.optBoolean("saveAs")) {
                json(ex, new JSONObject().put("data", new JSONObject().put("documentId", save(name, zip.toByteArray()))));
            } else {
                ex.getResponseHeaders().add("Content-Disposition", disposition(name));
                reply(ex, 200, zip.toByteArray(), "application/zip");
            }
        } else {
            reply(ex, 404, ("no route " + method + " " + path).getBytes(), "text/plain");
        }
    }

    private void zipFolder(ZipOutputStream out, String prefix, JSONArray guids, JSONArray children) throws Exception {
        for (int i = 0; guids != null && i < guids.length(); i++) {
            String id = guids.getString(i);
            if (!docs.containsKey(id)) continue;
            out.putNextEntry(new ZipEntry(prefix + docs.get(id)));
            out.write(Files.readAllBytes(new File(dir, id).toPath()));
            out.closeEntry();
        }
        for (int i = 0; children != null && i < children.length(); i++) {
            JSONObject child = children.getJSONObject(i);
            zipFolder(out, prefix + child.getString("name") + "/", child.optJSONArray("documentGuids"), child.optJSONArray("children"));
        }
    }

    private String save(String title, byte[] data) throws IOException {
        String docId = UUID.randomUUID().toString();
        Files.write(new File(dir, docId).toPath(), data);
        docs.put(docId, title);
        return docId;
    }

    private boolean delete(String docId) {
        return docs.remove(docId) != null && new File(dir, docId).delete();
    }

    private static String disposition(String name) throws IOException {
        return "attachment; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    /** The name and content (ISO-8859-1 string of the bytes) of the "file" part of a multipart form. */
    private static String[] multipartFile(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            String headers = part.substring(0, head);
            int f = headers.indexOf("filename=\"") + "filename=\"".length();
            String name = new String(headers.substring(f, headers.indexOf('"', f)).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            return new String[]{name, part.substring(head + 4, part.length() - 2)};
        }
        throw new IllegalArgumentException("no file part");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new TreeMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void json(HttpExchange ex, JSONObject json) throws IOException {
        reply(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void reply(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        if (type != null) ex.getResponseHeaders().add("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
