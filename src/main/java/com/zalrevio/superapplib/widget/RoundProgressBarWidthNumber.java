/*
 * Draws progress as a circular ring with the percentage centered inside it, reusing the paint,
 * colors and bar thicknesses of HorizontalProgressBarWithNumber. The constructor thickens the
 * reached stroke and reads an optional radius attribute. onMeasure forces a square size and
 * recomputes the radius and arc bounds to fit it. onDraw paints the full unreached ring, then the
 * reached arc, then the text.
 */
package com.zalrevio.superapplib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zalrevio.superapplib.R;

/**
 * 自定义圆形可以百分比的进度条
 */
public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {
    // 默认半径
    private int mRadius = dp2px(30);

    // 最大进度宽度需要
    private int mMaxPaintWidth;

    /**
     * Arc bounds set in onMeasure, in the coordinates left by onDraw's translate.
     */
    private RectF oval;

    /**
     * 构造函数
     */
    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 重新设置已到达进度高度
        mReachedProgressBarHeight = (int) (mUnReachedProgressBarHeight * 2.5f);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBarWidthNumber);

        // The round_radius attribute overrides the 30dp default; onMeasure recomputes the radius
        // from the final size anyway.
        mRadius = (int)a.getDimension(
                R.styleable.RoundProgressBarWidthNumber_round_radius, mRadius);
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        oval = new RectF();

    }

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
        oval = new RectF();
    }

    /**
     * 测量的时候这里需要重新计算宽度值
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // 最大的进度宽度 相当于 圆的边框宽度,还需要设置padding
        mMaxPaintWidth = Math.max(mReachedProgressBarHeight,
                mUnReachedProgressBarHeight);
        // 在默认宽度情况下 圆形直径 再加上两端的内边框大小
        int expect = mRadius * 2 + mMaxPaintWidth + getPaddingLeft()
                + getPaddingRight();
        // Example: radius 90px, stroke 5px and no padding ask for 185px; if the parent allows only
        // 150px wide, realWidth is 150 and the radius becomes (150 - 5) / 2 = 72 by integer
        // division.
        int width = resolveSize(expect, widthMeasureSpec);
        int height = resolveSize(expect, heightMeasureSpec);
        int realWidth = Math.min(width, height);
        mRadius = (realWidth - getPaddingLeft() - getPaddingRight() - mMaxPaintWidth) / 2;
        setMeasuredDimension(realWidth, realWidth);
        // Keeps onMeasure from failing while oval is still unset.
        if (oval != null) {
            oval.set(0, 0, mRadius * 2, mRadius * 2);
        }
    }

    /**
     * 绘制内容
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // 绘制的内容
        String text = getProgress() + "%";
        // 文字宽度
        float textWidth = mPaint.measureText(text);
        // 居中
        float textHeight = (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.save();
        // 将位置移动画布边缘
        canvas.translate(getPaddingLeft() + mMaxPaintWidth / 2,
                getPaddingTop() + mMaxPaintWidth / 2);
        // 画圆
        mPaint.setStyle(Paint.Style.STROKE);
        // 画笔颜色
        mPaint.setColor(mUnReachedBarColor);
        mPaint.setStrokeWidth(mUnReachedProgressBarHeight);
        // 绘制未到达进度的圆环
        canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);

        // 绘制进度
        mPaint.setColor(mReachedBarColor);
        // 画笔宽度
        mPaint.setStrokeWidth(mReachedProgressBarHeight);
        // 计算弧度
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(oval, 0, sweepAngle, false, mPaint); // 根据进度画圆弧

        // 绘制进度百分比
        mPaint.setStyle(Paint.Style.FILL);
        // 居中显示进度百分比
        canvas.drawText(text, mRadius - textWidth / 2, mRadius - textHeight,
                mPaint);

        // Undoes the translate so later drawing on this canvas is not offset.
        canvas.restore();
    }

}
