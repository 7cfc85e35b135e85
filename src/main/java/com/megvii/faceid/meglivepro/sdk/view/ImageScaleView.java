/*
 * Draws its drawable enlarged, never shrunk, to fill the view, centred horizontally and pinned to
 * the top or bottom edge. The constructor reads the matrixType attribute once to choose the edge.
 * setFrame then rebuilds the image matrix from the new frame and the drawable's intrinsic size
 * before handing the frame to ImageView.
 */
package com.megvii.faceid.meglivepro.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.megvii.faceid.meglivepro.sdk.R;

public class ImageScaleView extends ImageView {

    private MatrixType matrixType = MatrixType.TOP_CENTER;

    private enum MatrixType {
        TOP_CENTER(0), BOTTOM_CENTER(1);

        private int value = 0;

        MatrixType(int value) {
            this.value = value;
        }

        /**
         * Any integer without a match, not only 0, yields TOP_CENTER, so a bad attribute value
         * never fails.
         */
        public static MatrixType fromValue(int value) {
            for (MatrixType matrixType : MatrixType.values()) {
                if (matrixType.value == value) {
                    return matrixType;
                }
            }
            return MatrixType.TOP_CENTER;
        }
    }


    public ImageScaleView(Context context) {
        this(context, null);
    }

    public ImageScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {

            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.ImageScaleView,
                    0, 0);

            try {
                matrixType = MatrixType.fromValue(a.getInteger(R.styleable.ImageScaleView_matrixType, 0));
            } finally {
                a.recycle();
            }
        }
    }


    @Override
    protected boolean setFrame(int l, int t, int r, int b) {

        if (getDrawable() != null) {

            float width = r - l;
            float height = b - t;

            float vWidth = getDrawable().getIntrinsicWidth();
            float vHeight = getDrawable().getIntrinsicHeight();

            float scaleWidth = 1.0f;
            float scale = 1.0f;

            // Enlarges only when the view is bigger than the drawable in some direction, and takes
            // the larger ratio so both sides are covered: a 1000x500 frame over a 250x250 drawable
            // gives ratios 4 and 2, so scale 4 and a 1000x1000 image.
            if (width > vWidth || height > vHeight) {
                scaleWidth = width / vWidth;
                float scaleHeight = height / vHeight;
                scale = Math.max(scaleWidth, scaleHeight);
            }


            float dx = 0;

            dx = (width - vWidth * scale) * 0.5f;

            Matrix matrix = getImageMatrix();
            matrix.setScale(scale, scale, 0.0f, 0.0f);

            switch (matrixType) {
                case TOP_CENTER:
                    matrix.postTranslate(dx, 0);
                    break;
                case BOTTOM_CENTER:
                    // In that example the image ends 500 below the frame's bottom, so it moves up
                    // 500 to align the bottoms; dx is 0.
                    matrix.postTranslate(dx, height - vHeight * scale);
                    break;
            }
            setImageMatrix(matrix);
        }

        return super.setFrame(l, t, r, b);
    }
}
