/*
 * Uploads a local file to a document server and returns the resulting document id. upload checks
 * the file and decodes its name, then one prepareUpload call asks the server how to transfer it.
 * The parsed reply (PrepareUploadData) picks one of three routes: a multipart form post straight
 * to the server, a chunked upload that collects per-part ETags and then calls complete, or a
 * single-body upload. In the legacy flow the chunked and single-body routes end with
 * saveDocRecord, which registers the stored object key. In the v2 "regular" transport the server
 * returns the id itself. A failure during a chunked upload triggers a best-effort cancel before
 * the exception is rethrown.
 */
package com.zalrevio.plugin.docservice.doc;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.plugin.docservice.params.BaseEntity;
import com.zalrevio.plugin.docservice.params.PutObjectEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Static helpers only, with no fields, so each upload carries everything it needs in its arguments
 * and in the prepare reply.
 */
public class DocUpload {
  /**
   * Paths are appended directly to getServerUrl() with no separator, so a server URL ending in a
   * slash would produce a double slash. The v2 calls after prepare build their URLs from the
   * object key instead.
   */
  private static final String API_PREPARE_UPLOAD_V2        = "/v2/prepareupload";
  private static final String API_PREPARE_UPLOAD           = "/api/file/getFileTransportMode";
  private static final String API_UPLOAD                   = "/api/file/Upload";
  private static final String API_COMPLETE_PART_UPLOAD     = "/api/file/sign-url-complete-upload";
  private static final String API_CANCEL_PART_UPLOAD       = "/api/file/sign-url-cancel-upload-part";
  private static final String API_SAVE_DOC_RECORD          = "/api/file/insertMapDocumentList";

  /**
   * Same as the full overload with no listener, so the form, single-body and chunk steps skip
   * every progress call.
   */
  public static String upload(Context context, OkHttpClient httpClient, BaseEntity baseEntity,
                              PutObjectEntity putObjectEntity, boolean v2Api) throws DocException, JSONException, IOException {
    return upload(context, httpClient, baseEntity, putObjectEntity, v2Api, null);
  }

  /**
   * Returns the document id, taken from the form upload reply, from saveDocRecord, or from the v2
   * complete call or response header. Throws DocException 1001 before any network call when the
   * path is not an existing regular file.
   */
  public static String upload(Context context, OkHttpClient httpClient, BaseEntity baseEntity,
                              PutObjectEntity putObjectEntity, boolean v2Api, ProgressListener progressListener)
          throws DocException, JSONException, IOException {
    // The entity's path is converted by FileManager.getAbsolutePath, and the existence and type
    // checks apply to that converted path.
    File file = new File(FileManager.getAbsolutePath(putObjectEntity.getLocalFilePath()));
    if (!file.exists()) {
      throw new DocException(1001, String.format("%s 文件不存在", file.getAbsoluteFile()));
    }
    if (!file.isFile()) {
      throw new DocException(1001, String.format("%s 非文件类型", file.getAbsolutePath()));
    }
    // An explicit name from the entity wins over the on-disk name. Either one is then decoded and
    // used as the title in every later request.
    String fileName = putObjectEntity.getFileName() != null ? putObjectEntity.getFileName() : file.getName();
    // Names may arrive percent-encoded: "a%20b.pdf" becomes "a b.pdf". A plus sign stays a plus
    // sign, and a name that is no valid encoding ("50% off.pdf") is kept as it is.
    try {
      // Escaping '+' as %2B first is what preserves it, since URLDecoder otherwise turns '+' into
      // a space.
      fileName = URLDecoder.decode(fileName.replace("+", "%2B"), StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException | IllegalArgumentException ignore) {
    }
    // The MIME type comes from the content resolver and is reused by the prepare, form and upload
    // requests.
    FileInfo fileInfo = new FileInfo(
            file,
            fileName,
            DocUtil.getMimeType(context, file),
            putObjectEntity.getSubSysFolder()
    );
    // This single prepare reply decides the route for the rest of the upload, and its object key
    // and upload id are reused by complete and cancel.
    PrepareUploadData prepareData = prepareUpload(httpClient, baseEntity, fileInfo, v2Api);
    // Only the legacy API is routed by mode; a v2 reply is routed by transportMode instead.
    // Example: with v2Api=false and mode "regular", the whole file is posted as a form and its
    // guid is returned, skipping both branches below.
    if (!v2Api && "regular".equals(prepareData.mode)) {
      return regularUpload(httpClient, baseEntity, fileInfo, progressListener);
    }
    /** 是否普通模式上传 */
    boolean notPresignedPut = v2Api && "regular".equals(prepareData.transportMode);
    // A chunked upload needs an init result with more than one part. No init result, or a
    // partCount of 0 or 1, sends the file as one body.
    if (prepareData.initiMultiUploadResult != null && prepareData.initiMultiUploadResult.partCount > 1) {
      /** 分片上传 */
      return partUpload(httpClient, baseEntity, fileInfo, prepareData, notPresignedPut, progressListener);
    } else {
      /** 整体上传 */
      return fullUpload(httpClient, baseEntity, fileInfo, prepareData, notPresignedPut, progressListener);
    }
  }

  /** 预处理文件上传 */
  private static PrepareUploadData prepareUpload(OkHttpClient httpClient, BaseEntity baseEntity, FileInfo fileInfo, boolean v2Api)
          throws JSONException, DocException, IOException {
    // Legacy replies wrap the payload in a data field, while v2 replies are parsed from the
    // top-level object, as the return below shows.
    String targetUrl = String.format("%s%s", baseEntity.getServerUrl(), v2Api ? API_PREPARE_UPLOAD_V2 : API_PREPARE_UPLOAD);
    Headers headers = DocUtil.getRequestHeaders(baseEntity);
    // fileSize is the length on disk at this moment. Each chunk's offset is later computed against
    // the file as it is then.
    String bodyStr = new JSONObject()
            .put("contentType", fileInfo.mimetype)
            .put("fileSize", fileInfo.file.length())
            .put("subSysFolder", fileInfo.subSysFolder)
            .put("fileName", fileInfo.name)
            .toString();
    Request request = new Request.Builder()
            .url(targetUrl)
            .headers(headers)
            .post(RequestBody.create(bodyStr, MediaType.get("application/json")))
            .build();
    /** 执行请求 */
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      ResponseBody body = response.body();
      if (body == null) {
        throw new DocException(-1, "response body is null");
      }
      JSONObject responseJson = new JSONObject(body.string());
      return v2Api
              ? GsonInit.fromJson(responseJson, PrepareUploadData.class)
              : GsonInit.fromJson(responseJson.getString("data"), PrepareUploadData.class);
    }
  }

  /** 常规上传 */
  private static String regularUpload(OkHttpClient httpClient, BaseEntity baseEntity,
                                      FileInfo fileInfo, ProgressListener progressListener) throws DocException, IOException, JSONException {
    String targetUrl = String.format("%s%s", baseEntity.getServerUrl(), API_UPLOAD);
    Headers headers = DocUtil.getRequestHeaders(baseEntity);
    // The MIME type goes in a field named docType here, unlike contentType in the prepare call.
    // MediaType.parse returns null for a malformed type, in which case the file part carries no
    // content type.
    RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("docType", fileInfo.mimetype)
            .addFormDataPart("fileSize", String.valueOf(fileInfo.file.length()))
            .addFormDataPart("subSysFolder", fileInfo.subSysFolder)
            .addFormDataPart("fileName", fileInfo.name)
            .addFormDataPart("file", fileInfo.name, RequestBody.create(fileInfo.file, MediaType.parse(fileInfo.mimetype)))
            .build();
    Request request = new Request.Builder()
            .url(targetUrl)
            .headers(headers)
            .post(progressListener != null
                    ? new ProgressRequestBody(requestBody, progressListener)
                    : requestBody)
            .build();
    /** 执行请求 */
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      ResponseBody body = response.body();
      if (body == null) {
        throw new DocException(-1, "response body is null");
      }
      JSONObject responseJson = new JSONObject(body.string());
      // The id is data.documentGuid; if either key is missing, JSONException is thrown.
      return responseJson.getJSONObject("data").getString("documentGuid");
    }
  }

  /** 分片上传 */
  private static String partUpload(OkHttpClient httpClient, BaseEntity baseEntity, FileInfo fileInfo,
                                  PrepareUploadData prepareData, boolean notPresignedPut, ProgressListener progressListener)
          throws DocException, IOException, JSONException {
    // Both the init result and the signed URL list are required. If either is missing the call
    // fails with code 1001 before any chunk is sent, and no cancel is made.
    MultiUploadResult multiUploadResult = prepareData.initiMultiUploadResult;
    if (multiUploadResult == null) {
      throw new DocException(1001, "initiMultiUploadResult is null");
    }
    List<UploadPartSignUrl> uploadPartSignUrls = prepareData.uploadPartSignUrls;
    if (uploadPartSignUrls == null || uploadPartSignUrls.isEmpty()) {
      throw new DocException(1001, "uploadPartSignUrls is null or empty");
    }
    /** 分块上传信息 */
    List<JSONObject> partInfoArr = new ArrayList<>();
    // Used only for progress. It grows by each chunk's real length, so a short last chunk is
    // counted exactly.
    int uploadedSize = 0;
    try {
      // Parts follow the signed URL list, not partCount, and part i starts at byte i*partSize.
      // Example: a 25 MB file with partSize 10 MB and three URLs reads chunks of 10, 10 and 5 MB.
      for (int index = 0; index < uploadPartSignUrls.size(); index++) {
        int chunkSize = multiUploadResult.partSize;
        int offset = index * chunkSize;
        byte[] chunk = DocUtil.getFilePart(fileInfo.file, offset, chunkSize);
        // An empty chunk is skipped and gets no entry in the part list.
        if (chunk.length <= 0) {
          continue;
        }
        UploadPartSignUrl signUrl = uploadPartSignUrls.get(index);
        // Each part's ETag is collected for the complete call.
        String etag = uploadChunk(prepareData, fileInfo, httpClient, baseEntity, notPresignedPut, signUrl.uploadUrl, chunk, signUrl);
        // The v2 entry uses partNumber and reuses the ETag as partKey. The legacy entry records
        // the index, the real chunk size and the signed form's key, or an empty string when there
        // is no form data.
        if (notPresignedPut) {
          partInfoArr.add(
                  new JSONObject().put("partNumber", signUrl.index)
                          .put("eTag", etag)
                          .put("partKey", etag)
          );
        } else {
          partInfoArr.add(
                  new JSONObject().put("index", signUrl.index)
                          .put("eTag", etag)
                          .put("partSize", chunk.length)
                          .put("partKey", signUrl.preSignedPostFormData != null ? signUrl.preSignedPostFormData.get("key") : "")
          );
        }
        if (progressListener != null) {
          uploadedSize += chunk.length;
          progressListener.onUploadProgress(fileInfo.file.length(), uploadedSize);
        }
      }
    } catch (Exception e) {
      cancelPartUpload(httpClient, baseEntity, prepareData, notPresignedPut);
      throw e;
    }
    // Completion failures also trigger the cancel. These include a false data flag in a legacy
    // reply and a failing saveDocRecord.
    try {
      return completePartUpload(httpClient, baseEntity, fileInfo, prepareData, partInfoArr, notPresignedPut);
    } catch (Exception e) {
      cancelPartUpload(httpClient, baseEntity, prepareData, notPresignedPut);
      throw e;
    }
  }

  /** 分片上传 - 上传块 */
  private static String uploadChunk(PrepareUploadData prepareData, FileInfo fileInfo, OkHttpClient httpClient,
                                    BaseEntity baseEntity, boolean notPresignedPut, String uploadUrl,
                                    byte[] chunk, UploadPartSignUrl signUrl) throws DocException, IOException {
    // In v2 regular mode the signed URL is a path joined to the server URL with a slash. Otherwise
    // it is an absolute URL used unchanged.
    uploadUrl = notPresignedPut ? String.format("%s/%s", baseEntity.getServerUrl(), uploadUrl) : uploadUrl;
    Headers headers = DocUtil.getRequestHeaders(baseEntity);
    Request request;
    // The POST method means a presigned form. Its signed fields are added before the file part,
    // and entries with a null key or value are dropped.
    if (prepareData.httpMethod != null && prepareData.httpMethod.equals("POST")) {
      MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
      if (signUrl.preSignedPostFormData != null && !signUrl.preSignedPostFormData.isEmpty()) {
        for (Map.Entry<String, String> entry : signUrl.preSignedPostFormData.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();
          if (key == null || value == null) {
            continue;
          }
          multipartBodyBuilder.addFormDataPart(key, value);
        }
      }
      multipartBodyBuilder.addFormDataPart(
              "file",
              fileInfo.name,
              RequestBody.create(chunk, MediaType.parse(fileInfo.mimetype))
      );
      RequestBody requestBody = multipartBodyBuilder.build();
      request = new Request.Builder()
              .url(uploadUrl)
              .headers(headers)
              .post(requestBody)
              .build();
    } else {
      RequestBody requestBody;
      // For PUT, the chunk declares the file's MIME type only when the prepare reply lists a
      // Content-Type response header. Otherwise the body has no content type.
      if (prepareData.responseHeaders != null && prepareData.responseHeaders.get("Content-Type") != null) {
        requestBody = RequestBody.create(chunk, MediaType.parse(fileInfo.mimetype));
      } else {
        requestBody = RequestBody.create(chunk);
      }
      request = new Request.Builder()
              .url(uploadUrl)
              .headers(headers)
              .put(requestBody)
              .build();
    }
    /** 执行请求 */
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      // OkHttp matches header names case-insensitively. Surrounding quotes are stripped, so
      // "abc123" in quotes becomes abc123.
      String eTag = response.header("eTag");
      if (TextUtils.isEmpty(eTag)) {
        throw new DocException(-1, "response headers not found 'ETag'");
      }
      return eTag.replaceAll("^\"|\"$", "");
    }
  }

  /** 分片上传 - 取消 */
  private static void cancelPartUpload(OkHttpClient httpClient, BaseEntity baseEntity, PrepareUploadData prepareData,
                                              boolean notPresignedPut) {
    // Aborts the upload identified by object key and upload id. v2 sends DELETE to the object URL,
    // while legacy sends GET to the cancel endpoint with both values as query parameters.
    String uploadId = prepareData.initiMultiUploadResult.uploadId;
    String url = notPresignedPut
            ? String.format("%s/v2/%s?uploadId=%s", baseEntity.getServerUrl(), prepareData.objectKey, uploadId)
            : String.format("%s%s?objectKey=%s&uploadId=%s", baseEntity.getServerUrl(), API_CANCEL_PART_UPLOAD, prepareData.objectKey, uploadId);
    Headers headers = DocUtil.getRequestHeaders(baseEntity);
    Request request = new Request.Builder()
            .url(url)
            .headers(headers)
            .method(notPresignedPut ? "DELETE" : "GET", null)
            .build();
    // Errors, including HTTP failures raised by ensureResponse, are only logged, so a failed
    // cancel never interrupts the caller's rethrow.
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      Timber.d("delete success. %s", response.toString());
    } catch (Exception e) {
      Timber.w(e);
    }
  }

  /** 分片上传 - 完成 */
  private static String completePartUpload(OkHttpClient httpClient, BaseEntity baseEntity, FileInfo fileInfo,
                                           PrepareUploadData prepareData, List<JSONObject> partInfoArr,
                                           boolean notPresignedPut) throws DocException, IOException, JSONException {
    // v2 posts only the part list and the HTTP method to the object URL carrying the upload id.
    // Legacy posts the object key, upload id, partCount, file size, part infos and method to the
    // complete endpoint.
    MultiUploadResult multiUploadResult = prepareData.initiMultiUploadResult;
    String url = notPresignedPut
            ? String.format("%s/v2/%s?uploadId=%s", baseEntity.getServerUrl(), prepareData.objectKey, multiUploadResult.uploadId)
            : String.format("%s%s", baseEntity.getServerUrl(), API_COMPLETE_PART_UPLOAD);
    Headers headers = DocUtil.getRequestHeaders(baseEntity);
    String bodyStr = notPresignedPut
            ? new JSONObject().put("part", new JSONArray(partInfoArr))
                    .put("httpMethod", prepareData.httpMethod).toString()
            : new JSONObject().put("objectKey", prepareData.objectKey)
                    .put("uploadId", multiUploadResult.uploadId)
                    .put("partCount", multiUploadResult.partCount)
                    .put("fileSize", fileInfo.file.length())
                    .put("partInfos", new JSONArray(partInfoArr))
                    .put("httpMethod", prepareData.httpMethod)
                    .toString();
    Request request = new Request.Builder()
            .url(url)
            .headers(headers)
            .post(RequestBody.create(bodyStr, MediaType.get("application/json")))
            .build();
    /** 执行请求 */
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      ResponseBody body = response.body();
      if (body == null) {
        throw new DocException(-1, "response body is null");
      }
      JSONObject responseJson = new JSONObject(body.string());
      // v2 returns the id directly in data.key. Legacy returns a boolean data flag: true leads to
      // saveDocRecord for the id, and false raises DocException carrying the whole reply.
      if (notPresignedPut) {
        return responseJson.getJSONObject("data").getString("key");
      } else if (responseJson.getBoolean("data")) {
        return saveDocRecord(httpClient, baseEntity, fileInfo.name, prepareData.objectKey);
      } else {
        throw new DocException(-1, responseJson.toString());
      }
    }
  }

  /** 完整（整体）上传 */
  private static String fullUpload(OkHttpClient httpClient, BaseEntity baseEntity, FileInfo fileInfo,
                                   PrepareUploadData prepareData, boolean notPresignedPut, ProgressListener progressListener)
          throws DocException, IOException, JSONException {
    // A single-body upload needs the reply's upload URL; without one it fails with code -1.
    String uploadUrl = prepareData.uploadUrl;
    if (uploadUrl == null) {
      throw new DocException(-1, "uploadUrl is null");
    }
    uploadUrl = notPresignedPut ? String.format("%s/%s", baseEntity.getServerUrl(), uploadUrl) : uploadUrl;
    // OkHttp rejects non-ASCII header values, so the title header carries the URL-encoded name,
    // for example "a b.pdf" becomes a+b.pdf.
    String encodeName = fileInfo.name;
    try {
      encodeName = URLEncoder.encode(fileInfo.name, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException ignore) {
    }
    Headers headers;
    // Only v2 regular mode adds the title and sub-folder headers. getRequestHeaders then appends
    // the auth headers in both cases.
    if (notPresignedPut) {
      headers = DocUtil.getRequestHeaders(
              baseEntity,
              new Headers.Builder()
                      .add("x-mydoc-title", encodeName)
                      .add("x-mydoc-subsysfolder", fileInfo.subSysFolder)
                      .build()
      );
    } else {
      headers = DocUtil.getRequestHeaders(baseEntity);
    }
    Request request;
    // POST mirrors the form layout in uploadChunk, but uses the reply's top-level form data and
    // sends the whole file. PUT sends the file as the raw body.
    if (prepareData.httpMethod != null && prepareData.httpMethod.equals("POST")) {
      MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
      if (prepareData.preSignedPostFormData != null && !prepareData.preSignedPostFormData.isEmpty()) {
        for (Map.Entry<String, String> entry : prepareData.preSignedPostFormData.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();
          if (key == null || value == null) {
            continue;
          }
          multipartBodyBuilder.addFormDataPart(key, value);
        }
      }
      multipartBodyBuilder.addFormDataPart(
              "file",
              fileInfo.name,
              RequestBody.create(fileInfo.file, MediaType.parse(fileInfo.mimetype))
      );
      RequestBody requestBody = multipartBodyBuilder.build();
      if (progressListener != null) {
        requestBody = new ProgressRequestBody(requestBody, progressListener);
      }
      request = new Request.Builder()
              .url(uploadUrl)
              .headers(headers)
              .post(requestBody)
              .build();
    } else {
      // Unlike uploadChunk, this PUT body always declares the file's MIME type.
      RequestBody requestBody = RequestBody.create(fileInfo.file, MediaType.parse(fileInfo.mimetype));
      if (progressListener != null) {
        requestBody = new ProgressRequestBody(requestBody, progressListener);
      }
      request = new Request.Builder()
              .url(uploadUrl)
              .headers(headers)
              .put(requestBody)
              .build();
    }
    /** 执行请求 */
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      // v2 regular mode reads the id from a response header and fails when that header is absent.
      // The other modes register the stored object through saveDocRecord.
      if (notPresignedPut) {
        String docId = response.header("x-mydoc-docid");
        if (docId == null) {
          throw new DocException(-1, "response headers not found 'x-mydoc-docid'");
        }
        return docId;
      } else {
        return saveDocRecord(httpClient, baseEntity, fileInfo.name, prepareData.objectKey);
      }
    }
  }

  /** 保存文件记录 */
  private static String saveDocRecord(OkHttpClient httpClient, BaseEntity baseEntity, String name, String key)
          throws JSONException, IOException, DocException {
    // Posts a one-element array of Title and Location and returns the first id in the reply's data
    // array. An empty array raises DocException, and a missing data field raises JSONException.
    String url = String.format("%s%s", baseEntity.getServerUrl(), API_SAVE_DOC_RECORD);
    Headers headers = DocUtil.getRequestHeaders(baseEntity);
    String bodyStr = new JSONArray()
            .put(new JSONObject()
                    .put("Title", name)
                    .put("Location", key))
            .toString();
    Request request = new Request.Builder()
            .url(url)
            .headers(headers)
            .post(RequestBody.create(bodyStr, MediaType.get("application/json")))
            .build();
    /** 执行请求 */
    try (Response response = DocUtil.ensureResponse(httpClient.newCall(request).execute())) {
      ResponseBody body = response.body();
      if (body == null) {
        throw new DocException(-1, "response body is null");
      }
      JSONArray dataJsonArray = new JSONObject(body.string()).getJSONArray("data");
      String docId = dataJsonArray.length() > 0 ? dataJsonArray.getString(0) : null;
      if (docId == null) {
        throw new DocException(-1, "response body not found 'data'");
      }
      return docId;
    }
  }

  /** 文件信息 */
  static class FileInfo {
    /**
     * Per-upload values set once and read by every request builder.
     */
    final File file;
    final String name;
    final String mimetype;
    final String subSysFolder;

    FileInfo(File file, String name, String mimetype, String subSysFolder) {
      this.file = file;
      this.name = name;
      this.mimetype = mimetype;
      this.subSysFolder = subSysFolder;
    }
  }

  /** 预处理上传数据 */
  static class PrepareUploadData {
    //region 通用
    /** 上传模式，"regular" - 常规上传 */
    String mode;
    /** 文件 key */
    String objectKey;
    //endregion

    /** 支持方式，"regular" - 常规上传 */
    String transportMode;
    /** 上传结果 */
    MultiUploadResult initiMultiUploadResult;
    /** 上传Url */
    String uploadUrl;
    /** 表单数据 */
    Map<String, String> preSignedPostFormData;
    /** 上传请求方式 */
    String httpMethod;
    /** 分块信息 */
    List<UploadPartSignUrl> uploadPartSignUrls;
    /** 响应头 */
    Map<String, String> responseHeaders;
  }

  /** 上传结果 */
  static class MultiUploadResult {
    /** 分块数 */
    int partCount;
    /** 上传id */
    String uploadId;
    /** 分块大小 */
    int partSize;
  }

  /** 签名地址-上传分块 */
  static class UploadPartSignUrl {
    /** 分块索引 */
    int index;
    /** 分块上传 url */
    String uploadUrl;
    /** 预签名 form data */
    Map<String, String> preSignedPostFormData;
  }
}
