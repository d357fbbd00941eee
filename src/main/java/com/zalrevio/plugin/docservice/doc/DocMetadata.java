/*
 * Reads document metadata from the server: the HTTP headers of one object through a HEAD request,
 * or a JSON list of document records for several GUIDs through a POST. Both build their headers
 * with DocUtil.getRequestHeaders and run synchronously on the caller's client. Both pass the
 * response through DocUtil.ensureResponse and close it on return.
 */
package com.zalrevio.plugin.docservice.doc;

import com.zalrevio.plugin.docservice.params.HeadObjectParams;
import com.zalrevio.plugin.docservice.params.HeadObjectsParams;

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

public class DocMetadata {

    /**
     * Copies each response header of the HEAD request into a JSON object that maps header name to
     * header value.
     */
    public static JSONObject getHeaders(OkHttpClient client, HeadObjectParams queryParams) throws IOException, DocException, JSONException {
        String uri = String.format("%s/v2/%s", queryParams.getServerUrl(), queryParams.getGuid());
        Headers headers = DocUtil.getRequestHeaders(queryParams);
        try (Response response = DocUtil.ensureResponse(client.newCall(new Request.Builder()
                .url(uri)
                .headers(headers)
                .head()
                .build())
                .execute())) {
            Headers responseHeaders = response.headers();
            JSONObject jsonObject = new JSONObject();
            int i = 0;
            // JSONObject.put replaces any earlier value under the same name, so for a repeated
            // header only the last value survives; two Set-Cookie headers leave just the second.
            while (i < responseHeaders.size()) {
                jsonObject.put(responseHeaders.name(i), responseHeaders.value(i));
                i++;
            }
            return jsonObject;
        }
    }

    public static JSONArray getMetadata(OkHttpClient client, HeadObjectsParams queryParams) throws JSONException, DocException, IOException {
        String uri = String.format("%s/api/v2/GetDocumentList", queryParams.getServerUrl());
        Headers headers = DocUtil.getRequestHeaders(queryParams);
        // The body is {"docGuids":[...]}, with the GUIDs in the order given.
        JSONObject jsonObject = new JSONObject().put("docGuids", new JSONArray(queryParams.getGuids()));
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
            if (responseBody == null) {
                throw new DocException(-1, "response body is null");
            }
            // Only the data array of the reply is returned. A missing body throws DocException -1,
            // and a reply without data throws JSONException.
            JSONObject result = new JSONObject(responseBody.string());
            return result.getJSONArray("data");
        }
    }
}
