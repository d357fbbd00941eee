/*
 * Edits a list of images one at a time. onCreate builds the views in code and checks the parallel
 * src/dest lists. load() decodes the current source, fetching remote ones through Glide on a
 * worker thread. The user draws on DoodleView, and save() renders, writes and advances index until
 * every image is done. results collects each saved pair. posted lets only one EditImageEvent out:
 * code 0 from save() after the last image, or code -1 from onDestroy with whatever was saved
 * before a cancel or a failed load.
 */
package com.zalrevio.library_photo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zalrevio.library_photo.bean.EditImageResult;
import com.zalrevio.library_photo.event.EditImageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The image editor: draws red strokes on each source image in turn and saves it to its destination
 * (a remote source is saved under the cache folder). Posts an EditImageEvent with the saved images,
 * or with code -1 when the user leaves.
 */
public class EditImageActivity extends Activity {
    public static final String EXTRA_SRC = "srcPaths";
    public static final String EXTRA_DEST = "destPaths";

    private ArrayList<String> srcPaths;
    /**
     * This list must hold at least as many entries as srcPaths; any extra entries are unused.
     */
    private ArrayList<String> destPaths;
    private final List<EditImageResult> results = new ArrayList<>();
    /**
     * The position in srcPaths of the image on screen; it advances only after a successful save.
     */
    private int index;
    private DoodleView doodleView;
    private boolean posted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srcPaths = getIntent().getStringArrayListExtra(EXTRA_SRC);
        destPaths = getIntent().getStringArrayListExtra(EXTRA_DEST);
        doodleView = new DoodleView(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        Button save = new Button(this);
        save.setText(android.R.string.ok);
        save.setOnClickListener(v -> save());
        LinearLayout bar = new LinearLayout(this);
        bar.addView(cancel);
        bar.addView(save);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(doodleView);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
        // These checks run after setContentView. Bad input finishes at once, and onDestroy then
        // reports -1 with an empty list.
        if (srcPaths == null || srcPaths.isEmpty() || destPaths == null || destPaths.size() < srcPaths.size()) {
            finish();
            return;
        }
        load();
    }

    private void load() {
        String src = srcPaths.get(index);
        // Any source starting with "http", https included, is downloaded. Glide's submit().get()
        // blocks, so it runs on a new thread, and the bitmap is shown on the UI thread.
        if (src.startsWith("http")) {
            new Thread(() -> {
                Bitmap bitmap = null;
                try {
                    bitmap = Glide.with(getApplicationContext()).asBitmap().load(src).submit().get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bitmap loaded = bitmap;
                runOnUiThread(() -> show(loaded));
            }).start();
        } else {
            show(BitmapFactory.decodeFile(src.startsWith("file://") ? src.substring(7) : src));
        }
    }

    private void show(Bitmap bitmap) {
        // A failed decode or download ends the session, and onDestroy reports -1.
        if (bitmap == null) {
            finish();
            return;
        }
        doodleView.setBitmap(bitmap);
    }

    public DoodleView getDoodleView() {
        return doodleView;
    }

    /**
     * Saves the current image with its strokes, then edits the next one or reports all of them.
     */
    public void save() {
        Bitmap edited = doodleView.render();
        // render() gives null while no bitmap is shown, for example during a remote load, so the
        // tap is ignored.
        if (edited == null) {
            return;
        }
        String dest = destPaths.get(index);
        // A missing or remote destination is replaced by edit_<millis>.jpg in the cache folder,
        // and that path is the one reported.
        if (dest == null || dest.startsWith("http")) {
            dest = new File(getCacheDir(), "edit_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
        File file = new File(dest);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ".png" in any case selects PNG; anything else is written as JPEG at quality 90.
            Bitmap.CompressFormat format = dest.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            edited.compress(format, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed write nothing is recorded and the same image stays on screen, so saving
            // can be tried again.
            return;
        }
        results.add(new EditImageResult(srcPaths.get(index), dest));
        index++;
        if (index < srcPaths.size()) {
            // The next image reuses the same view, and setBitmap clears the previous strokes.
            load();
        } else {
            // This is set before finish(), so onDestroy does not post a second, -1 event.
            posted = true;
            EventBus.getDefault().post(new EditImageEvent(0, results));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!posted) {
            posted = true;
            EventBus.getDefault().post(new EditImageEvent(-1, results));
        }
    }

    /**
     * Shows the image fitted to the view and records finger strokes in image coordinates.
     */
    public static class DoodleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Strokes are stored in bitmap coordinates, so they can be drawn both on screen and at
         * full size.
         */
        private final List<Path> paths = new ArrayList<>();
        private final Matrix matrix = new Matrix();
        /**
         * matrix maps bitmap to view; inverse maps touches back into bitmap space.
         */
        private final Matrix inverse = new Matrix();
        private Bitmap bitmap;
        private Path current;

        public DoodleView(Context context) {
            super(context);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            paths.clear();
            // The stroke width is 1% of the longer side, at least 4 px. A 3000x2000 image gives
            // 30; a 200x150 one gives 2, which is raised to 4.
            paint.setStrokeWidth(Math.max(4, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100f));
            updateMatrix();
            invalidate();
        }

        private void updateMatrix() {
            if (bitmap == null) {
                return;
            }
            // CENTER keeps the aspect ratio and centres the image. A 2000x1000 bitmap in a
            // 1000x1600 view scales by 0.5 to 1000x500, offset 550 down. The minimum of 1 keeps
            // the scale non-zero before layout, so the matrix stays invertible.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, Math.max(getWidth(), 1), Math.max(getHeight(), 1)), Matrix.ScaleToFit.CENTER);
            matrix.invert(inverse);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // After a resize the fit is redone, so the strokes keep their place on the image.
            updateMatrix();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float[] p = {event.getX(), event.getY()};
            // Touches are mapped into bitmap pixels, so strokes stay on the same spot of the image
            // at any view size.
            inverse.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    current = new Path();
                    current.moveTo(p[0], p[1]);
                    paths.add(current);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (current != null) {
                        current.lineTo(p[0], p[1]);
                    }
                    break;
                // Up, cancel and any other action, second pointers included, end the stroke. Moves
                // are then ignored until the next down.
                default:
                    current = null;
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            canvas.save();
            // The bitmap and the strokes share one transform, so on screen the stroke width scales
            // along with the image.
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap, 0, 0, null);
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }

        /**
         * The image at its own size with the strokes drawn on it.
         */
        Bitmap render() {
            if (bitmap == null) {
                return null;
            }
            // The copy is mutable ARGB_8888, so drawing on it leaves the shown bitmap alone. The
            // strokes are already in image coordinates and need no matrix here.
            Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(out);
            for (Path path : paths) {
                canvas.drawPath(path, paint);
            }
            return out;
        }
    }
}
