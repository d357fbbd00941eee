/*
 * Drives SQLitePlugin through the Cordova exec path of a test host and checks the status and JSON
 * of each answer. setUp gives every test a fresh activity, the plugin instance and a database path
 * under the activity's files directory. Every call goes through run, which waits for a result
 * before returning. The first test takes one database from open through writes, queries and
 * transactions to close and delete. The second test checks the error answers for bad or
 * out-of-order calls.
 */
package com.zalrevio.plugin;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class SQLitePluginTest {

    /**
     * Statuses are held as ordinals because RecordingCallback.lastStatus is compared against plain
     * ints.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private CordovaPlugin plugin;
    private String path;

    @Before
    public void setUp() {
        DaemonActivity activity = PluginHost.start().get();
        plugin = PluginHost.plugin(activity, "SQLitePlugin");
        // Only the path is built here; no file exists until the plugin's open action runs.
        path = new File(activity.getFilesDir(), "page.db").getAbsolutePath();
    }

    /**
     * Fails the test unless a result arrives within the 5000 ms limit passed to await, then hands
     * back the callback so the caller can read its last status or message.
     */
    private RecordingCallback run(String action, Object... args) throws Exception {
        RecordingCallback callback = PluginHost.exec(plugin, action, args);
        assertTrue(action + " answered", callback.await(1, 5000));
        return callback;
    }

    @Test
    public void openWriteQueryTransactionCloseDelete() throws Exception {
        assertEquals(OK, run("open", path).lastStatus());
        assertEquals(OK, run("executeSql", path, "CREATE TABLE t (name TEXT, n INTEGER, x REAL)").lastStatus());

        // The bound text holds a quote and SQL keywords, and x is bound to JSON null; reading the
        // same text back and finding the table intact shows the value went in as a parameter.
        JSONObject insert = new JSONObject(run("executeSql", path, "INSERT INTO t VALUES (?, ?, ?)",
                new JSONArray().put("a'b); DROP TABLE t;--").put(2).put(JSONObject.NULL)).lastMessage());
        // A first row in a new table gets rowid 1, so insertId is 1.
        assertEquals(1, insert.getLong("insertId"));
        assertEquals(1, insert.getInt("rowsAffected"));

        JSONObject query = new JSONObject(run("executeSql", path, "SELECT name, n, x FROM t WHERE n = ?",
                new JSONArray().put(2)).lastMessage());
        JSONObject row = query.getJSONArray("rows").getJSONObject(0);
        assertEquals("a'b); DROP TABLE t;--", row.getString("name"));
        assertEquals(2, row.getInt("n"));
        assertTrue(row.isNull("x"));

        // Each entry is an array holding the SQL and an optional array of arguments. The UPDATE
        // then touches both the earlier row and "c", so result index 1 reports 2 rows.
        JSONArray statements = new JSONArray()
                .put(new JSONArray().put("INSERT INTO t (name, n) VALUES (?, ?)").put(new JSONArray().put("c").put(3)))
                .put(new JSONArray().put("UPDATE t SET n = n + 10"));
        JSONArray results = new JSONArray(run("executeSqlInTransaction", path, statements).lastMessage());
        assertEquals(2, results.getJSONObject(1).getInt("rowsAffected"));

        // A failing statement rolls the whole transaction back.
        statements = new JSONArray().put("DELETE FROM t").put("INSERT INTO missing VALUES (1)");
        // The DELETE alone would empty the table, but the insert into a table that does not exist
        // fails, so the count below is still 2.
        assertEquals(ERROR, run("executeSqlInTransaction", path, statements).lastStatus());
        JSONObject count = new JSONObject(run("executeSql", path, "SELECT count(*) AS c FROM t").lastMessage());
        assertEquals(2, count.getJSONArray("rows").getJSONObject(0).getInt("c"));

        // The database is closed before delete removes its file.
        assertEquals(OK, run("close", path).lastStatus());
        assertEquals(OK, run("delete", path).lastStatus());
        assertFalse(new File(path).exists());
    }

    @Test
    public void checkedMistakes() throws Exception {
        // An empty path is refused with code 1001 and the message checked below.
        RecordingCallback callback = run("open", "");
        assertEquals(ERROR, callback.lastStatus());
        assertEquals(1001, new JSONObject(callback.lastMessage()).getInt("code"));
        assertEquals("path不能为空", new JSONObject(callback.lastMessage()).getString("message"));

        // This test never opens path, so executeSql answers with "database not open".
        callback = run("executeSql", path, "SELECT 1");
        assertEquals(ERROR, callback.lastStatus());
        assertEquals("database not open", new JSONObject(callback.lastMessage()).getString("message"));

        assertEquals("db文件不存在", new JSONObject(run("delete", path).lastMessage()).getString("message"));

        // vacuum always answers ERROR with code -1 here.
        callback = run("vacuum", path);
        assertEquals(ERROR, callback.lastStatus());
        assertEquals(-1, new JSONObject(callback.lastMessage()).getInt("code"));
        assertEquals("android not support vacuum", new JSONObject(callback.lastMessage()).getString("message"));
    }
}
