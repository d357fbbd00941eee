package com.zalrevio.core.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SQLite databases the page has opened, keyed by file path.
 */
public class DBOpenHelper {

    private static final DBOpenHelper INSTANCE = new DBOpenHelper();

    private final Map<String, SQLiteDatabase> databases = new ConcurrentHashMap<>();

    private DBOpenHelper() {
    }

    public static DBOpenHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the database file at path, creating it when it does not exist. */
    public void open(String path) {
        databases.put(path, SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public void close(String path) {
        SQLiteDatabase database = databases.remove(path);
        if (database != null) {
            database.close();
        }
    }

    /** Deletes the database file and its journal files. */
    public void delete(String path) {
        if (!SQLiteDatabase.deleteDatabase(new File(path))) {
            throw new IllegalStateException("delete failed: " + path);
        }
    }

    /** The open database at path, null when it is not open. */
    public SQLiteDatabase getDatabase(String path) {
        return databases.get(path);
    }
}
