package com.zalrevio.superapplib.photoselector.model;

import java.util.Comparator;

/**
 * One album (a MediaStore bucket, or the summary of all of them) of the selector's album list.
 */
public class AlbumModel {

    private long id;
    private String name;
    private int count;
    // path of the newest item, the album cover
    private String recent;
    private long dateAdded;
    private int type = Type.PHOTO.value();
    private boolean check;
    private long duration;

    public enum Type {
        PHOTO(0), VIDEO(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void increaseCount() {
        count++;
    }

    public String getRecent() {
        return recent;
    }

    public void setRecent(String recent) {
        this.recent = recent;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public AlbumModel copyOf() {
        AlbumModel copy = new AlbumModel();
        copy.id = id;
        copy.name = name;
        copy.count = count;
        copy.recent = recent;
        copy.dateAdded = dateAdded;
        copy.type = type;
        copy.check = check;
        copy.duration = duration;
        return copy;
    }

    /**
     * Newest album first.
     */
    public static class Sort implements Comparator<AlbumModel> {
        @Override
        public int compare(AlbumModel a, AlbumModel b) {
            return Long.compare(b.getDateAdded(), a.getDateAdded());
        }
    }
}
