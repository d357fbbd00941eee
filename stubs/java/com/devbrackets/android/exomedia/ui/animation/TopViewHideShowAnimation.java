// Stand-in for ExoMedia 4.x TopViewHideShowAnimation (com.devbrackets.android:exomedia 4, not served).
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;

/**
 * Fades and slides a view in or out at the top edge; the view is GONE once hidden.
 */
public class TopViewHideShowAnimation extends ViewHideShowAnimation {

    public TopViewHideShowAnimation(View view, boolean toVisible, long duration) {
        super(view, toVisible, duration, -view.getHeight());
    }
}
