package com.zalrevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.stubs.feedback.FeedbackServer;
import com.zalrevio.stubs.oss.OssServer;
import com.zalrevio.superapplib.common.aes.MysoftAesCrypt;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.testing.PluginHost;

import org.json.JSONObject;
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
 * The outside servers' stand-ins run on 127.0.0.1 meanwhile: the feedback server at the FEED_BACK_HOST setting, and the
 * object store, handed to the app through MSuperApp's setOSSInfo as the page does.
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

        FeedbackServer feedback = new FeedbackServer();
        String feedbackHost = ResFinder.string(activity, "FEED_BACK_HOST");
        feedback.start(Uri.parse(feedbackHost).getPort());
        OssServer oss = new OssServer("start-key-id");
        String ossEndpoint = oss.start();
        PluginHost.exec(PluginHost.plugin(activity, "MSuperApp"), "setOSSInfo", new JSONObject()
                .put("oss_access_url", ossEndpoint).put("oss_bucket", "superapp")
                .put("oss_access_key_id", MysoftAesCrypt.encrypt("start-key-id"))
                .put("oss_access_key_secret", MysoftAesCrypt.encrypt("start-secret"))
                .put("oss_host", ossEndpoint + "/superapp"));
        System.out.println("Feedback:    " + feedbackHost + " (stand-in)");
        System.out.println("Object store: " + FileUploadUtil.OSS_HOST + " (stand-in)");

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  " + png.getAbsolutePath());
        feedback.stop();
        oss.stop();
    }
}
