package com.zalrevio.superapplib.photoselector.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One image or video of the selector and the preview. Two models are equal when their paths are,
 * so a preselected path and the same file from the album count as one.
 */
public class PhotoModel implements Serializable {

    private String imagePath;
    private boolean checked;
    private int type = AlbumModel.Type.PHOTO.value();
    // milliseconds
    private long duration;
    // KB
    private long fileSize;
    private String format;
    private long dateAdded;

    public PhotoModel() {
    }

    public PhotoModel(String imagePath) {
        this.imagePath = imagePath;
    }

    public PhotoModel(String imagePath, boolean checked) {
        this.imagePath = imagePath;
        this.checked = checked;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoModel)) return false;
        String other = ((PhotoModel) o).imagePath;
        return imagePath == null ? other == null : imagePath.equals(other);
    }

    @Override
    public int hashCode() {
        return imagePath == null ? 0 : imagePath.hashCode();
    }

    /**
     * Newest first.
     */
    public static class Sort implements Comparator<PhotoModel> {
        @Override
        public int compare(PhotoModel a, PhotoModel b) {
            return Long.compare(b.getDateAdded(), a.getDateAdded());
        }
    }
}
