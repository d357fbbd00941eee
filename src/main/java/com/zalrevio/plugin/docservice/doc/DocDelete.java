/*
 * Deletes stored documents on the document server over HTTP, either one object by its GUID or
 * several in one request. Each call builds its headers through DocUtil.getRequestHeaders and runs
 * the request synchronously on the caller's OkHttpClient, blocking the calling thread. The
 * response is passed through DocUtil.ensureResponse and closed by try-with-resources when the
 * method returns.
 */
package com.zalrevio.plugin.docservice.doc;

import android.text.TextUtils;

import com.zalrevio.plugin.docservice.params.DeleteObjectParams;
import com.zalrevio.plugin.docservice.params.DeleteObjectsParams;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DocDelete {

    /**
     * Sends a DELETE to serverUrl/v2/guid and returns nothing; the response body is never read,
     * and success is only logged.
     */
    public static void delete(OkHttpClient client, DeleteObjectParams params) throws IOException, DocException {
        String uri = String.format("%s/v2/%s", params.getServerUrl(), params.getGuid());
        Headers headers = DocUtil.getRequestHeaders(params);
        try (Response response = DocUtil.ensureResponse(client.newCall(new Request.Builder()
                .url(uri)
                .headers(headers)
                .delete()
                .build())
                .execute())) {
            Timber.d("delete %s success. %s", params.getGuid(), response.toString());
        }
    }

    public static JSONObject delete(OkHttpClient client, DeleteObjectsParams params) throws JSONException, DocException, IOException {
        // The tenant code picks the endpoint: an empty or null code gives serverUrl/v2?delete, any
        // other gives serverUrl/api/v2/file?delete.
        String uri = String.format(TextUtils.isEmpty(params.getTenantCode()) ? "%s/v2?delete" : "%s/api/v2/file?delete", params.getServerUrl());
        Headers headers = DocUtil.getRequestHeaders(params);
        // The body wraps each GUID as a key object, e.g. guids a and b give
        // {"object":[{"key":"a"},{"key":"b"}]}. The array is filled in an anonymous subclass's
        // initializer, so a JSONException raised there leaves this method.
        JSONObject jsonObject = new JSONObject()
                .put("object", new JSONArray() {{
                    for (String guid : params.getGuids()) {
                        put(new JSONObject().put("key", guid));
                    }
                }});
        RequestBody requestBody = RequestBody.create(
                jsonObject.toString(),
                MediaType.get("application/json"));
        try (Response response = DocUtil.ensureResponse(client.newCall(new Request.Builder()
                .url(uri)
                .headers(headers)
                .post(requestBody)
                .build())
                .execute())) {
            ResponseBody responseBody = response.body();
            // A missing body becomes DocException with code -1; otherwise the parsed JSON reply is
            // returned as is.
            if (responseBody == null) throw new DocException(-1, "response body is null");
            return new JSONObject(responseBody.string());
        }
    }
}
