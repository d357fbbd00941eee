package com.zalrevio.superapplib.plugin.YzsCamera;

/**
 *照相源类型
 *0 ALBUM 相册
 *1 CAMERA 拍照
 *2 ALL 相册或拍照
 */
public enum SourceType{
    ALBUM(0),
    CAMERA(1),
    ALL(2);
    private int value;
    SourceType(int value){
        this.value = value;
    }

    /**
     * This int is what PhotoConfig.sourceType stores. ALL (2) is the default there.
     */
    public int value() {
        return value;
    }
}
