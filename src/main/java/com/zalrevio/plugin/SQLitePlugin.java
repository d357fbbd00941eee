/*
 * Gives JavaScript access to SQLite databases identified by file path, with opening, closing and
 * deletion done through the DBOpenHelper singleton and statements run off the calling thread by
 * DBHandler. Each request's Cordova callback is wrapped in a SQLiteCallback. Statements that
 * SQLParams classifies as queries run on a shared pool sized to the processor count, while other
 * statements go to a single-thread executor kept per database path, so they run in submission
 * order for that database. close and delete remove and shut down that path's executor; batches run
 * on Cordova's thread pool.
 */
package com.zalrevio.plugin;

import android.database.sqlite.SQLiteDatabase;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.DBOpenHelper;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.plugin.sqlite.DBHandler;
import com.zalrevio.plugin.sqlite.SQLiteCallback;
import com.zalrevio.plugin.sqlite.bean.SQLParams;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class SQLitePlugin extends BaseCordovaPlugin {

    /**
     * One single-thread executor per database path, created lazily by executeSql and removed by
     * close or delete.
     */
    private Map<String, ExecutorService> serialExecutors = new ConcurrentHashMap<>();
    /**
     * Shared by all databases for queries; its size is the core count at plugin construction, e.g.
     * 8 threads on an 8-core device.
     */
    private ExecutorService parallelExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    @Override
    public boolean onExecute(String action, JSONArray args, CallbackWrapper callbackCtx) throws JSONException {
        SQLiteCallback callback = new SQLiteCallback(callbackCtx);
        switch (action) {
            case "open":
                open(args, callback);
                return true;
            case "close":
                close(args, callback);
                return true;
            case "delete":
                delete(args, callback);
                return true;
            case "executeSql":
                executeSql(args, callback);
                return true;
            case "executeSqlInTransaction":
                executeSqlInTransaction(args, callback);
                return true;
            default:
                // Unknown actions are still claimed with true and answered with an error naming
                // the action, instead of returning false.
                callbackCtx.defError("android not support " + action);
                return true;
        }
    }

    /**
     * 打开数据库
     */
    private void open(JSONArray args, SQLiteCallback callback) {
        String path = args.optString(0);
        if (StrUtils.isEmpty(path)) {
            callback.paramsError("path不能为空");
            return;
        }
        try {
            // The path is closed before it is opened, so open also serves to reopen a database
            // that is already open.
            DBOpenHelper.getInstance().close(path);
            DBOpenHelper.getInstance().open(path);
            callback.success();
        } catch (Exception e) {
            e.printStackTrace();
            callback.defError(e);
        }
    }

    /**
     * 关闭数据库
     */
    private void close(JSONArray args, SQLiteCallback callback) {
        String path = args.optString(0);
        if (StrUtils.isEmpty(path)) {
            callback.paramsError("path不能为空");
            return;
        }
        try {
            DBOpenHelper.getInstance().close(path);
            // shutdown lets statements already queued on this path's executor run but accepts no
            // new ones; the next non-query executeSql for the path creates a fresh executor.
            ExecutorService serialExecutor = serialExecutors.remove(path);
            if (serialExecutor != null) serialExecutor.shutdown();
            callback.success();
        } catch (Exception e) {
            e.printStackTrace();
            callback.defError(e);
        }
    }

    /**
     * 删除数据库
     */
    private void delete(JSONArray args, SQLiteCallback callback) {
        String path = args.optString(0);
        if (StrUtils.isEmpty(path)) {
            callback.paramsError("path不能为空");
            return;
        }
        File file = new File(path);

        // Deletion needs an existing regular file; a missing path or a directory is a parameter
        // error before anything is closed.
        if (!file.exists() || !file.isFile()) {
            callback.paramsError("db文件不存在");
            return;
        }

        try {
            DBOpenHelper.getInstance().close(path);
            DBOpenHelper.getInstance().delete(path);
            ExecutorService serialExecutor = serialExecutors.remove(path);
            if (serialExecutor != null) serialExecutor.shutdown();
            callback.success();
        } catch (Exception e) {
            e.printStackTrace();
            callback.defError(e);
        }
    }

    /**
     * 执行sql；查询并行执行，其余语句按数据库串行执行
     */
    private void executeSql(JSONArray args, SQLiteCallback callback) {
        String path = args.optString(0);
        String sql = args.optString(1);
        JSONArray bindArgs = args.optJSONArray(2);
        if (StrUtils.isEmpty(path) || StrUtils.isEmpty(sql)) {
            callback.paramsError("path和sql不能为空");
            return;
        }

        final SQLiteDatabase database = DBOpenHelper.getInstance().getDatabase(path);
        // A null handle is answered with "database not open", so open must come before executeSql
        // for the path.
        if (database == null) {
            callback.paramsError("database not open");
            return;
        }
        // bindArgs is null when index 2 is missing or not an array.
        final SQLParams sqlParams = new SQLParams(sql, bindArgs);
        ExecutorService executorService;
        if (sqlParams.isQueryStatement()) {
            executorService = parallelExecutor;
        } else {
            // The per-path executor is made on the first non-query statement and reused, keeping
            // those statements to one database in order.
            executorService = serialExecutors.get(path);
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
                serialExecutors.put(path, executorService);
            }
        }
        // The statement runs asynchronously and DBHandler answers through the callback, so this
        // method returns before it finishes.
        executorService.submit(() -> DBHandler.executeSql(database, sqlParams, callback));
    }

    /**
     * 批量执行sql
     */
    private void executeSqlInTransaction(JSONArray args, SQLiteCallback callback) {
        String path = args.optString(0);
        JSONArray statements = args.optJSONArray(1);
        if (StrUtils.isEmpty(path) || statements == null) {
            callback.paramsError("path和statements不能为空");
            return;
        }

        final SQLiteDatabase database = DBOpenHelper.getInstance().getDatabase(path);
        if (database == null) {
            callback.paramsError("database not open");
            return;
        }
        // Batches run on Cordova's shared pool rather than on the path's serial executor.
        cordova.getThreadPool().submit(() -> DBHandler.executeSqlInTransaction(database, statements, callback));
    }

}
