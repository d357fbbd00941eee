/*
 * Boots the configured APPContext and the start activity under Robolectric and checks their
 * start-up work: the database opened when the application starts, and the start page loaded from
 * the www folder, which also holds cordova.js. The loaded URL is read from the shadow of the first
 * WebView found in the window's view tree.
 */
package com.zalrevio.core;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.superapplib.plugin.AppInitImpl;
import com.zalrevio.testing.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class StartTest {

    @Test
    public void appComesUpAndDaemonLoadsTheStartPageFromWww() {
        // The database exists before any activity starts, so it is created during application
        // start-up.
        assertTrue(APPContext.get() instanceof APPContext);
        assertNotNull(AppInitImpl.getDatabase());
        assertTrue(APPContext.get().getDatabasePath("superapp.db").exists());

        DaemonActivity activity = PluginHost.start().get();
        File page = new File(FileManager.getWwwDir(activity), "index.html");
        assertTrue(page.isFile());
        assertTrue(new File(FileManager.getWwwDir(activity), "cordova.js").isFile());
        assertEquals("file://" + page.getAbsolutePath(), shadowOfWebView(activity).getLastLoadedUrl());
    }

    private static org.robolectric.shadows.ShadowWebView shadowOfWebView(DaemonActivity activity) {
        return shadowOf(findWebView(activity.getWindow().getDecorView()));
    }

    /**
     * Searches depth-first in child order and returns the first WebView it meets, or null when the
     * tree holds none, in which case shadowOf has nothing to wrap.
     */
    private static android.webkit.WebView findWebView(android.view.View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
