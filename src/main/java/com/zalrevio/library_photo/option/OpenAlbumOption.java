package com.zalrevio.library_photo.option;

/**
 * Album settings: maxVPSize is how many images may be picked; customMode opens the app's own album
 * instead of the system gallery, where edit lets a single pick be cropped.
 */
public class OpenAlbumOption {
    private boolean customMode;
    private boolean edit;
    private int maxVPSize = 1;

    public boolean getCustomMode() {
        return customMode;
    }

    public void setCustomMode(boolean customMode) {
        this.customMode = customMode;
    }

    public boolean getEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public int getMaxVPSize() {
        return maxVPSize;
    }

    public void setMaxVPSize(int maxVPSize) {
        this.maxVPSize = maxVPSize;
    }
}
