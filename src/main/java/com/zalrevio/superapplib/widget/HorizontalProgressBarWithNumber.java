/*
 * Holds the drawing settings of a horizontal progress bar: the colours and heights of the reached
 * and unreached parts, and a text size in mPaint. Field initializers set the defaults, then the
 * constructor overrides each one that the layout's attributes supply. The fields are protected so
 * subclasses can draw with them.
 */
package com.zalrevio.superapplib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.zalrevio.superapplib.R;

/**
 * Progress bar base that reads the bar heights, colours and text size from its attributes; subclasses draw it.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {

    protected Paint mPaint = new Paint();
    protected int mReachedBarColor = 0xFF36B6F3;
    protected int mUnReachedBarColor = 0xFFD3D6DA;
    /**
     * dp2px works in an initializer because initializers run after the ProgressBar constructor,
     * when resources are available.
     */
    protected int mReachedProgressBarHeight = dp2px(2);
    protected int mUnReachedProgressBarHeight = dp2px(2);

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
        mReachedBarColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, mReachedBarColor);
        mUnReachedBarColor = a.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, mUnReachedBarColor);
        // getDimension returns pixels as a float; the cast truncates, so 2.6 px becomes 2.
        mReachedProgressBarHeight = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, mReachedProgressBarHeight);
        mUnReachedProgressBarHeight = (int) a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, mUnReachedProgressBarHeight);
        mPaint.setTextSize(a.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics())));
        // The TypedArray must be recycled after the last read.
        a.recycle();
    }

    protected int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }
}
