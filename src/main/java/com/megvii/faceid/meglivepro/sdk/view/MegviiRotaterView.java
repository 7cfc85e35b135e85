/*
 * Square view that draws only an arc, clockwise from twelve o'clock, whose sweep is progress out
 * of 100. onMeasure sets the side and stroke width, and setProgress or setColour redraws.
 */
package com.megvii.faceid.meglivepro.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.megvii.faceid.meglivepro.sdk.R;

public class MegviiRotaterView extends View {

    private int strokeWidth = -1;
    private int max = 100;
    private int progress = 0;

    /**
     * The default colour is opaque, so the arc shows before setColour is called.
     */
    private int     color = 0xFF67DAFF;
    private Paint paint = new Paint();
    private RectF arcRect = new RectF();


    public MegviiRotaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {

        // No cap: progress 150 gives a 540 degree sweep, which drawArc renders as a full circle.
        this.progress = progress;
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width > height) {
            width = height;
        }
        setMeasuredDimension(width, width);


        int collapsePadding = getResources().getDimensionPixelSize(R.dimen.megvii_rotater_border_width);
        strokeWidth = collapsePadding;
        // The half-stroke inset keeps the stroke inside the square; for example, a 6 px stroke in
        // 120 px gives the rect 3..117.
        arcRect.set(collapsePadding / 2, collapsePadding / 2, width - collapsePadding / 2, width - collapsePadding / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcRect, -90, (float) progress / max * 360, false, paint);
        paint.reset();
    }

    public void setColour(int color) {
        this.color = color;
        invalidate();
    }

}
