/*
 * Square progress ring: a grey full circle, a coloured arc grown clockwise from twelve o'clock in
 * proportion to progress, and a red dot at the centre. onMeasure fixes the side and stroke width
 * for onDraw, and setProgress or setColor trigger a redraw.
 */
package com.megvii.faceid.meglivepro.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.faceid.meglivepro.sdk.R;

public class MegviiProgressView extends View {

    private int strokeWidth = -1;

    private int max = 100;

    private int progress = 0;


    private Paint progressPaint = new Paint();

    private RectF arcRect = new RectF();


    public MegviiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {

        // Capped at 100 but not floored. With max 100, progress 25 sweeps 25/100*360 = 90 degrees,
        // from 12 to 3 o'clock.
        this.progress = Math.min(progress, 100);
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height) {
            width = height;
        }
        this.size = width;
        setMeasuredDimension(width, width);


        int collapsePadding = getResources().getDimensionPixelSize(R.dimen.megvii_progress_circle_stroke);
        strokeWidth = collapsePadding;

        // Inset by half the stroke so the arc's stroke stays inside the square: an 8 px stroke in
        // a 200 px view gives a 4..196 rect, matching the circle's radius of 100 - 4 = 96.
        arcRect.set(collapsePadding / 2, collapsePadding / 2, size - collapsePadding / 2, size - collapsePadding / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#596061"));
        canvas.drawCircle(size / 2, size / 2, size / 2 - strokeWidth / 2, backgroundPaint);

        progressPaint.setDither(true);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        // color starts at 0, which is fully transparent, so no arc shows until setColor is called.
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcRect, -90, (float) progress / max * 360, false, progressPaint);
        // Reset returns the paint to the default fill style, so the following dot is solid, with a
        // radius equal to the stroke width.
        progressPaint.reset();


        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.parseColor("#F75756"));
        canvas.drawCircle(size / 2, size / 2, strokeWidth, progressPaint);
    }

    private int size;

    private int color;

    public void setColor(int colour) {
        this.color = colour;
        invalidate();
    }

    private Paint backgroundPaint = new Paint();


}
