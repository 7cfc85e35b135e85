/*
 * Loading indicator: a scan-line image sweeps left and right over the span of a loading image,
 * with a text label. The two-argument constructor inflates megvii_live_loading_view, and
 * onFinishInflate binds the three children. Callers set bitmaps and text, then call
 * startScanAnimation; detaching cancels the sweep. The measure and layout overrides only log the
 * child count.
 */
package com.megvii.faceid.meglivepro.sdk.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.R;
import com.megvii.faceid.meglivepro.sdk.util.Logger;

public class MegviiLoadingView extends RelativeLayout {

    private ImageView  loadingImage;
    private ImageView  scanImage;
    private TextView   loadingText;

    private int scanImageWidth;

    private int loadingImageWidth;
    private ObjectAnimator   scanAnimator;


    /**
     * Inflates nothing, so the children are bound only when the view is built through the
     * two-argument constructor from XML.
     */
    public MegviiLoadingView(Context context) {
        super(context);
    }

    public MegviiLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.megvii_live_loading_view, this, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.warn("MegviiLoadingView", "childCount= " + this.getChildCount());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.warn("MegviiLoadingView", "childCount= " + this.getChildCount());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.warn("MegviiLoadingView", "onFinishInflate.......");
        loadingImage = this.findViewById(R.id.iv_megvii_live_loading);
        scanImage = this.findViewById(R.id.iv_megvii_live_scan_line);
        loadingText = this.findViewById(R.id.tv_megvii_live_loading);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.warn("MegviiLoadingView", "onAttachedToWindow.......");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.warn("MegviiLoadingView", "onDetachedFromWindow.......");
        // Stops the endless sweep once the view leaves the window.
        endScanAnimation();
    }

    /**
     * A null bitmap throws NullPointerException at getWidth before the image changes.
     */
    public void setLoadingImage(Bitmap bitmap) {

        Logger.warn("MegviiLoadingView", "setLoadingImage widht=" + bitmap.getWidth());
        this.loadingImageWidth = bitmap.getWidth();
        this.loadingImage.setImageBitmap(bitmap);
    }

    public void setScanImage(Bitmap bitmap) {
        Logger.warn("MegviiLoadingView", "setScanImage width=" + bitmap.getWidth());
        this.scanImageWidth = bitmap.getWidth();
        this.scanImage.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        this.loadingText.setText(text);
    }

    public void setTextColor(int color) {
        this.loadingText.setTextColor(color);
    }

    /**
     * Posted so the widths are read on a later pass instead of now, when a view not yet laid out
     * reports 0. The old animator is cancelled first so repeated calls leave a single sweep.
     */
    public void startScanAnimation() {
        this.post(new Runnable() {
            @Override
            public void run() {
                Logger.logError("MegviiLoadingView","mLoadingImage width=" + loadingImage.getWidth());
                Logger.logError("MegviiLoadingView","mScanImage width=" + scanImage.getWidth());
                endScanAnimation();
                // Travel equals the width difference: a 600 px loading image and a 40 px line give
                // translationX 0 to 560, one way per 500 ms, reversing forever. A line wider than
                // the image gives a negative end and sweeps left.
                scanAnimator = ObjectAnimator.ofFloat(scanImage, "translationX", 0, loadingImage.getWidth() - (float)scanImage.getWidth());
                scanAnimator.setDuration(500);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.setRepeatMode(ValueAnimator.REVERSE);
                scanAnimator.setInterpolator(new LinearInterpolator());
                scanAnimator.start();
            }
        });

    }

    /**
     * Cancel leaves the line at its current offset; it is not reset to 0.
     */
    private void endScanAnimation() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }


}
