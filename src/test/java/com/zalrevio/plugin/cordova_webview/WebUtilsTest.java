/*
 * Checks that WebUtils.saveImage stores an image fetched over HTTP and an image read from a local
 * path, both at their own 64x48 size. A PNG is drawn with native graphics, written to the cache
 * directory and served by a local HttpServer. A content provider registered under the authority
 * "media" takes the saved copies. After each save the test pumps the main looper until a new toast
 * appears, then decodes the file that was written.
 */
package com.zalrevio.plugin.cordova_webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zalrevio.core.APPContext;
import com.zalrevio.testing.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebUtilsTest {

    @Test
    public void savesAnHttpAndALocalImageAtTheirOwnSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        File local = new File(activity.getCacheDir(), "local.png");
        Files.write(local.toPath(), bytes);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String[] urls = {"http://127.0.0.1:" + server.getAddress().getPort() + "/a.png", local.getPath()};
            for (int i = 0; i < urls.length; i++) {
                WebUtils.saveImage(activity, null, urls[i]);
                // The loop stops once the toast count goes past i, or after 500 rounds of 20 ms
                // (about 10 s). Idling the main looper on each round lets the toast posted at the
                // end of a save be shown.
                for (int wait = 0; wait < 500 && ShadowToast.shownToastCount() == i; wait++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
                // The first save is expected in cache file media-1 and the second in media-2.
                Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "media-" + (i + 1)).getPath());
                assertEquals(64, saved.getWidth());
                assertEquals(48, saved.getHeight());
            }
        } finally {
            // A delay of 0 stops the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }
}
