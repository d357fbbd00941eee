/*
 * Executes SQL for SQLitePlugin calls. executeSql runs one statement and executeSqlInTransaction a
 * list of them, both through execute. execute uses a cursor for selects and a compiled statement
 * otherwise, binds the JSON arguments with bind and turns result rows into JSON with rows.
 * Failures reach the callback through defError instead of being thrown.
 */
package com.zalrevio.plugin.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import com.zalrevio.plugin.sqlite.bean.SQLParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Runs SQL for SQLitePlugin. A query answers {rows: [{column: value}]}; any other statement
 * {rowsAffected, insertId} (insertId for INSERT/REPLACE only). Bind arguments are bound as
 * parameters in their JSON type.
 */
public class DBHandler {

    private DBHandler() {
    }

    public static void executeSql(SQLiteDatabase database, SQLParams params, SQLiteCallback callback) {
        try {
            // Any SQL or JSON exception is reported through the callback, never thrown to the
            // caller.
            callback.success(execute(database, params));
        } catch (Exception e) {
            e.printStackTrace();
            callback.defError(e);
        }
    }

    /**
     * Runs every statement ([sql, bindArgs?] or a plain sql string) in one transaction and answers
     * their results in order; the first failure rolls all of them back.
     */
    public static void executeSqlInTransaction(SQLiteDatabase database, JSONArray statements, SQLiteCallback callback) {
        JSONArray results = new JSONArray();
        try {
            database.beginTransaction();
            try {
                for (int i = 0; i < statements.length(); i++) {
                    JSONArray statement = statements.optJSONArray(i);
                    // Each entry is either an array whose first item is the sql and whose second
                    // is the optional argument array, or a bare sql string.
                    SQLParams params = statement != null
                            ? new SQLParams(statement.getString(0), statement.optJSONArray(1))
                            : new SQLParams(statements.getString(i), null);
                    results.put(execute(database, params));
                }
                database.setTransactionSuccessful();
            } finally {
                // endTransaction rolls back unless setTransactionSuccessful was reached, which
                // happens only when every statement succeeded; the exception then reaches the
                // catch and no partial results are sent.
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.defError(e);
            return;
        }
        callback.success(results);
    }

    private static JSONObject execute(SQLiteDatabase database, SQLParams params) throws JSONException {
        JSONArray args = params.getBindArgs();
        JSONObject result = new JSONObject();
        if (params.isQueryStatement()) {
            // The cursor factory binds the arguments onto the query itself, because rawQuery's
            // selection arguments can only be strings; selectionArgs is therefore null.
            try (Cursor cursor = database.rawQueryWithFactory((db, driver, table, query) -> {
                bind(query, args);
                return new SQLiteCursor(driver, table, query);
            }, params.getSql(), null, null)) {
                result.put("rows", rows(cursor));
            }
            return result;
        }
        try (SQLiteStatement statement = database.compileStatement(params.getSql())) {
            bind(statement, args);
            // Upper-cased and trimmed so the prefix checks ignore case and leading spaces.
            String sql = params.getSql().trim().toUpperCase(Locale.US);
            if (sql.startsWith("INSERT") || sql.startsWith("REPLACE")) {
                result.put("insertId", statement.executeInsert());
                // An INSERT or REPLACE is reported as one affected row, along with the new rowid.
                result.put("rowsAffected", 1);
            } else if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_UPDATE) {
                result.put("rowsAffected", statement.executeUpdateDelete());
            } else {
                // Other statements, such as CREATE TABLE, run without a row count and report 0.
                statement.execute();
                result.put("rowsAffected", 0);
            }
        }
        return result;
    }

    private static void bind(SQLiteProgram program, JSONArray args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length(); i++) {
            Object value = args.opt(i);
            // SQLite placeholders are numbered from 1, so JSON element 0 binds to the first ?.
            int index = i + 1;
            // Example: [true, 3, 2.5, "a", null] binds 1, 3, 2.5, 'a' and NULL; nested objects or
            // arrays bind as their JSON text.
            if (value == null || value == JSONObject.NULL) {
                program.bindNull(index);
            } else if (value instanceof Boolean) {
                program.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer || value instanceof Long) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Number) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    private static JSONArray rows(Cursor cursor) throws JSONException {
        JSONArray rows = new JSONArray();
        String[] columns = cursor.getColumnNames();
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject();
            for (int i = 0; i < columns.length; i++) {
                // Each value keeps its storage type; columns that share a name overwrite each
                // other in the row object, and the later one wins.
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(columns[i], JSONObject.NULL);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(columns[i], cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(columns[i], cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        // Blobs have no JSON form, so they become Base64 text on a single line.
                        row.put(columns[i], Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                        break;
                    default:
                        row.put(columns[i], cursor.getString(i));
                }
            }
            rows.put(row);
        }
        return rows;
    }
}
