package com.belnonex.pfu.mobilemodule.imaging;

/**
 * Width and height as floats (a sensor size in millimetres).
 */
public class SizeF {
    private final float mWidth;
    private final float mHeight;

    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }
}
