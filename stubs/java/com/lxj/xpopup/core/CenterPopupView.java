// Stand-in for XPopup 2.x (com.lxj:xpopup, not served): CenterPopupView, a popup in the middle of the screen.
package com.lxj.xpopup.core;

import android.content.Context;

/**
 * A popup centred on the screen (a Dialog's default place).
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }
}
