package com.zalrevio.library_photo.interfaces;

import android.content.Intent;
import android.net.Uri;

/**
 * What the image picker needs from its host: starting screens for a result, and file paths as Uris.
 */
public interface CordovaDelegate {
    void startActivityForResultImpl(Intent intent, int requestCode);

    Uri parse(String src);
}
