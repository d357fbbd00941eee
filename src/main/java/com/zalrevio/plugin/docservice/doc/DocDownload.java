/*
 * Downloads one document, or a zipped batch, from the document server and writes it to local
 * storage. It returns the stored path, or a new document id when a batch is saved on the server. A
 * single download checks its inputs, makes sure the target directory exists, and builds a v2 or
 * legacy URL with any extra query parameters. It then stores the body, optionally wrapped in
 * ProgressResponseBody, in the file chosen by DocUtil.getDestFilepath. Every request runs
 * synchronously on the given client, and each response is closed when its method returns.
 */
package com.zalrevio.plugin.docservice.doc;

import android.text.TextUtils;

import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.plugin.docservice.params.BaseEntity;
import com.zalrevio.plugin.docservice.params.GetObjectEntity;
import com.zalrevio.plugin.docservice.params.PackageObjectsParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocDownload {

    /**
     * Same as the five-argument form, with no progress listener.
     */
    public static String download(OkHttpClient client, BaseEntity baseEntity, GetObjectEntity objectEntity, boolean fileV2) throws DocException, IOException {
        return download(client, baseEntity, objectEntity, fileV2, null);
    }

    public static String download(OkHttpClient client, BaseEntity baseEntity, GetObjectEntity objectEntity, boolean fileV2, ProgressListener listener) throws DocException, IOException {
        String guid = objectEntity.getGuid(); // 待下载资源GUID
        if (TextUtils.isEmpty(guid))
            throw new DocException(1001, "guid 不能为空");
        String localSavepath = FileManager.getAbsolutePath(objectEntity.getLocalSavePath()); // 保存路径
        if (TextUtils.isEmpty(localSavepath))
            throw new DocException(1001, "localSavePath 不能为空");
        // 判断localSavepath 是否为目录
        String parentFilepath = localSavepath.endsWith("/") ? localSavepath : localSavepath.substring(0, localSavepath.lastIndexOf("/"));
        // The directory to check is the save path itself when it ends in a slash, else the part
        // before the last slash: /data/docs/a.pdf gives /data/docs, while /data/docs/ stays as is.
        File file = new File(parentFilepath);
        // An existing non-directory fails with 1001. A missing directory is created together with
        // its parents, and a failed mkdirs gives -1.
        if (file.exists() && !file.isDirectory()) {
            throw new DocException(1001, String.format("%s Not a directory", parentFilepath));
        } else if (!file.exists())
            if (!file.mkdirs())
                throw new DocException(-1, String.format("%s mkdirs failed", parentFilepath));
        String uri;
        // fileV2 selects the v2 object URL serverUrl/v2/guid; otherwise the legacy download
        // endpoint is used, with the GUID passed as documentGuid.
        if (fileV2) {
            uri = String.format("%s/v2/%s", baseEntity.getServerUrl(), guid);
        } else {
            uri = String.format("%s/api/file/download?documentGuid=%s", baseEntity.getServerUrl(), guid);
        }
        // Extra parameters are appended as encoded query parameters; if HttpUrl cannot parse the
        // URL, the request goes out without them.
        if (objectEntity.getParameters() != null && !objectEntity.getParameters().isEmpty()) {
            HttpUrl httpUrl = HttpUrl.parse(uri);
            if (httpUrl != null) {
                HttpUrl.Builder builder = httpUrl.newBuilder();
                for (Map.Entry<String, String> param : objectEntity.getParameters().entrySet()) {
                    builder.addQueryParameter(param.getKey(), param.getValue());
                }
                uri = builder.build().toString();
            }
        }
        Headers headers = DocUtil.getRequestHeaders(baseEntity);
        try (Response response = DocUtil.ensureResponse(client.newCall(new Request.Builder()
                .url(uri)
                .headers(headers)
                .get()
                .build())
                .execute())) {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new DocException(-1, "response body is null");
            }
            // The body is wrapped before it is handed to storeResponseBody, so the listener is
            // attached to the same body that gets stored.
            if (listener != null) {
                responseBody = new ProgressResponseBody(responseBody, listener);
            }
            // The destination path comes from DocUtil.getDestFilepath, which is given the save
            // path, the response and the GUID.
            String destFileName = DocUtil.getDestFilepath(localSavepath, response, guid);
            if (fileV2) {
                return DocUtil.storeResponseBody(destFileName, responseBody);
            } else {
                // On the legacy endpoint only octet-stream or image content is stored. Any other
                // or missing Content-Type throws DocException -1 naming the GUID.
                String contentType = response.header("Content-Type");
                if (contentType != null && (contentType.contains("application/octet-stream") || contentType.contains("image/"))) {
                    // 判断请求返回是预览文件
                    return DocUtil.storeResponseBody(destFileName, responseBody);
                } else {
                    throw new DocException(-1, String.format("%s 资源不存在", guid));
                }
            }
        }
    }

    /**
     * Asks the server to pack several documents into one zip. The POST carries the GUIDs, the zip
     * name, the saveAs flag, the subsystem folder and the optional children.
     */
    public static String batchDownload(OkHttpClient client, PackageObjectsParams queryParams) throws JSONException, IOException, DocException {
        String uri = String.format("%s/api/v2/BatchDownloadFile", queryParams.getServerUrl());
        Headers headers = DocUtil.getRequestHeaders(queryParams);
        // org.json removes a key whose value is null, so a null children list, zip name or folder
        // is left out of the body instead of being sent as null.
        JSONObject jsonObject = new JSONObject()
                .put("documentGuids", new JSONArray(queryParams.getGuids()))
                .put("zipFileName", queryParams.getZipFileName())
                .put("saveAs", queryParams.isSaveAs())
                .put("subSysFolder", queryParams.getSubSysFolder())
                .put("children", queryParams.getChildren() == null ? null : GsonInit.toJSONArray(queryParams.getChildren()));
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
            // With saveAs the zip stays on the server and only data.documentId from the JSON reply
            // is returned; a reply without that key throws JSONException.
            if (queryParams.isSaveAs()) {
                JSONObject resultJson = new JSONObject(responseBody.string());
                return resultJson.getJSONObject("data").getString("documentId");
            } else {
                // Otherwise a local save path is required, and the zip bytes are written to the
                // file that getDestFilepath derives using the zip name.
                String localSavePath = queryParams.getLocalSavePath();
                if (localSavePath == null) {
                    throw new DocException(-1, "批量下载失败");
                }
                String fileName = DocUtil.getDestFilepath(FileManager.getAbsolutePath(localSavePath), response, queryParams.getZipFileName());
                return DocUtil.storeResponseBody(fileName, response.body());
            }
        }
    }

}
