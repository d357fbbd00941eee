package com.zalrevio.plugin.mminio;

import android.net.Uri;
import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.util.BinaryUtils;
import com.amazonaws.util.Md5Utils;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.http.OkHttpUtil;
import com.zalrevio.core.utils.FileManager;

import java.io.File;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * S3 client and cache helpers for MMinIO. The option object carries the credentials
 * ({accessKeyId, secretAccessKey, sessionToken?}) or a federationAuthUrl whose GET reply carries
 * them; without option the client is anonymous. A download is served from the cache when the local
 * file already has the eTag (the object's MD5) that the params name.
 */
public class MinIOHelper {

    /**
     * Returns a path-style client without chunked uploads (the endpoint is set by the caller), or null when the
     * federation auth request fails.
     */
    public static AmazonS3Client getClient(JSONObject params, JSONObject option) {
        AWSCredentials credentials = new AnonymousAWSCredentials();
        if (option != null) {
            JSONObject keys = option;
            String authUrl = option.optString("federationAuthUrl");
            if (!TextUtils.isEmpty(authUrl)) {
                keys = requestCredentials(authUrl);
                if (keys == null) {
                    return null;
                }
            }
            String sessionToken = keys.optString("sessionToken");
            credentials = TextUtils.isEmpty(sessionToken)
                    ? new BasicAWSCredentials(keys.optString("accessKeyId"), keys.optString("secretAccessKey"))
                    : new BasicSessionCredentials(keys.optString("accessKeyId"), keys.optString("secretAccessKey"), sessionToken);
        }
        AmazonS3Client client = new AmazonS3Client(credentials, Region.getRegion(Regions.US_EAST_1));
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).disableChunkedEncoding().build());
        return client;
    }

    private static JSONObject requestCredentials(String authUrl) {
        try (Response response = OkHttpUtil.getOkhttpClient().newCall(new Request.Builder().url(authUrl).build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * The uploaded object's path-style URL: endPoint/bucket/objectKey.
     */
    public static String assembleResUrl(Map<String, Object> rawMetadata, JSONObject params, String endPoint) {
        String base = endPoint.endsWith("/") ? endPoint.substring(0, endPoint.length() - 1) : endPoint;
        return base + "/" + params.optString("bucket") + "/" + Uri.encode(params.optString("objectKey"), "/");
    }

    /**
     * Answers a getObject from the cache: true (and the closing message sent) when the local file
     * matches the params' eTag.
     */
    public static boolean downLoadRes(JSONObject params, CallbackWrapper callbackWrapper) {
        if (!isCached(params)) {
            return false;
        }
        callbackWrapper.success(3, params);
        return true;
    }

    /**
     * Answers one getObjects item from the cache, reported as a downloaded item is.
     */
    public static boolean downLoadResSingle(JSONObject item, CallbackWrapper callbackWrapper, int index, int total) {
        if (!isCached(item)) {
            return false;
        }
        callbackWrapper.keep(true).success(2, item, index, total);
        callbackWrapper.keep(true).success(5, item, index, total);
        return true;
    }

    private static boolean isCached(JSONObject params) {
        String eTag = params.optString("eTag").replace("\"", "");
        if (TextUtils.isEmpty(eTag) || TextUtils.isEmpty(params.optString("objectLocalPath"))) {
            return false;
        }
        File file = new File(FileManager.getAbsolutePath(params.optString("objectLocalPath")));
        try {
            return file.isFile() && eTag.equalsIgnoreCase(BinaryUtils.toHex(Md5Utils.computeMD5Hash(file)));
        } catch (Exception e) {
            Timber.e(e);
            return false;
        }
    }
}
