/*
 * Holds a set of string and flag settings as a Parcelable, so one instance can be passed inside an
 * Intent or Bundle. Callers fill it through the setters. writeToParcel flattens the fields, and
 * the Parcel constructor, reached through CREATOR, reads them back in the same order to rebuild an
 * equal copy.
 */
package com.zalrevio.superapplib.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenOptions implements Parcelable {

    private String appId;

    private String path;

    private String title;

    private String[] queryNamesToRemove;

    /**
     * These defaults apply only to instances made with the no-argument constructor; a copy rebuilt
     * from a Parcel takes every flag from the Parcel.
     */
    private boolean showTitleBar = true;

    private boolean showStatusBar = false;

    private boolean enableShare = false;

    public OpenOptions() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Parcel values carry no
     * names, so reordering either side shifts every later field. Each flag comes back true for any
     * nonzero byte.
     */
    protected OpenOptions(Parcel in) {
        appId = in.readString();
        path = in.readString();
        title = in.readString();
        queryNamesToRemove = in.createStringArray();
        showTitleBar = in.readByte() != 0;
        showStatusBar = in.readByte() != 0;
        enableShare = in.readByte() != 0;
    }

    public static final Creator<OpenOptions> CREATOR = new Creator<OpenOptions>() {
        @Override
        public OpenOptions createFromParcel(Parcel in) {
            return new OpenOptions(in);
        }

        @Override
        public OpenOptions[] newArray(int size) {
            return new OpenOptions[size];
        }
    };

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String[] getQueryNamesToRemove() {
        return queryNamesToRemove;
    }

    public void setQueryNamesToRemove(String[] queryNamesToRemove) {
        this.queryNamesToRemove = queryNamesToRemove;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public boolean isEnableShare() {
        return enableShare;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings and a null array come back as null. Each boolean goes out as one byte, 1
        // for true and 0 for false, which the constructor's != 0 test reads back.
        dest.writeString(appId);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeStringArray(queryNamesToRemove);
        dest.writeByte((byte) (showTitleBar ? 1 : 0));
        dest.writeByte((byte) (showStatusBar ? 1 : 0));
        dest.writeByte((byte) (enableShare ? 1 : 0));
    }
}
