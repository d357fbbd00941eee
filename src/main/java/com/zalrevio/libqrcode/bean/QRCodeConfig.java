package com.zalrevio.libqrcode.bean;

import java.io.Serializable;

/**
 * What the scanner screen shows: its title, the tip under the frame, and whether the flash switch
 * and the "unable to scan" (pick a picture) entry appear.
 */
public class QRCodeConfig implements Serializable {
    private String navTitle;
    private String tip;
    private boolean flashSwitchShow;
    private boolean unableScanShow;

    public String getNavTitle() {
        return navTitle;
    }

    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isFlashSwitchShow() {
        return flashSwitchShow;
    }

    public void setFlashSwitchShow(boolean flashSwitchShow) {
        this.flashSwitchShow = flashSwitchShow;
    }

    public boolean isUnableScanShow() {
        return unableScanShow;
    }

    public void setUnableScanShow(boolean unableScanShow) {
        this.unableScanShow = unableScanShow;
    }
}
