/*
 * An animation that writes one fixed matrix into the transformation on every frame and ignores the
 * interpolated progress, so the transform is the same at every point of the animation.
 */
package com.belnonex.pfu.pdlcamerascan.gui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class TransformAnimation extends Animation {
    protected Matrix mTranformsMatrix;

    /**
     * The matrix is kept by reference, so changes made to it later show up on the following
     * frames.
     */
    public TransformAnimation(Matrix mat) {
        this.mTranformsMatrix = mat;
    }

    @Override
    protected void applyTransformation(float percentage, Transformation trans) {
		trans.getMatrix().set(mTranformsMatrix);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }
}
