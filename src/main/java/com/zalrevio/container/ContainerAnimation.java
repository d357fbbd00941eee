/*
 * Pairs each show and hide transition with its animation resource id in resId; the none constants
 * carry 0, which names no resource.
 */
package com.zalrevio.container;

/**
 * 动画类
 */
public class ContainerAnimation {

    /**
     * Container显示的动画
     */
    public enum Show {
        none(0),
        leftIn(R.anim.container_aty_left_in_anim), // 从屏幕左侧滑入
        rightIn(R.anim.container_aty_right_in_anim); // 从屏幕右侧滑入

        Show(int resId) {
            this.resId = resId;
        }

        final int resId;
    }

    /**
     * Container隐藏的动画
     */
    public enum Hide {
        none(0),
        leftOut(R.anim.container_aty_left_out_anim), // 向左侧划出屏幕
        rightOut(R.anim.container_aty_right_out_anim); // 向右侧划出屏幕

        Hide(int resId) {
            this.resId = resId;
        }

        final int resId;
    }

}
