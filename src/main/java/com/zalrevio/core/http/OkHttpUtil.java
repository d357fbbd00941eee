package com.zalrevio.core.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Static OkHttp helper: asynchronous GET, form POST and multipart upload on one shared client, and
 * writing a response body to a file. The tag given to each call is set as its request tag.
 */
public class OkHttpUtil {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkhttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    public static void getAsync(String url, String tag, Callback callback) {
        Request request = new Request.Builder().url(url).tag(tag).get().build();
        getOkhttpClient().newCall(request).enqueue(callback);
    }

    /**
     * POSTs bodyParams as a form, with headerParams as request headers.
     */
    public static void postAsync(String url, Map bodyParams, Map headerParams, String tag, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (bodyParams != null) {
            for (Object key : bodyParams.keySet()) {
                body.add(String.valueOf(key), String.valueOf(bodyParams.get(key)));
            }
        }
        Request.Builder builder = new Request.Builder().url(url).tag(tag).post(body.build());
        addHeaders(builder, headerParams);
        getOkhttpClient().newCall(builder.build()).enqueue(callback);
    }

    /**
     * Uploads file as the multipart field fileKey, with reqParams as further form fields.
     */
    public static void postAsync(String url, String fileKey, File file, String mime, Map<String, String> reqParams,
                                 Map<String, String> headParams, String tag, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (reqParams != null) {
            for (Map.Entry<String, String> entry : reqParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        body.addFormDataPart(fileKey, file.getName(), RequestBody.create(file, MediaType.parse(mime)));
        Request.Builder builder = new Request.Builder().url(url).tag(tag).post(body.build());
        addHeaders(builder, headParams);
        getOkhttpClient().newCall(builder.build()).enqueue(callback);
    }

    private static void addHeaders(Request.Builder builder, Map headers) {
        if (headers != null) {
            for (Object key : headers.keySet()) {
                builder.header(String.valueOf(key), String.valueOf(headers.get(key)));
            }
        }
    }

    public static void handleDownloadFile(String localPath, Response response) throws IOException {
        handleDownloadFile(localPath, response, null);
    }

    /**
     * Writes the response body to localPath (parent folders created, an old file replaced), telling
     * progress the bytes written so far and the body length (-1 when unknown) after each block.
     */
    public static void handleDownloadFile(String localPath, Response response, DownloadProgress progress) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        File file = new File(localPath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        int total = (int) body.contentLength();
        int current = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                if (progress != null) {
                    progress.inProgress(current, total);
                }
            }
        }
    }

    public interface DownloadProgress {
        void inProgress(int current, int total);
    }
}
