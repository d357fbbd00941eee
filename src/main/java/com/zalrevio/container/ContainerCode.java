/*
 * Result codes for container operations, each pairing a numeric code with a message template whose
 * %s is filled from the arguments last given to withArgs when description() is read.
 */
package com.zalrevio.container;

import java.util.Locale;

public enum ContainerCode {

    /* 成功*/
    OK(0, "成功"),

    /*最多可以创建%s个容器*/
    ERR_OVER_LIMIT(1, "容器数量超过%s个限制"),

    /*创建失败：容器已存在*/
    ERR_EXISTS(2, "创建失败：容器[id: %s]已存在"),

    /*操作失败：容器未创建*/
    ERR_NOT_CREATED(3, "操作失败：容器[id: %s]未创建"),

    /*操作失败：容器已处于显示状态*/
    ERR_SHOWING(4, "操作失败：容器[id: %s]已处于显示状态"),

    /*操作失败：容器已处于隐藏状态*/
    ERR_HIDDEN(5, "操作失败：容器[id: %s]已处于隐藏状态"),

    /*操作失败：容器处于操作中*/
    ERR_BUSY(6, "操作失败：容器[id: %s]处于操作中");

    private final int code;

    private final String desc;

    Object[] args;

    ContainerCode(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * Stores the arguments on the shared enum constant itself and returns that constant, so
     * description() formats with whichever arguments were set most recently.
     */
    public ContainerCode withArgs(Object... args) {
        this.args = args;
        return this;
    }

    public int code() {
        return code;
    }

    public String description() {
        return String.format(Locale.getDefault(), desc, args);
    }

    public interface Callback {

        void onReturn(ContainerCode code);
    }
}
