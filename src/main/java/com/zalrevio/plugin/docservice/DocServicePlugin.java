/*
 * Exposes document-service operations to JavaScript through Cordova: upload, download, metadata
 * lookup, delete and zip packaging, each for a single object or a batch. onExecute hands each call
 * to the Cordova thread pool. There a handler parses the first JSON argument into a params entity,
 * checks server info and required fields, and delegates to DocUpload, DocDownload, DocMetadata or
 * DocDelete using one shared OkHttpClient. Transfer calls stream numbered status messages through
 * the callback before the final result, while metadata, delete and package calls reply once.
 * DocException codes and messages pass through unchanged; other failures become DEF_ERROR with a
 * stack trace.
 */
package com.zalrevio.plugin.docservice;

import android.util.Log;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.plugin.docservice.doc.DocDelete;
import com.zalrevio.plugin.docservice.doc.DocDownload;
import com.zalrevio.plugin.docservice.doc.DocException;
import com.zalrevio.plugin.docservice.doc.DocMetadata;
import com.zalrevio.plugin.docservice.doc.DocUpload;
import com.zalrevio.plugin.docservice.doc.DocUtil;
import com.zalrevio.plugin.docservice.doc.ProgressListener;
import com.zalrevio.plugin.docservice.params.BaseEntity;
import com.zalrevio.plugin.docservice.params.DeleteObjectParams;
import com.zalrevio.plugin.docservice.params.DeleteObjectsParams;
import com.zalrevio.plugin.docservice.params.GetObjectEntity;
import com.zalrevio.plugin.docservice.params.HeadObjectParams;
import com.zalrevio.plugin.docservice.params.HeadObjectsParams;
import com.zalrevio.plugin.docservice.params.PackageObjectsParams;
import com.zalrevio.plugin.docservice.params.PutObjectEntity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocServicePlugin extends BaseCordovaPlugin {

    //js请求结果状态码
    private static final int START = 1;         //开始
    private static final int PROGRESS = 2;      //进度
    private static final int SUCCESS = 3;       //成功
    /**
     * In batch calls ERROR marks one failed item and the loop goes on; single-object calls report
     * failure through callback.error instead.
     */
    private static final int ERROR = 4;         //失败
    private static final int FINISH = 5;        //完成

    /**
     * All calls share this one client and so its connection pool and dispatcher; the long timeouts
     * allow large transfers, e.g. a read may stall for up to five minutes before it ends in an
     * IOException.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .writeTimeout(5, TimeUnit.MINUTES)
            .build();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every call still tracked by this client's dispatcher, so transfers running on
        // pool threads stop when the plugin is destroyed, ending in an IOException.
        httpClient.dispatcher().cancelAll();
    }

    @Override
    protected boolean onExecute(String action, JSONArray data, CallbackWrapper callback) throws JSONException {
        // Every handler makes blocking network calls, so the work runs on a pool thread; onExecute
        // returns true at once, and results reach JavaScript only through the callback.
        cordova.getThreadPool().execute(() -> {
            switch (action) {
                case "putObject":
                    putObject(data, callback);
                    break;
                case "putObjects":
                    putObjects(data, callback);
                    break;
                case "getObject":
                    getObject(data, callback);
                    break;
                case "getObjects":
                    getObjects(data, callback);
                    break;
                case "headObject":
                    headObject(data, callback);
                    break;
                case "headObjects":
                    headObjects(data, callback);
                    break;
                case "deleteObject":
                    deleteObject(data, callback);
                    break;
                case "deleteObjects":
                    deleteObjects(data, callback);
                    break;
                case "packageObjects":
                    packageObjects(data, callback);
                    break;
            }
        });
        return true;
    }

    private void putObject(JSONArray data, CallbackWrapper callback) {
        // checkServerInfo is handed the callback, and the handler returns when it reports false,
        // so no START is sent for bad server info.
        BaseEntity baseEntity = DocUtil.fromJson(data, BaseEntity.class);
        if (!DocUtil.checkServerInfo(baseEntity, callback)) return;

        JSONObject json = data.optJSONObject(0);
        // optBoolean gives false when isV2 is absent, so the non-V2 path is the default.
        boolean isV2 = json.optBoolean("isV2");

        // Messages sent with keep(true) are intermediate; the final success or error at the end of
        // the handler is sent without it.
        callback.keep(true).success(START);
        try {
            String result = DocUpload.upload(cordova.getContext(), httpClient, baseEntity
                    , GsonInit.fromJson(json, PutObjectEntity.class), isV2, new ProgressListener() {
                        @Override
                        public void onUploadProgress(long total, long length) {
                            // The listener receives (total, length), but JavaScript gets length
                            // first and total second.
                            callback.keep(true).success(PROGRESS, length, total);
                        }
                    });

            callback.success(SUCCESS, result);
        } catch (JSONException | IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }

    private void putObjects(JSONArray data, CallbackWrapper callback) {
        BaseEntity baseEntity = DocUtil.fromJson(data, BaseEntity.class);
        if (!DocUtil.checkServerInfo(baseEntity, callback)) return;

        JSONObject json = data.optJSONObject(0);
        JSONArray list = json.optJSONArray("data");
        boolean isV2 = json.optBoolean("isV2");
        // A missing or empty data array is rejected before START is sent.
        if (list == null || list.length() == 0) {
            callback.paramsError("data 不能为空");
            return;
        }

        callback.keep(true).success(START);
        int size = list.length();

        for (int i = 0; i < size; i++) {
            JSONObject info = list.optJSONObject(i);
            // An entry that is not an object is replaced by an empty object, so it still goes
            // through upload and gets its own item message, e.g. in an array of three whose second
            // entry is a number.
            if (info == null) {
                info = new JSONObject();
            }

            try {
                // This overload takes no progress listener, so batches report no byte progress;
                // here PROGRESS means one item has finished.
                String result = DocUpload.upload(cordova.getContext(), httpClient, baseEntity
                        , GsonInit.fromJson(info, PutObjectEntity.class), isV2);

                // The payload is the item, its 1-based position, the total and the result, e.g.
                // the third of five items sends 3 and 5.
                callback.keep(true).success(PROGRESS, info, i + 1, size, result);
            } catch (JSONException | IOException e) {
                // An item failure is sent as a success message carrying an error JSON, which keeps
                // the channel open and lets the loop move on to the next item.
                callback.keep(true).success(ERROR, CallbackWrapper.errorJSON(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e)), info);
            } catch (DocException e) {
                callback.keep(true).success(ERROR, CallbackWrapper.errorJSON(e.getCode(), e.getMessage()), info);
            }
        }
        // FINISH closes the batch once the loop has gone through every item, however many of them
        // failed.
        callback.success(FINISH);
    }

    private void getObject(JSONArray data, CallbackWrapper callback) {
        BaseEntity baseEntity = DocUtil.fromJson(data, BaseEntity.class);
        if (!DocUtil.checkServerInfo(baseEntity, callback)) return;

        JSONObject json = data.optJSONObject(0);
        boolean isV2 = json.optBoolean("isV2");

        callback.keep(true).success(START);
        try {
            String result = DocDownload.download(httpClient, baseEntity, GsonInit.fromJson(json, GetObjectEntity.class)
                    , isV2, new ProgressListener() {
                        @Override
                        public void onDownloadProgress(long total, long length) {
                            // Uses the same length-then-total order as upload progress.
                            callback.keep(true).success(PROGRESS, length, total);
                        }
                    });

            callback.success(SUCCESS, result);
        } catch (IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }

    private void getObjects(JSONArray data, CallbackWrapper callback) {
        BaseEntity baseEntity = DocUtil.fromJson(data, BaseEntity.class);
        if (!DocUtil.checkServerInfo(baseEntity, callback)) return;

        JSONObject json = data.optJSONObject(0);
        JSONArray list = json.optJSONArray("data");
        boolean isV2 = json.optBoolean("isV2");

        if (list == null || list.length() == 0) {
            callback.paramsError("data 不能为空");
            return;
        }

        callback.keep(true).success(START);
        int size = list.length();

        for (int i = 0; i < size; i++) {
            JSONObject info = list.optJSONObject(i);
            if (info == null) {
                info = new JSONObject();
            }

            try {
                // Items download one after another on this pool thread, so a slow file delays the
                // ones after it.
                String result = DocDownload.download(httpClient, baseEntity
                        , GsonInit.fromJson(info, GetObjectEntity.class), isV2);

                callback.keep(true).success(PROGRESS, info, i + 1, size, result);
            } catch (IOException e) {
                callback.keep(true).success(ERROR, CallbackWrapper.errorJSON(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e)), info);
            } catch (DocException e) {
                callback.keep(true).success(ERROR, CallbackWrapper.errorJSON(e.getCode(), e.getMessage()), info);
            }
        }
        callback.success(FINISH);
    }

    private void headObject(JSONArray data, CallbackWrapper callback) {
        HeadObjectParams params = DocUtil.fromJson(data, HeadObjectParams.class);
        if (!DocUtil.checkServerInfo(params, callback)) return;

        // A guid is required; metadata lookups send no START or PROGRESS and reply with a single
        // JSONObject of headers.
        if (StrUtils.isEmpty(params.getGuid())) {
            callback.paramsError("guid 不能为空");
            return;
        }

        try {
            JSONObject headers = DocMetadata.getHeaders(httpClient, params);
            callback.success(headers);
        } catch (JSONException | IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }

    private void headObjects(JSONArray data, CallbackWrapper callback) {
        HeadObjectsParams params = DocUtil.fromJson(data, HeadObjectsParams.class);
        if (!DocUtil.checkServerInfo(params, callback)) return;

        // A null or empty guids list is rejected before any request is made.
        if (params.getGuids() == null || params.getGuids().isEmpty()) {
            callback.paramsError("guids 不能为空");
            return;
        }

        try {
            JSONArray metadata = DocMetadata.getMetadata(httpClient, params);
            // The whole metadata array comes back in one reply; a failure ends the call with a
            // single error, with no per-guid ERROR messages.
            callback.success(metadata);
        } catch (JSONException | IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }

    private void deleteObject(JSONArray data, CallbackWrapper callback) {
        DeleteObjectParams params = DocUtil.fromJson(data, DeleteObjectParams.class);
        if (!DocUtil.checkServerInfo(params, callback)) return;

        if (StrUtils.isEmpty(params.getGuid())) {
            callback.paramsError("guid 不能为空");
            return;
        }

        try {
            DocDelete.delete(httpClient, params);
            // A single delete replies with a success that carries no payload.
            callback.success();
        } catch (IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }

    private void deleteObjects(JSONArray data, CallbackWrapper callback) {
        DeleteObjectsParams params = DocUtil.fromJson(data, DeleteObjectsParams.class);
        if (!DocUtil.checkServerInfo(params, callback)) return;

        if (params.getGuids() == null || params.getGuids().isEmpty()) {
            callback.paramsError("guids 不能为空");
            return;
        }

        try {
            // The batch delete returns a JSONObject, which is forwarded to JavaScript unchanged.
            JSONObject result = DocDelete.delete(httpClient, params);
            callback.success(result);
        } catch (JSONException | IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }

    private void packageObjects(JSONArray data, CallbackWrapper callback) {
        PackageObjectsParams params = DocUtil.fromJson(data, PackageObjectsParams.class);
        if (!DocUtil.checkServerInfo(params, callback)) return;

        // At least one of guids and children must be non-empty; either one alone is enough.
        if ((params.getGuids() == null || params.getGuids().isEmpty())
                && (params.getChildren() == null || params.getChildren().isEmpty())) {
            callback.paramsError("guids、children 不能同时为空");
            return;
        }

        if (StrUtils.isEmpty(params.getZipFileName())) {
            callback.paramsError("zipFileName 不能为空");
            return;
        }

        // localSavePath is required unless saveAs is true, e.g. saveAs true with no path passes,
        // while saveAs false or absent with no path is rejected.
        if (!params.isSaveAs() && StrUtils.isEmpty(params.getLocalSavePath())) {
            callback.paramsError("saveAs不传或为false时localSavePath必传");
            return;
        }

        try {
            // Packaging returns one result (the document id or the saved path) with no progress messages.
            String result = DocDownload.batchDownload(httpClient, params);
            callback.success(result);
        } catch (JSONException | IOException e) {
            callback.error(CallbackWrapper.DEF_ERROR, Log.getStackTraceString(e));
        } catch (DocException e) {
            callback.error(e.getCode(), e.getMessage());
        }
    }
}
