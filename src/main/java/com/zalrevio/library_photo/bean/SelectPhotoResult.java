package com.zalrevio.library_photo.bean;

/**
 * One picked image: code 0 and the path it was copied to, or a non-zero code.
 */
public class SelectPhotoResult {
    private final int code;
    private final String path;

    public SelectPhotoResult(int code, String path) {
        this.code = code;
        this.path = path;
    }

    public int getCode() {
        return code;
    }

    public String getPath() {
        return path;
    }
}
