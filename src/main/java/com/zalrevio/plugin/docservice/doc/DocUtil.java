/*
 * Shared static helpers for the document service: validating server settings, building auth
 * headers, and turning failed HTTP replies into DocException. They also read file slices for
 * chunked uploads and save downloaded bodies under a file name limited to the target directory.
 */
package com.zalrevio.plugin.docservice.doc;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.plugin.docservice.params.BaseEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocUtil {
  /** 从 JSONArray 的第一个元素解析对象 */
  public static <T> T fromJson(JSONArray data, Class<T> clazz) {
    // Only the first element is parsed. A missing or non-object first element yields an object
    // built from empty JSON, so its fields keep their defaults instead of failing.
    JSONObject json = data.optJSONObject(0);
    if (json == null) {
      json = new JSONObject();
    }
    return GsonInit.fromJson(json, clazz);
  }

  public static boolean checkServerInfo(BaseEntity baseEntity, CallbackWrapper callbackContext) {
    if (StrUtils.isEmpty(baseEntity.getServerUrl())) {
      callbackContext.paramsError("serverUrl 不能为空");
      return false;
    }
    // A malformed URL leaves the protocol empty, so it gets the same invalid-URL error as a wrong
    // scheme.
    String protocol = "";
    try {
      protocol = new URL(baseEntity.getServerUrl()).getProtocol();
    } catch (MalformedURLException ignore) {
    }
    if (!"http".equals(protocol) && !"https".equals(protocol)) {
      callbackContext.paramsError(String.format("serverUrl(%s) 不合法", baseEntity.getServerUrl()));
      return false;
    }
    if (StrUtils.isEmpty(baseEntity.getToken())) {
      callbackContext.paramsError("token 不能为空");
      return false;
    }
    return true;
  }

  /** 获取 mimeType */
  public static String getMimeType(Context context, File file) {
    // ContentResolver.getType returns null when the resolver knows no type for the URI.
    ContentResolver contentResolver = context.getContentResolver();
    return contentResolver.getType(FileManager.getUriForFile(context, file));
  }

  /** 获取请求 Headers */
  public static Headers getRequestHeaders(BaseEntity baseEntity) {
    return getRequestHeaders(baseEntity, null);
  }

  /**
   * Adds auth to any headers passed in. Without a tenant code the token goes in Authorization;
   * otherwise it goes in a custom authorization header, along with tenantCode.
   */
  public static Headers getRequestHeaders(BaseEntity baseEntity, Headers headers) {
    Headers.Builder headersBuilder = headers == null ? new Headers.Builder() : headers.newBuilder();
    if (TextUtils.isEmpty(baseEntity.getTenantCode())) {
      headersBuilder.add("Authorization", baseEntity.getToken());
    } else {
      headersBuilder.add("x-mydoc-Authorization", baseEntity.getToken())
              .add("tenantCode", baseEntity.getTenantCode());
    }
    return headersBuilder.build();
  }

  /** 请求结果校验 */
  public static Response ensureResponse(Response response) throws IOException, DocException {
    // A non-2xx reply throws with the HTTP code and the body text, or with the status message when
    // there is no body.
    if (!response.isSuccessful()) {
      String errStr = response.body() != null ? response.body().string() : response.message();
      throw new DocException(response.code(), errStr);
    }
    // response.request() is the request after any redirects. So a 2xx reply whose final URL has a
    // message query parameter still fails, with that decoded text and code -1.
    String errStr = response.request().url().queryParameter("message");
    if (errStr == null) {
      return response;
    }
    try {
      errStr = URLDecoder.decode(errStr, StandardCharsets.UTF_8.toString());
    } catch (UnsupportedEncodingException ignore) {
    }
    throw new DocException(-1, errStr);
  }

  /** 从响应中获取文件名 */
  private static String getFilenameFromContentDisposition(Response response) {
    String contentDisposition = response.header("Content-Disposition");
    String filename = null;
    if (contentDisposition != null) {
      // The plain filename parameter is tried first and stops at a quote or semicolon. Only when
      // it is absent is the UTF-8 filename* form percent-decoded, for example
      // filename*=UTF-8''r%C3%A9sum%C3%A9.pdf gives résumé.pdf.
      Pattern pattern = Pattern.compile("filename=\"?([^\"';]+)[\"']?", Pattern.CASE_INSENSITIVE);
      Matcher matcher = pattern.matcher(contentDisposition);
      if (matcher.find()) {
        filename = matcher.group(1);
      } else {
        // 提取 filename* 参数
        Pattern patternExt = Pattern.compile(
                "filename\\*\\s*=\\s*[\"']?UTF-8''(.+?)[\"']?$",
                Pattern.CASE_INSENSITIVE
        );
        Matcher matcherExt = patternExt.matcher(contentDisposition);
        if (matcherExt.find()) {
          try {
            filename = URLDecoder.decode(matcherExt.group(1), "UTF-8");
          } catch (Exception e) {
            // A malformed percent sequence keeps the raw text.
            filename = matcherExt.group(1);
          }
        }
      }
    }
    return filename;
  }

  /** 获取目标文件地址 */
  public static String getDestFilepath(String filepath, Response response, String defaultName) {
    // Only a path ending in a slash is treated as a directory. Its name then comes from the reply
    // header, or from defaultName. Example: "/data/" with filename="../x.pdf" yields /data/x.pdf.
    boolean isDir = filepath.endsWith("/");
    if (isDir) {
      String filename = getFilenameFromContentDisposition(response);
      if (filename != null) {
        // 只保留文件名，防止跳出目标目录
        filename = new File(filename).getName();
        if (filename.isEmpty() || ".".equals(filename) || "..".equals(filename)) {
          filename = null;
        }
      }
      if (filename == null) {
        filename = defaultName;
      }
      filepath = String.format("%s%s", filepath, filename);
    }
    return filepath;
  }

  /** 存储响应数据到文件中 */
  public static String storeResponseBody(String filepath, ResponseBody body) throws IOException, DocException {
    // The whole body is streamed to the file, creating or overwriting it. Try-with-resources
    // closes both the sink and the source, even on error.
    File destFile = new File(filepath);
    try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(destFile));
         BufferedSource bufferedSource = body.source()) {
      bufferedSource.readAll(bufferedSink);
    }
    if (!destFile.exists()) {
      throw new DocException(-1, String.format("%s 文件不存在", filepath));
    }
    return filepath;
  }

  /** 获取文件中的某一部分的数据 */
  public static byte[] getFilePart(File file, int offset, int partSize) throws IOException {
    // Returns at most partSize bytes starting at offset, so the last slice is shorter. Example: a
    // 25-byte file with offset 20 and partSize 10 gives 5 bytes. An offset at or past the end
    // throws IOException instead.
    long fileSize = file.length();
    if (offset >= fileSize) {
      throw new IOException("Offset exceeds file length");
    }
    int currentPartSize = (offset + partSize > fileSize)
            ? (int) (fileSize - offset)
            : partSize;
    try(RandomAccessFile raf = new RandomAccessFile(file, "r")) {
      byte[] buffer = new byte[currentPartSize];
      raf.seek(offset);
      raf.read(buffer);
      return buffer;
    }
  }

}
