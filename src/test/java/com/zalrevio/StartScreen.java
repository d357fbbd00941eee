package com.zalrevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.testing.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The program's start on the Robolectric host (README: the start command): APPContext and DaemonActivity come up as
 * Android would bring them up; prints what the start screen holds and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        File page = new File(FileManager.getWwwDir(activity), "index.html");
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        System.out.println("Application: " + APPContext.get().getClass().getName());
        System.out.println("Activity:    " + activity.getClass().getName());
        System.out.println("Start page:  " + page.getAbsolutePath());
        System.out.println("Page text:   " + Html.fromHtml(html.replaceAll("(?s)<head>.*</head>", "")).toString().trim());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  " + png.getAbsolutePath());
    }
}
