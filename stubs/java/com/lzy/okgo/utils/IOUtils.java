/*
 * Stand-in for OkGo 3.x (com.lzy.okgo, not served): the IOUtils members the app calls.
 */
package com.lzy.okgo.utils;

import java.io.Closeable;
import java.io.File;

/** File helpers of OkGo: folder creation, recursive delete, quiet close. */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /** Creates the folder (and its parents); true when it exists afterwards. */
    public static boolean createFolder(String folderPath) {
        if (folderPath == null) return false;
        File folder = new File(folderPath);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** Deletes a file or a folder with all it holds; true when nothing is left. */
    public static boolean delFileOrFolder(File file) {
        if (file == null || !file.exists()) return true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delFileOrFolder(child);
            }
        }
        return file.delete();
    }
}
