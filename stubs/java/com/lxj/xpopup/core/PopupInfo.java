// Stand-in for XPopup 2.x (com.lxj:xpopup, not served): PopupInfo, the dismiss options the app sets.
package com.lxj.xpopup.core;

/**
 * Options of one popup.
 */
public class PopupInfo {
    public Boolean isDismissOnTouchOutside = true;
    public Boolean isDismissOnBackPressed = true;
}
