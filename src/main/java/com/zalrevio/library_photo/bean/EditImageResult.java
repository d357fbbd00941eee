package com.zalrevio.library_photo.bean;

/**
 * One edited image: where it came from and where it was saved.
 */
public class EditImageResult {
    private final String srcPath;
    private final String destPath;

    public EditImageResult(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getDestPath() {
        return destPath;
    }
}
