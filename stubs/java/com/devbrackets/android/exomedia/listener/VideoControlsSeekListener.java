// Stand-in for ExoMedia 4.x VideoControlsSeekListener (com.devbrackets.android:exomedia 4, not served).
package com.devbrackets.android.exomedia.listener;

/**
 * Seek bar drags; true means the listener handled it.
 */
public interface VideoControlsSeekListener {
    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
