/*
 * Drives the feedback form screen under Robolectric against a local FeedbackServer that records
 * what it receives. setUp grants the media-image permission and starts the server on the port
 * taken from the FEED_BACK_HOST string resource, so the form's requests reach it; tearDown stops
 * the server. One test walks the whole path: a module is picked from a wheel dialog and an image
 * through the album screen, the text fields are filled, the multipart submission is checked on the
 * server, and the result screen then closes the form. The other test submits after each missing or
 * bad field, checks the toast that follows, and ends with no request and no started screen. The
 * static helpers search view trees for wheels and for views by their text, and write small PNG
 * files.
 */
package com.zalrevio.superapplib.feedback;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.library_photo.bean.SelectPhotoResult;
import com.zalrevio.library_photo.event.OpenAlbumEvent;
import com.zalrevio.stubs.feedback.FeedbackServer;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.feedback.pickview.WheelView;
import com.zalrevio.superapplib.photoselector.ui.PhotoSelectorActivity;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        app = APPContext.get();
        // Granted before any form is built, so image picking in both tests runs with
        // READ_MEDIA_IMAGES held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        server = new FeedbackServer();
        // Listens on the port parsed from the configured host URL, so the form's own URL resolves
        // to this server without any change to the app's configuration.
        server.start(Uri.parse(ResFinder.string(app, "FEED_BACK_HOST")).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void filledFormPostsToTheServerAndOpensTheResultScreen() throws Exception {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // The module list has one group, "Sales", with two entries. start launches the form from
        // opener, and the intent it started is then used to build the form.
        FeedbackActivity.start(opener, new JSONObject().put("Sales", new JSONArray().put("Orders").put("Returns")));
        Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(opener).getNextStartedActivity()).setup().get();

        // Module: the wheel dialog, second entry of the only group.
        Dialog picker = openPicker(form);
        // The picker dialog holds wheels, and index 1 is the entries wheel. Value 1 there is
        // "Returns", so confirming with OK shows "Sales-Returns".
        wheels(picker.getWindow().getDecorView()).get(1).setValue(1);
        findText(picker.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        assertEquals("Sales-Returns", text(form, R.id.tv_module));

        // Image: the add tile opens the album; its pick comes back as the tile's image.
        while (shadowOf(form).getNextStartedActivityForResult() != null) {
            // drops the start of the form itself
        }
        // The image grid starts with one add tile, and the first child of that tile takes the
        // click.
        GridLayout images = form.findViewById(R.id.img_group);
        ((ViewGroup) images.getChildAt(0)).getChildAt(0).performClick();
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), album.getComponent().getClassName());
        // The album screen is limited to 9 picks through the parcelled PhotoConfig under "config".
        assertEquals(9, album.<PhotoConfig>getParcelableExtra("config").getMaxCount());
        Bundle picked = new Bundle();
        picked.putStringArrayList("paths", new ArrayList<>(Collections.singletonList(png("shot.png").getPath())));
        // The pick comes back as a Bundle under "result" whose "paths" list holds one PNG path;
        // idling the main looper lets the form apply it.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("result", picked));
        shadowOf(Looper.getMainLooper()).idle();
        // One picked image grows the grid from one child to two.
        assertEquals(2, images.getChildCount());

        ((TextView) form.findViewById(R.id.edit_question)).setText("Saving an order fails");
        ((TextView) form.findViewById(R.id.edit_phone)).setText("13812345678");
        // The submission finishes asynchronously, so the loop below idles the main looper every 20
        // ms for up to 10 seconds until the result screen's start appears.
        form.findViewById(R.id.btn_submit).performClick();

        Intent result = null;
        for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
            result = next == null ? null : next.intent;
        }
        assertNotNull(result);
        assertEquals(FeedbackResultActivity.class.getName(), result.getComponent().getClassName());

        assertEquals(1, server.submissions.size());
        FeedbackServer.Submission sent = server.submissions.get(0);
        // The request carries a non-empty access token. In the fields map, each form name maps to
        // its list of values, and device_info and app_info hold JSON text.
        assertTrue(!sent.accessToken.isEmpty());
        assertEquals("Sales-Returns", sent.fields.get("module_name").get(0));
        assertEquals("Saving an order fails", sent.fields.get("content").get(0));
        assertEquals("13812345678", sent.fields.get("tel").get(0));
        assertEquals("android", new JSONObject(sent.fields.get("device_info").get(0)).getString("platform"));
        assertEquals(app.getPackageName(), new JSONObject(sent.fields.get("app_info").get(0)).getString("app_identify"));
        byte[] screenshot = sent.files.get("screenshots[]").get(0);
        // 0x89 followed by 'P' begins the PNG signature, so the uploaded screenshot is still the
        // PNG written by png.
        assertEquals((byte) 0x89, screenshot[0]);
        assertEquals('P', screenshot[1]);

        // The result screen answers RESULT_OK from either button, and its return closes the form.
        Activity done = Robolectric.buildActivity(FeedbackResultActivity.class, result).setup().get();
        done.findViewById(R.id.btn_close).performClick();
        // The close button sets RESULT_OK and finishes the result screen.
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        assertTrue(done.isFinishing());
        // Delivering RESULT_OK from the result screen back to the form is what finishes the form.
        shadowOf(form).receiveResult(result, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void incompleteFormsStopBeforeAnyRequest() throws Exception {
        // Built directly with the module list passed as a JSON string extra; its only group,
        // "Misc", has no entries.
        Activity form = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(app, FeedbackActivity.class).putExtra("extra_module_list", "{\"Misc\":[]}")).setup().get();
        View submit = form.findViewById(R.id.btn_submit);

        // Nothing is filled yet, so the first check to fail is the module.
        submit.performClick();
        assertEquals(app.getString(R.string.super_appkit_sel_module), ShadowToast.getTextOfLatestToast());

        // A group without entries is picked by its name alone.
        findText(openPicker(form).getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        // With an empty entry list, the label is the group name alone with no dash.
        assertEquals("Misc", text(form, R.id.tv_module));
        submit.performClick();
        assertEquals(app.getString(R.string.super_appkit_add_image), ShadowToast.getTextOfLatestToast());

        List<SelectPhotoResult> picked = Collections.singletonList(new SelectPhotoResult(0, png("a.png").getPath()));
        // Posting OpenAlbumEvent with index 0 on the default EventBus fills the image slot without
        // going through the album screen.
        EventBus.getDefault().post(new OpenAlbumEvent(0, picked));
        submit.performClick();
        assertEquals(app.getString(R.string.super_appkit_provide_feedback), ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.edit_question)).setText("Saving fails");
        ((TextView) form.findViewById(R.id.edit_phone)).setText("12345");
        submit.performClick();
        // "12345" does not pass the phone check, so the latest toast is the invalid-number
        // message.
        assertEquals(app.getString(R.string.super_appkit_valid_number), ShadowToast.getTextOfLatestToast());

        // Gives any stray background request time to reach the server before the test asserts that
        // none arrived.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.submissions.isEmpty());
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    /**
     * Writes a 40 by 30 solid red PNG to the cache directory under the given name. A second call
     * with the same name overwrites the file.
     */
    private File png(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The wheels are only filled once the module data has loaded. The item is therefore clicked
     * again every 20 ms, for up to 5 seconds, until the entries wheel has displayed values, and
     * each unfilled dialog is dismissed. If time runs out, the last dialog, already dismissed, is
     * returned.
     */
    private static Dialog openPicker(Activity form) throws InterruptedException {
        Dialog picker = null;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            form.findViewById(R.id.item_module).performClick();
            picker = ShadowDialog.getLatestDialog();
            if (wheels(picker.getWindow().getDecorView()).get(1).getDisplayedValues() != null) break; // data loaded
            picker.dismiss();
        }
        return picker;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects WheelView instances depth first, in view-tree order, so index 0 is the first one
     * found. A WheelView's own children are not searched.
     */
    private static List<WheelView> wheels(View root) {
        List<WheelView> found = new java.util.ArrayList<>();
        collect(root, found);
        return found;
    }

    private static void collect(View view, List<WheelView> found) {
        if (view instanceof WheelView) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Depth-first search that returns the first TextView (buttons included) whose text equals the
     * given string, or null when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
