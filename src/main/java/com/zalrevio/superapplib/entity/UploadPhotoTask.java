/*
 * Maps one upload-queue row to public fields. save inserts the fields and keeps the new row id,
 * delete removes the row by that id, and findAll reads every row back in _id order. Each call
 * opens the writable database from AppInitImpl.
 */
package com.zalrevio.superapplib.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrevio.superapplib.orm.Database;
import com.zalrevio.superapplib.plugin.AppInitImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A queued upload, one row of the upload table of {@link Database}; UploadService works through them.
 */
public class UploadPhotoTask {

    /**
     * Row id, set by save or findAll; delete matches on it.
     */
    public long id;
    public String appCode;
    public int maxK;
    public String objectKey;
    public String filePath;
    public int isOriginal;
    public int uploadType;

    public void save() {
        ContentValues values = new ContentValues();
        values.put("appCode", appCode);
        values.put("maxK", maxK);
        values.put("objectKey", objectKey);
        values.put("filePath", filePath);
        values.put("isOriginal", isOriginal);
        values.put("uploadType", uploadType);
        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the id.
        id = db().insert(Database.TABLE_UPLOAD_PHOTO_TASK, null, values);
    }

    public void delete() {
        db().delete(Database.TABLE_UPLOAD_PHOTO_TASK, "_id = ?", new String[]{String.valueOf(id)});
    }

    public static List<UploadPhotoTask> findAll() {
        List<UploadPhotoTask> tasks = new ArrayList<>();
        // Ordered by _id, so tasks come back in ascending row-id order.
        try (Cursor c = db().query(Database.TABLE_UPLOAD_PHOTO_TASK, null, null, null, null, null, "_id")) {
            while (c.moveToNext()) {
                UploadPhotoTask task = new UploadPhotoTask();
                // Columns are looked up by name, so a missing column throws
                // IllegalArgumentException rather than reading the wrong one.
                task.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                task.appCode = c.getString(c.getColumnIndexOrThrow("appCode"));
                task.maxK = c.getInt(c.getColumnIndexOrThrow("maxK"));
                task.objectKey = c.getString(c.getColumnIndexOrThrow("objectKey"));
                task.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                task.isOriginal = c.getInt(c.getColumnIndexOrThrow("isOriginal"));
                task.uploadType = c.getInt(c.getColumnIndexOrThrow("uploadType"));
                tasks.add(task);
            }
        }
        return tasks;
    }

    private static SQLiteDatabase db() {
        return AppInitImpl.getDatabase().getWritableDatabase();
    }
}
