/*
 * TextureView that, once given a nonzero size, measures itself to exactly that size and ignores
 * the parent's limits; otherwise it keeps the normal measurement. setTextureSize and setVideoSize
 * both store the size and request a new layout.
 */
package com.megvii.faceid.meglivepro.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class MyTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public MyTextureView(Context context) {
        super(context);
    }

    public MyTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specMode = MeasureSpec.getMode(widthMeasureSpec);

        int specSize =  MeasureSpec.getSize(widthMeasureSpec);
        Log.w("onMeasure","widthSpecSize = " + specSize);

        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.w("onMeasure","heightSpecSize = " + specSize);

        // If either side is 0, as before any size is set, the size that super.onMeasure chose is
        // kept.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        this.setMeasuredDimension(videoWidth,videoHeight);

    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;


        // Needed so the new size reaches onMeasure; storing the fields alone changes nothing on
        // screen.
        requestLayout();
    }

    public void setTextureSize(int width, int height) {
        setVideoSize(width, height);
    }
}
