/*
 * Holds the src/dest pairs that ImagePickerImpl.editImage splits into two parallel lists, one pair
 * per image and in order. The list starts empty, so an untouched option starts an editor that
 * finishes at once.
 */
package com.zalrevio.library_photo.option;

import java.util.ArrayList;
import java.util.List;

/**
 * The images to edit, each read from srcPath and saved to destPath.
 */
public class EditImageOption {
    private List<PathGroup> pathGroups = new ArrayList<>();

    public List<PathGroup> getPathGroups() {
        return pathGroups;
    }

    public void setPathGroups(List<PathGroup> pathGroups) {
        this.pathGroups = pathGroups;
    }

    public static class PathGroup {
        private String srcPath;
        private String destPath;

        public String getSrcPath() {
            return srcPath;
        }

        public void setSrcPath(String srcPath) {
            this.srcPath = srcPath;
        }

        public String getDestPath() {
            return destPath;
        }

        public void setDestPath(String destPath) {
            this.destPath = destPath;
        }
    }
}
