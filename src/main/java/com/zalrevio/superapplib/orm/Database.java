package com.zalrevio.superapplib.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite database; it holds the queue of photo uploads that UploadService works through.
 */
public class Database extends SQLiteOpenHelper {

    public static final String NAME = "superapp.db";
    public static final String TABLE_UPLOAD_PHOTO_TASK = "upload_photo_task";

    private static final int VERSION = 1;

    public Database(Context context) {
        super(context, NAME, null, VERSION);
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_UPLOAD_PHOTO_TASK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, appCode TEXT,"
                + " maxK INTEGER, objectKey TEXT, filePath TEXT, isOriginal INTEGER, uploadType INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
