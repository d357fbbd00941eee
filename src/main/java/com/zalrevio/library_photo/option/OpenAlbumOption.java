package com.zalrevio.library_photo.option;

/**
 * Album settings: maxVPSize is how many images may be picked. customMode and edit are kept for
 * callers; the picker uses the system gallery and does not edit.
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
