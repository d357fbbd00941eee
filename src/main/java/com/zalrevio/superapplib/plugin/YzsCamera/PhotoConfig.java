/*
 * Holds the options for a photo or video pick, and carries them between Android components as a
 * Parcelable. The fields start with defaults: source type ALL (value 2), target size from
 * DensityUtils.screenHeight and screenWidth, one item, and editing allowed. Callers change these
 * defaults through the setters. writeToParcel writes the seven fields as ints in a fixed order.
 * CREATOR reads them back in that same order into a fresh instance.
 */
package com.zalrevio.superapplib.plugin.YzsCamera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.superapplib.plugin.CameraLauncher;
import com.zalrevio.superapplib.utils.DensityUtils;

public class PhotoConfig implements Parcelable {
//        基本属性
        //相册 拍照 或者都可以
        private int sourceType = SourceType.ALL.value();
        //图片高
        private int targetHeight = DensityUtils.screenHeight;
        //图片宽
        private int targetWidth = DensityUtils.screenWidth;
        //图片最大数量
        private int maxCount = 1;
        //录制时长 为 -1 时 不限制时长
        private int maxVideoSize = -1;
        //是否可编辑 默认开启
        private boolean allowEdit = true;

//        扩展属性
        //0 (image only), 1(video only). or 2(image and/or video).
        private int mode = CameraLauncher.Mode.IMG.value();


    public int getSourceType() {
        return sourceType;
    }

    /**
     * Stores the int as given, without checking it against the SourceType values, and
     * writeToParcel sends it on unchanged.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * No range check is made, so 0 or a negative count is kept and parceled as it is.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxVideoSize() {
        return maxVideoSize;
    }

    public void setMaxVideoSize(int maxVideoSize) {
        this.maxVideoSize = maxVideoSize;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Builds each instance with the no-arg constructor and then overwrites all seven fields from
     * the parcel, so none of the declared defaults survives the read.
     */
    public static Creator<PhotoConfig> CREATOR = new Creator<PhotoConfig>() {

        @Override
        public PhotoConfig[] newArray(int size) {
            return new PhotoConfig[size];
        }

        @Override
        public PhotoConfig createFromParcel(Parcel source) {
            PhotoConfig config = new PhotoConfig();
            // A Parcel holds no field names, so the reads must follow writeToParcel exactly.
            // Swapping two reads would, for example, put the width into targetHeight.
            config.targetHeight = source.readInt();
            config.targetWidth = source.readInt();
            config.maxCount = source.readInt();
            config.maxVideoSize = source.readInt();
            // The boolean travels as an int, and any value other than 1 comes back as false.
            config.allowEdit = source.readInt() == 1;
            config.mode = source.readInt();
            // sourceType is read last to match the write order, even though it is declared first.
            config.sourceType = source.readInt();
            return config;
        }

    };

    @Override
    public int describeContents() {
        // Returns 0 because the contents are plain ints and hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.targetHeight);
        dest.writeInt(this.targetWidth);
        dest.writeInt(this.maxCount);
        dest.writeInt(this.maxVideoSize);
        // Encodes the boolean as 1 for true and 0 for false, the only two values the reader
        // expects.
        dest.writeInt(this.allowEdit ? 1 : 0);
        dest.writeInt(this.mode);
        dest.writeInt(this.sourceType);
    }
}
