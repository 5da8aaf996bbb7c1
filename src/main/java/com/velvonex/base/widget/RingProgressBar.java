/*
 * Draws a round progress ring. It paints a full grey circle first, then a blue arc for the share
 * progress/max, starting at the top and running clockwise.
 */
package com.velvonex.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度条：灰色底环上按 progress / max 画出进度弧
 */
public class RingProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RingProgressBar(Context context) {
        this(context, null);
    }

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Converts 6 dp to pixels, so at density 3 the stroke is 18 px wide.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke keeps the thick line inside the view bounds
        // instead of clipping it at the edges.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // Both layers share one Paint, so the color must be set again before each arc.
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // A max of 0 or less skips the arc, which avoids a division by zero. The float multiply
        // keeps fractions, so progress 25 of 100 sweeps 90 degrees starting from -90, the top.
        if (mMax > 0) {
            mPaint.setColor(Color.parseColor("#3A7BFF"));
            canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mPaint);
        }
    }
}
