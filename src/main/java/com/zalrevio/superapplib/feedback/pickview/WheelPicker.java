/*
 * Base for bottom-sheet pickers. Subclasses supply the wheels through makeCenterView, typically
 * built with createWheelView, and show lazily builds a dialog with a cancel, title and confirm bar
 * above them. The setters only store styling, which is read when the content is built, so they
 * must be called before the first show. Confirm dismisses the dialog and then calls onSubmit;
 * cancel only dismisses it.
 */
package com.zalrevio.superapplib.feedback.pickview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部滚轮选择弹窗：顶部为取消、标题、确定，中间为子类给出的滚轮。
 * Submit closes the dialog and calls onSubmit; cancel only closes it.
 */
public abstract class WheelPicker {

    protected Activity activity;

    private Dialog dialog;
    private String titleText = "";
    private boolean topLineVisible = true;
    private boolean dividerVisible = true;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int textColor = Color.BLACK;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    public void setCancelTextColor(int color) {
        this.cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        this.submitTextColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** The wheels here carry no unit labels, so this colour has nothing to paint. */
    public void setLabelTextColor(int color) {
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    /**
     * Styling is copied in at creation, so later calls to setTextColor or setDividerVisible do not
     * reach wheels already made.
     */
    protected WheelView createWheelView() {
        WheelView wheelView = new WheelView(activity);
        wheelView.setWheelTextColor(textColor);
        wheelView.setDividerVisible(dividerVisible);
        return wheelView;
    }

    protected abstract View makeCenterView();

    /**
     * Empty hook, called after confirm has dismissed the dialog.
     */
    protected void onSubmit() {
    }

    public void show() {
        // The dialog and its content are built only once, so setter changes made later are not
        // shown when it is shown again.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(makeContentView());
            Window window = dialog.getWindow();
            if (window != null) {
                // Bottom gravity with full width and content height makes the dialog sit along the
                // bottom edge of the screen.
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View makeContentView() {
        // 12 dp in pixels: at density 2.0 this is 24 px of padding on each side of the buttons.
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout topBar = new LinearLayout(activity);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = makeText(android.R.string.cancel, cancelTextColor, padding);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextColor(textColor);
        title.setGravity(Gravity.CENTER);
        TextView submit = makeText(android.R.string.ok, submitTextColor, padding);
        submit.setOnClickListener(v -> {
            dismiss();
            onSubmit();
        });
        topBar.addView(cancel);
        // Zero width with weight 1 lets the title take all the space the two buttons leave,
        // keeping cancel at the left and confirm at the right.
        topBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        topBar.addView(submit);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(topBar);
        if (topLineVisible) {
            View line = new View(activity);
            line.setBackgroundColor(Color.LTGRAY);
            // A 1-pixel light grey separator between the bar and the wheels.
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The subclass's wheels go last, under the bar.
        root.addView(makeCenterView());
        return root;
    }

    private TextView makeText(int textRes, int color, int padding) {
        TextView textView = new TextView(activity);
        textView.setText(textRes);
        textView.setTextColor(color);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
}
