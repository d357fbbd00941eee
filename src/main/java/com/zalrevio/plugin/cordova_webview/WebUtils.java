/*
 * Downloads an image from a URL and saves it to the device gallery, showing a loading view while
 * it works and a toast for the outcome. saveImage builds an RxJava chain in three steps: Glide
 * fetches the URL as a Bitmap, the bitmap is inserted into MediaStore and its file path is looked
 * up, and an Observer on the main thread receives that path. Both map steps run on the io
 * scheduler, which keeps the blocking Glide and content resolver calls off the UI thread.
 */
package com.zalrevio.plugin.cordova_webview;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalrevio.core.utils.ResFinder;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class WebUtils {

    /**
     * loadView may be null, in which case no loading indicator is shown or hidden.
     */
    public static void saveImage(Activity activity, View loadView, String url) {
        Observable.just(url).map(new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String path) throws Exception {
                // submit().get() blocks the io thread until Glide has the full bitmap; a load
                // failure throws here and goes to onError.
                return Glide.with(activity).asBitmap()
                        .load(path)
                        .submit()
                        .get();
            }
        }).map(new Function<Bitmap, String>() {
            @Override
            public String apply(Bitmap bitmap) throws Exception {
                // With no content resolver this step yields an empty path rather than an error, so
                // the chain still reaches onNext.
                if (activity.getContentResolver() == null) {
                    return "";
                }

                // The text after the last slash becomes the gallery title, e.g. "a/b/photo.jpg"
                // gives "photo.jpg"; a URL with no slash has lastIndexOf -1, so the whole URL is
                // used.
                String fileName = url.substring(url.lastIndexOf("/") + 1);

                // insertImage returns the content URI of the new gallery entry as a string, and
                // the URL is stored as the image description.
                String insertImage = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, fileName, url);

                // The content URI is queried for its DATA column to get a filesystem path, which
                // onNext needs for the media scanner broadcast.
                Cursor cursor = activity.getContentResolver().query(Uri.parse(insertImage), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    cursor.close();
                    return data;
                }
                return "";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    // This runs synchronously on the thread that calls saveImage, before the io
                    // work is scheduled, so that call must come from the UI thread for the view
                    // change to be allowed.
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (loadView != null) {
                            loadView.setVisibility(View.VISIBLE);
                        }
                    }

                    // Asks the media scanner to index the saved file. onComplete follows this
                    // single emission and hides the loading view.
                    @Override
                    public void onNext(String path) {
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                        Toast.makeText(activity, ResFinder.string(activity, "cordovawebview_save_success"), Toast.LENGTH_SHORT).show();
                    }

                    // Any exception from the load, the insert or the query ends the chain here
                    // instead of in onComplete, so the loading view has to be hidden here as well.
                    @Override
                    public void onError(Throwable e) {
                        if (loadView != null) {
                            loadView.setVisibility(View.GONE);
                        }
                        Toast.makeText(activity, ResFinder.string(activity, "cordovawebview_save_failure"), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                        if (loadView != null) {
                            loadView.setVisibility(View.GONE);
                        }
                    }
                });
    }


}
