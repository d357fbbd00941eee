/*
 * Uploads local files to Aliyun OSS using settings held in static fields, which must be set before
 * any call; createClient throws when the endpoint or bucket is empty. Both upload methods build a
 * client and a PutObjectRequest, then block in putObject on the calling thread. uploadDataToAliYun
 * reduces the outcome to a boolean. uploadDataToAliYunV2 reports throttled progress, then either
 * success with the public URL from getRemoteUrl or a failure JSON with code -3.
 */
package com.zalrevio.superapplib.utils;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.zalrevio.core.APPContext;
import com.zalrevio.superapplib.plugin.MFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts local files into Aliyun OSS under an object key of the app code. The settings come from
 * MSuperApp.setOSSInfo: OSS_ACCESS_URI is the endpoint, OSS_HOST the public base of the bucket.
 */
public class FileUploadUtil {

    /**
     * These are static and shared by every instance, so the settings apply process-wide and new
     * values take effect from the next client built.
     */
    public static String OSS_ACCESS_URI;
    public static String OSS_BUCKET;
    public static String OSS_ACCESS_KEY_ID;
    public static String OSS_ACCESS_KEY_SECRET;
    public static String OSS_HOST;

    /**
     * Results of uploadDataToAliYunV2: each JSON holds code, localId, url and progress (0-100).
     */
    public interface ResultCall {
        void onProgress(JSONObject json);

        void onSuccess(JSONObject json);

        void onFailure(JSONObject json);
    }

    /**
     * An empty or null appCode gives the bare fileName; "app1" with "a.jpg" gives "app1/a.jpg".
     */
    public String appendObjectKey(String appCode, String fileName) {
        return TextUtils.isEmpty(appCode) ? fileName : appCode + "/" + fileName;
    }

    public static String getRemoteUrl(String objectKey) {
        String host = StringUtils.getNoneNullString(OSS_HOST);
        // Puts exactly one slash between host and key when the host lacks a trailing one; a null
        // host becomes "" and so gives "/" plus the key.
        return host.endsWith("/") ? host + objectKey : host + "/" + objectKey;
    }

    /**
     * Uploads and waits; false when the settings are missing or the put fails.
     */
    public boolean uploadDataToAliYun(int uploadType, String appCode, String filePath, String objectKey, int isOriginal, int maxSize) {
        try {
            OSSClient client = createClient();
            client.putObject(createRequest(uploadType, filePath, objectKey, isOriginal, maxSize));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uploads and waits, reporting the progress at most once per interval ms, then the url.
     */
    public void uploadDataToAliYunV2(int uploadType, String appCode, String filePath, String localId, String objectKey,
                                     int isOriginal, int maxSize, int interval, ResultCall callback) throws JSONException {
        final String url = getRemoteUrl(objectKey);
        try {
            OSSClient client = createClient();
            PutObjectRequest request = createRequest(uploadType, filePath, objectKey, isOriginal, maxSize);
            // A one-element array lets the lambda update the last report time; starting at 0 makes
            // the first callback report at once.
            final long[] lastTime = {0};
            request.setProgressCallback((req, currentSize, totalSize) -> {
                long now = System.currentTimeMillis();
                // Requiring totalSize above zero avoids dividing by zero; 300 of 1200 bytes
                // reports 300 * 100 / 1200 = 25.
                if (callback != null && totalSize > 0 && now - lastTime[0] >= interval) {
                    lastTime[0] = now;
                    try {
                        callback.onProgress(result(localId, url, (int) (currentSize * 100 / totalSize)));
                    } catch (JSONException ignored) {
                    }
                }
            });
            client.putObject(request);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                JSONObject json = new JSONObject();
                json.put("code", -3);
                json.put("message", String.valueOf(e.getMessage()));
                json.put("localId", localId);
                callback.onFailure(json);
            }
            // Returning here keeps onSuccess from also being sent after a failure.
            return;
        }
        if (callback != null) callback.onSuccess(result(localId, url, 100));
    }

    /**
     * Progress and success results share this shape with code 0; the failure JSON instead carries
     * code -3 and a message, with no url or progress.
     */
    private static JSONObject result(String localId, String url, int progress) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("localId", localId);
        json.put("url", url);
        json.put("progress", progress);
        return json;
    }

    private static OSSClient createClient() {
        if (TextUtils.isEmpty(OSS_ACCESS_URI) || TextUtils.isEmpty(OSS_BUCKET)) {
            throw new IllegalStateException("OSS info not set");
        }
        ClientConfiguration conf = new ClientConfiguration();
        // Retries are off, so a single failed attempt ends the upload.
        conf.setMaxErrorRetry(0);
        return new OSSClient(APPContext.get(), OSS_ACCESS_URI,
                new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY_ID, OSS_ACCESS_KEY_SECRET), conf);
    }

    /**
     * Images that are not original go up JPEG-compressed toward maxSize KB; anything else as the file.
     */
    private static PutObjectRequest createRequest(int uploadType, String filePath, String objectKey, int isOriginal, int maxSize) {
        if (uploadType == MFile.UPLOAD_TYPE.IMAGE.value() && isOriginal == 0 && maxSize > 0) {
            byte[] data = PictureUtil.compressBitmap(filePath, maxSize);
            // If compression returns an empty array, the code falls back to uploading the file
            // from its path.
            if (data.length > 0) {
                return new PutObjectRequest(OSS_BUCKET, objectKey, data);
            }
        }
        return new PutObjectRequest(OSS_BUCKET, objectKey, filePath);
    }
}
