// Stand-in for ExoMedia 4.x BottomViewHideShowAnimation (com.devbrackets.android:exomedia 4, not served).
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;

/**
 * Fades and slides a view in or out at the bottom edge; the view is GONE once hidden.
 */
public class BottomViewHideShowAnimation extends ViewHideShowAnimation {

    public BottomViewHideShowAnimation(View view, boolean toVisible, long duration) {
        super(view, toVisible, duration, view.getHeight());
    }
}
