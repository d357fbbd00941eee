// Stand-in: the part that the ExoMedia 4.x Top/BottomViewHideShowAnimation stand-ins share (exomedia 4, not served).
package com.devbrackets.android.exomedia.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Fades and slides a view in or out by shift pixels; the view is GONE once hidden.
 */
abstract class ViewHideShowAnimation extends AnimationSet {

    ViewHideShowAnimation(final View view, final boolean toVisible, long duration, float shift) {
        super(false);
        addAnimation(new AlphaAnimation(toVisible ? 0f : 1f, toVisible ? 1f : 0f));
        addAnimation(new TranslateAnimation(0, 0, toVisible ? shift : 0, toVisible ? 0 : shift));
        setDuration(duration);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(toVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
