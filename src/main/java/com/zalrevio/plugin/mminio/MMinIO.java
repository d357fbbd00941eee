/*
 * Bridges Cordova actions to an S3-compatible object store through AmazonS3Client, uploading and
 * downloading files and reading object metadata. onExecute takes a params object and an optional
 * option object, then queues the named action on a one-thread pool, so every action runs off the
 * calling thread and in submission order. Transfer actions report through CallbackWrapper with
 * numeric codes: 1 at start, 2 for progress, 5 per finished item in batches, 4 for errors, and a
 * closing 3 sent without keep(true). Single-file progress is summed in maps keyed by absolute
 * local path; an entry is created before a transfer and removed after it succeeds. Clients come
 * from MinIOHelper.getClient, where a null result is reported as a failed federationAuthUrl
 * request.
 */
package com.zalrevio.plugin.mminio;

import android.text.TextUtils;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.GsonInit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class MMinIO extends BaseCordovaPlugin {
    /**
     * Bytes uploaded so far, per absolute local path. putObject resets the entry to 0 and its
     * progress listener adds to it. The entry is removed only after a successful upload, so after
     * an exception it stays.
     */
    private Map<String, Long> mCurPutSize = new HashMap<String, Long>();
    /**
     * Bytes downloaded so far, per absolute local path. getObject resets the entry and its
     * progress listener adds to it, like mCurPutSize.
     */
    private Map<String, Long> mCurGetSize = new HashMap<String, Long>();
    /**
     * Content length of each download, per local path. It is stored only once getObject has
     * returned the S3Object.
     */
    private Map<String, Long> mTotalGetSize = new HashMap<String, Long>();
    /**
     * Created lazily by checkThreadPool on the first onExecute and then reused for every later
     * action.
     */
    ThreadPoolExecutor threadPool = null;

    /**
     * Returns false only when the first argument is not a JSON object. Otherwise it returns true
     * at once and the work runs later on the pool. An action name that matches no case is queued,
     * does nothing and sends no callback.
     */
    @Override
	protected boolean onExecute(final String action, JSONArray args, final CallbackWrapper callbackWrapper) {
        JSONObject jsonParams = null;
        try {
            //{endPoint: "", bucket: "", objectKey: "", objectLocalPath: ""}
            jsonParams = args.optJSONObject(0);
            // A separate final copy is needed because jsonParams is reassigned and so cannot be
            // captured by the lambda.
            final JSONObject finalParams = jsonParams;
            if (jsonParams == null) {
                callbackWrapper.success(4, jsonParams, "params is empty");
                return false;
            }
            // May be null when the caller passes only one argument. It is passed unchanged to
            // MinIOHelper.getClient.
            JSONObject jsonOption = args.optJSONObject(1);
            //开启子线程执行，利用callback耗时
            if (threadPool == null) {
                checkThreadPool();
            }
            // With one worker and an unbounded queue, a long download delays every later action,
            // including headObject.
            threadPool.execute(() -> {
                switch (action) {
                    case "headObject":
                        headObject(finalParams, jsonOption, callbackWrapper);
                        break;
                    case "getObject":
                        getObject(finalParams, jsonOption, callbackWrapper);
                        break;
                    case "getObjects":
                        getObjects(finalParams, jsonOption, callbackWrapper);
                        break;
                    case "putObject":
                        putObject(finalParams, jsonOption, callbackWrapper);
                        break;
                    case "putObjects":
                        putObjects(finalParams, jsonOption, callbackWrapper);
                        break;
                }
            });
        } catch (Exception ex) {
            Timber.e(ex);
            // Only pool creation or task submission can throw here. Errors inside an action are
            // handled by that action.
            callbackWrapper.success(4, jsonParams, ex.getMessage());
        }
        return true;
    }

    private void putObject(JSONObject jsonParams, final JSONObject jsonOption, CallbackWrapper callbackWrapper) {
        String fileUrl = null;
        try {
            // Status 1 is sent before the client is built, so even a failed client request is
            // preceded by it.
            callbackWrapper.keep(true).success(1, jsonParams);
            AmazonS3Client s3Client = MinIOHelper.getClient(jsonParams, jsonOption);
            if (s3Client == null) {
                // The return still runs the finally block, so the caller receives 4 followed by 3
                // with a null URL.
                callbackWrapper.keep(true).success(4, jsonParams, "federationAuthUrl request failed");
                return;
            }
            // getString throws JSONException when a key is absent. That exception is caught below
            // and reported as status 4.
            s3Client.setEndpoint(jsonParams.getString("endPoint"));
            String objectLocalPath = FileManager.getAbsolutePath(jsonParams.getString("objectLocalPath"));
            if (TextUtils.isEmpty(jsonParams.getString("bucket"))
                    || TextUtils.isEmpty(jsonParams.getString("endPoint"))
                    || TextUtils.isEmpty(objectLocalPath)) {
                callbackWrapper.keep(true).success(4, jsonParams, "upload data is empty");
                return;
            }
            // Resetting to 0 makes a repeated upload of the same path count from zero rather than
            // from a stale total.
            mCurPutSize.put(objectLocalPath, 0L);
            //上传进度回调需要用到
            File objectFile = new File(objectLocalPath);
            // File.length gives 0 for a missing file, so progress would then report against a
            // total of 0.
            long totalSize = objectFile.length();
            PutObjectResult result = s3Client.putObject(
                    new PutObjectRequest(jsonParams.getString("bucket"), jsonParams.getString("objectKey"), objectFile)
                            .withGeneralProgressListener(progressEvent -> {
                                // Only events with code 0 add bytes. Every event, whatever its
                                // code, is logged. For example, events of 1024 and 512 bytes on a
                                // 4096-byte file report 1024/4096 and then 1536/4096.
                                if (progressEvent.getEventCode() == 0) {
                                    //上传进度
                                    Long transferred = mCurPutSize.get(objectLocalPath);
                                    // Unboxing needs the entry put at the start of the upload.
                                    // Without it this line would throw a NullPointerException.
                                    transferred += progressEvent.getBytesTransferred();
                                    mCurPutSize.put(objectLocalPath, transferred);
                                    callbackWrapper.keep(true).success(2, jsonParams, transferred, totalSize);
                                }
                                Timber.d(progressEvent.getEventCode() + " : " + mCurPutSize.get(objectLocalPath));
                            }));
            Map<String, Object> metaData = result.getMetadata().getRawMetadata();
            // The resource URL is built from the response's raw metadata plus the request params
            // and endpoint.
            fileUrl = MinIOHelper.assembleResUrl(metaData, jsonParams, jsonParams.getString("endPoint"));
            Thread.sleep(100);
            mCurPutSize.remove(objectLocalPath);
        } catch (Exception e) {
            // fileUrl stays null on failure, so the finally block sends status 3 with a null URL
            // after this 4.
            callbackWrapper.keep(true).success(4, jsonParams, e.getMessage());
            Timber.e(e);
        } finally {
            //上传文件资源URL
            callbackWrapper.success(3, jsonParams, fileUrl);
        }
    }

    /**
     * 下载文件到指定路径
     */
    private void getObject(JSONObject jsonParams, final JSONObject jsonOption, CallbackWrapper callbackWrapper) {
        // When the helper reports a cache hit, the method returns before status 1 and sends
        // nothing itself.
        boolean cacheUsed = MinIOHelper.downLoadRes(jsonParams, callbackWrapper);
        if (cacheUsed) return;
        callbackWrapper.keep(true).success(1, jsonParams);
        S3ObjectInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            AmazonS3Client s3Client = MinIOHelper.getClient(jsonParams, jsonOption);
            if (s3Client == null) {
                callbackWrapper.keep(true).success(4, jsonParams, "federationAuthUrl request failed");
                // Returning inside try still runs finally, which sends status 3 after this error.
                return;
            }
            s3Client.setEndpoint(jsonParams.getString("endPoint"));
            String objectLocalPath = FileManager.getAbsolutePath(jsonParams.getString("objectLocalPath"));
            if (TextUtils.isEmpty(jsonParams.getString("bucket"))
                    || TextUtils.isEmpty(jsonParams.getString("endPoint"))
                    || TextUtils.isEmpty(objectLocalPath)) {
                callbackWrapper.keep(true).success(4, jsonParams, "down data is empty");
                return;
            }
            mCurGetSize.put(objectLocalPath, 0L);

            GetObjectRequest getObjectRequest = new GetObjectRequest(jsonParams.getString("bucket"),
                    jsonParams.getString("objectKey"));
            getObjectRequest.setGeneralProgressListener(progressEvent -> {
                if (progressEvent.getEventCode() == 0) {
                    //下载进度
                    Long transferred = mCurGetSize.get(objectLocalPath);
                    transferred += progressEvent.getBytesTransferred();
                    mCurGetSize.put(objectLocalPath, transferred);
                    // The total is recorded only after getObject returns, so events fired before
                    // that report a null total.
                    Long total = mTotalGetSize.get(objectLocalPath);
                    callbackWrapper.keep(true).success(2, jsonParams, transferred, total);
                }
                Timber.d(progressEvent.getEventCode() + " : " + mCurGetSize.get(objectLocalPath));
            });
            S3Object s3Object = s3Client.getObject(getObjectRequest);
            long totalSize = s3Object.getObjectMetadata().getContentLength();
            mTotalGetSize.put(objectLocalPath, totalSize);

            inputStream = s3Object.getObjectContent();
            File objectFile = new File(objectLocalPath);
            IOUtils.createFolder(objectFile.getPath());
            // Any existing file or folder at the target path is deleted, so the download never
            // appends to old content.
            IOUtils.delFileOrFolder(objectFile);

            fileOutputStream = new FileOutputStream(objectFile);
            byte[] buffer = new byte[1024];
            int n = 0;
            // read returns -1 at end of stream and at least 1 otherwise, so the test against 0
            // ends the loop only at the end.
            while ((n = inputStream.read(buffer, 0, 1024)) > 0) {
                fileOutputStream.write(buffer, 0, n);
            }
            // The streams are closed here and again by closeQuietly in finally. That covers the
            // path where an exception skips these lines.
            fileOutputStream.close();
            inputStream.close();
            Thread.sleep(100);
            mCurGetSize.remove(objectLocalPath);
            mTotalGetSize.remove(objectLocalPath);
        } catch (Exception e) {
            callbackWrapper.keep(true).success(4, jsonParams, e.getMessage());
            Timber.e(e);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
            IOUtils.closeQuietly(inputStream);
            callbackWrapper.success(3, jsonParams);
        }
    }

    /**
     * Each item in "data" carries its own bucket, objectKey and objectLocalPath, but the client
     * and endpoint come from the top-level params. One failing item sends 4 and the loop
     * continues. Each success sends 2 and then 5, both with the 1-based index, the count and the
     * URL.
     */
    private synchronized void putObjects(JSONObject jsonParams, final JSONObject jsonOption, CallbackWrapper callbackWrapper) {
        callbackWrapper.keep(true).success(1, jsonParams);
        JSONObject jsonObjectData = null;
        try {
            JSONArray array = jsonParams.getJSONArray("data");
            // Reading item 0 early means a failure before the loop is reported against that item.
            // An empty array throws here instead, and the error is reported against jsonParams.
            jsonObjectData = array.getJSONObject(0);
            AmazonS3Client s3Client = MinIOHelper.getClient(jsonParams, jsonOption);
            if (s3Client == null) {
                // Throwing sends the failure through the outer catch, which reports it against
                // item 0.
                throw new RuntimeException("federationAuthUrl request failed");
            }
            s3Client.setEndpoint(jsonParams.getString("endPoint"));
            PutObjectResult result = null;
            Map<String, Object> metaData = null;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                jsonObjectData = array.getJSONObject(i);
                try {
                    result = s3Client.putObject(
                            new PutObjectRequest(jsonObjectData.getString("bucket"), jsonObjectData.getString("objectKey"),
                                    new File(FileManager.getAbsolutePath(jsonObjectData.getString("objectLocalPath")))));
                    metaData = result.getMetadata().getRawMetadata();
                    callbackWrapper.keep(true).success(2, jsonObjectData, i + 1, length,
                            MinIOHelper.assembleResUrl(metaData, jsonObjectData, jsonParams.getString("endPoint")));
                    callbackWrapper.keep(true).success(5, jsonObjectData, i + 1, length,
                            MinIOHelper.assembleResUrl(metaData, jsonObjectData, jsonParams.getString("endPoint")));
                } catch (Exception e) {
                    callbackWrapper.keep(true).success(4, jsonObjectData, e.getMessage());
                }
            }
        } catch (Exception e) {
            if (jsonObjectData != null) {
                callbackWrapper.keep(true).success(4, jsonObjectData, e.getMessage());
            } else {
                callbackWrapper.keep(true).success(4, jsonParams, e.getMessage());
            }
            Timber.e(e);
        } finally {
            callbackWrapper.success(3, jsonParams);
        }
    }

    /**
     * Items are handled in order, and each is first offered to the cache through
     * downLoadResSingle. The client is built only for the first item the cache cannot serve, so a
     * batch served entirely from cache never requests credentials.
     */
    private void getObjects(JSONObject jsonParams, final JSONObject jsonOption, CallbackWrapper callbackWrapper) {
        callbackWrapper.keep(true).success(1, jsonParams);
        FileOutputStream fileOutputStream = null;
        JSONObject jsonObjectData = null;
        try {
            JSONArray array = jsonParams.getJSONArray("data");
            jsonObjectData = array.getJSONObject(0);
            S3ObjectInputStream s3ObjectInputStream = null;

            AmazonS3Client s3Client = null;

            int length = array.length();
            for (int i = 0; i < length; i++) {
                jsonObjectData = array.getJSONObject(i);
                boolean cacheUsed = MinIOHelper.downLoadResSingle(jsonObjectData, callbackWrapper, i + 1, length);
                if (cacheUsed) continue;
                try {
                    GetObjectRequest getObjectRequest = new GetObjectRequest(jsonObjectData.getString("bucket"),
                            jsonObjectData.getString("objectKey"));
                    if (s3Client == null) {
                        s3Client = MinIOHelper.getClient(jsonParams, jsonOption);
                        if (s3Client != null) {
                            s3Client.setEndpoint(jsonParams.getString("endPoint"));
                        } else {
                            // The return still runs both finally blocks, closing this item's
                            // streams and sending status 3 for the batch.
                            callbackWrapper.keep(true).success(4, jsonParams, "federationAuthUrl request failed");
                            return;
                        }
                    }
                    S3Object s3Object = s3Client.getObject(getObjectRequest);
                    s3ObjectInputStream = s3Object.getObjectContent();

                    File objectFile = new File(FileManager.getAbsolutePath(jsonObjectData.getString("objectLocalPath")));
                    IOUtils.createFolder(objectFile.getPath());
                    IOUtils.delFileOrFolder(objectFile);

                    fileOutputStream = new FileOutputStream(objectFile);
                    byte[] bytes = new byte[1024];
                    int n = 0;
                    while ((n = s3ObjectInputStream.read(bytes, 0, 1024)) > 0) {
                        fileOutputStream.write(bytes, 0, n);
                    }
                    // Downloads report no byte-level progress. Status 2 and 5 are sent once per
                    // item with its 1-based index, e.g. 2 of 3.
                    callbackWrapper.keep(true).success(2, jsonObjectData, i + 1, length);
                    callbackWrapper.keep(true).success(5, jsonObjectData, i + 1, length);
                } catch (Exception e) {
                    callbackWrapper.keep(true).success(4, jsonObjectData, e.getMessage());
                } finally {
                    IOUtils.closeQuietly(fileOutputStream);
                    IOUtils.closeQuietly(s3ObjectInputStream);
                    // Clearing the references stops the next item's finally from closing streams
                    // it did not open.
                    fileOutputStream = null;
                    s3ObjectInputStream = null;
                }
            }
        } catch (Exception e) {
            if (jsonObjectData != null) {
                callbackWrapper.keep(true).success(4, jsonObjectData, e.getMessage());
            } else {
                callbackWrapper.keep(true).success(4, jsonParams, e.getMessage());
            }
            Timber.e(e);
        } finally {
            callbackWrapper.success(3, jsonParams);
        }
    }

    /**
     * Unlike the transfer actions, it answers once through plain success or error. On success it
     * returns the object's raw metadata serialized to JSON by GsonInit. objectKey is not checked
     * for emptiness.
     */
    private void headObject(JSONObject jsonParams, final JSONObject jsonOption, CallbackWrapper callbackWrapper) {
        try {
            AmazonS3Client s3Client = MinIOHelper.getClient(jsonParams, jsonOption);
            if (s3Client == null) {
                callbackWrapper.error("federationAuthUrl request failed");
                return;
            }
            s3Client.setEndpoint(jsonParams.getString("endPoint"));
            if (TextUtils.isEmpty(jsonParams.getString("bucket"))
                    || TextUtils.isEmpty(jsonParams.getString("endPoint"))) {
                callbackWrapper.error("upload data is empty");
                return;
            }
            ObjectMetadata objectMetadata = s3Client.getObjectMetadata(jsonParams.getString("bucket"),
                    jsonParams.getString("objectKey"));
            callbackWrapper.success(GsonInit.toJson(objectMetadata.getRawMetadata()));
        } catch (Exception e) {
            callbackWrapper.error(e.getMessage());
            Timber.e(e);
        }
    }

    /**
     * Core size 0 with a maximum of 1 gives at most one worker. It ends after 60 idle seconds and
     * is created again when the next task arrives. The queue is unbounded, so AbortPolicy applies
     * only after shutdown. Workers are named thread_minio.
     */
    private void checkThreadPool() {
        threadPool = new ThreadPoolExecutor(0, 1
                , 60, TimeUnit.SECONDS
                , new LinkedBlockingQueue<>()
                , r -> {
            Thread thread = new Thread(r);
            thread.setName("thread_minio");
            return thread;
        }
                , new ThreadPoolExecutor.AbortPolicy());
    }
}
