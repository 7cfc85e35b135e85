package com.belnonex.pfu.pdlcamerascan.gui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * This Fragment displays a cropping region over the camera preview.<br>
 * The corner points are given in camera preview coordinates and are scaled to the display preview size
 * before drawing. The region is drawn according to the selected drawing mode.
 */
public class UiCroppingRegion extends Fragment {
	
	public static final int	DRAWING_MODE_NOT		= 0;
	public static final int DRAWING_MODE_DISCRETE	= DRAWING_MODE_NOT			+ 1;
	public static final int DRAWING_MODE_ANIMATE	= DRAWING_MODE_DISCRETE		+ 1;

	private Context			mContext;
	FrameLayout 			mFrameLayout;
	private OverlayView		mOverlay;
	private int				mDrawingMode;
	private int				mCameraPreviewWidth;
	private int				mCameraPreviewHeight;
	private int				mDisplayPreviewWidth;
	private int				mDisplayPreviewHeight;
	private int				mDisplayPreviewMarginX;
	private int				mDisplayPreviewMarginY;
	private ImageView		mCropRect;
	private int[]			mFourCorners;
	private int[]			mPreFourCorners;

	private float[]			mVecX;
	private float[]			mVecY;
	// Transformation matrix
	//								[ elem0 elem1 elem2 ]
	// mTransformMatElem[9] = 		[ elem3 elem4 elem5 ],
	//								[ elem6 elem7 elem8 ]
	private float[]			mTransformMatElem;
	private Matrix			mTransformMatrix;
	private TransformAnimation		mTransformAnim;
	private TranslateAnimation		mTranslateAnim;
	private AnimationSet			mSetAnim;

	public void
	invalidateCroppingRegion() {
		// Invalidates the overlay; in animate mode, the resulting draw is what starts the
		// rectangle animation.
		mOverlay.invalidate();
	}

	/**
	 * Set drawing mode of the cropping region.<br>
	 *
	 * @param drawingMode			One of the following tokens: <br>
	 * 			{@link #DRAWING_MODE_NOT}		: The region is not drawn. <br>
	 * 			{@link #DRAWING_MODE_DISCRETE}	: The region is drawn as a filled path. <br>
	 * 			{@link #DRAWING_MODE_ANIMATE}	: The region is moved with a 200 msec animation. <br>
	 */
	public void
	setDrawingMode(final int drawingMode) {

		mDrawingMode = drawingMode;
	}

	/**
	 * cornerPoints holds x0,y0 ... x3,y3 in camera preview pixels and needs at least 8 values. The
	 * view must exist and setCameraPreviewSize must be called first. Example: with camera 1280x720
	 * and display 1920x1080, x 640 becomes 960. Results are truncated to int.
	 */
	public void setFourCorners(float[] cornerPoints) {
		for ( int i = 0; i < 4; i++ ) {
			mFourCorners[ i * 2 ] = (int)( (double) ( mDisplayPreviewWidth * cornerPoints[ i * 2 ]) / mCameraPreviewWidth );
		}
		for ( int i = 0; i < 4; i++ ) {
			mFourCorners[ i * 2 + 1 ] = (int)( (double) ( mDisplayPreviewHeight * cornerPoints[ i * 2 + 1 ]) / mCameraPreviewHeight );
		}
	}

	/**
	 * Camera preview pixels per display pixel on each axis, the inverse of the scaling in
	 * setFourCorners.
	 */
	public PointF getPreviewRate() {
		return new PointF( (float) mCameraPreviewWidth / mDisplayPreviewWidth, (float) mCameraPreviewHeight / mDisplayPreviewHeight );
	}

	public void setCameraPreviewSize( int cameraPreviewWidth, int cameraPreviewHeight ) {
		mCameraPreviewWidth = cameraPreviewWidth;
		mCameraPreviewHeight = cameraPreviewHeight;
	}

	public void setDisplayPreviewSize( int displayPreviewWidth, int displayPreviewHeight, int displayPreviewMarginX, int displayPreviewMarginY ) {
		// Width always holds the longer side, matching the landscape camera coordinates; the
		// margins are stored as given.
		if( displayPreviewWidth > displayPreviewHeight ) {
			mDisplayPreviewWidth = displayPreviewWidth;
			mDisplayPreviewHeight = displayPreviewHeight;
		}
		else {
			mDisplayPreviewWidth = displayPreviewHeight;
			mDisplayPreviewHeight = displayPreviewWidth;
		}
		mDisplayPreviewMarginX = displayPreviewMarginX;
		mDisplayPreviewMarginY = displayPreviewMarginY;
	}

	/* (Inherited doc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		mContext = getActivity().getApplicationContext();
		mFrameLayout = new FrameLayout(mContext);

		mOverlay = new OverlayView(mContext);
		mCropRect = new ImageView(mContext);
		mFourCorners = new int[ 8 ];
		mPreFourCorners = new int[ 8 ];
		mVecX = new float[ 4 ];
		mVecY = new float[ 4 ];
		mTransformMatElem = new float[9];
		mTransformMatrix = new Matrix();

		// Fallback applies only when setDisplayPreviewSize was not called before the view was
		// created.
		if ( mDisplayPreviewWidth == 0 ) {
			// Default settings
			mDrawingMode = DRAWING_MODE_NOT;
			mDisplayPreviewWidth = mOverlay.getWidth();
			mDisplayPreviewHeight = mOverlay.getHeight();
			mDisplayPreviewMarginX = 0;
			mDisplayPreviewMarginY = 0;
			mCameraPreviewWidth = mOverlay.getWidth();
			mCameraPreviewHeight = mOverlay.getHeight();
		}

		mCropRect.setBackgroundColor(Color.argb(128, 255, 255, 255));
		mCropRect.bringToFront();
		// The rectangle is 1x1, so the transform matrix, which maps the unit square onto the
		// corners, alone decides its drawn size and shape.
		mCropRect.setLayoutParams(
				new FrameLayout.LayoutParams( 1, 1 ));
		
		mFrameLayout.addView(mOverlay);
		mFrameLayout.addView(mCropRect);

		return mFrameLayout;
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		
		super.onPause();
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	/* (Inherited doc)
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	public class OverlayView extends View {
		
		public OverlayView(Context context) {
			super(context);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			int[] ViewLocParent = new int[2];
			int[] ViewLocChild = new int[2];
			mFrameLayout.getLocationInWindow(ViewLocParent);
			mCropRect.getLocationInWindow(ViewLocChild);
			float offsetX = ViewLocParent[0];
			float offsetY = ViewLocParent[1];
			float curPosX = ViewLocChild [0];
			float curPosY = ViewLocChild [1];
			// diffX and diffY hold the rectangle's offset inside the frame and are subtracted from
			// the translate animation's start and end values.
			float diffX = curPosX - offsetX;
			float diffY = curPosY - offsetY;
			if ( mDrawingMode == DRAWING_MODE_DISCRETE ) {
				Paint	paint = new Paint();
				Path 	region = new Path();
				paint.setARGB(120, 255, 255, 255);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setAntiAlias(true);			// anti-aliasing
				// set vertex data
				region.moveTo(mFourCorners[0], mFourCorners[1]);
				region.lineTo(mFourCorners[2], mFourCorners[3]);
				region.lineTo(mFourCorners[4], mFourCorners[5]);
				region.lineTo(mFourCorners[6], mFourCorners[7]);
				region.lineTo(mFourCorners[0], mFourCorners[1]);
				// Corners are joined in array order and closed back at corner 0, so they must run
				// around the quadrilateral.
				canvas.drawPath(region, paint);
			} else if ( mDrawingMode == DRAWING_MODE_ANIMATE ) {

				// Composition vertex vector
				for ( int i = 1; i < 4; i++ ) {
					// Corners are taken relative to corner 0, so the matrix has no translation;
					// the translate animation supplies it.
					mVecX[ i ] = mFourCorners[ i * 2 ] - mFourCorners[ 0 ];
					mVecY[ i ] = mFourCorners[ i * 2 + 1 ] - mFourCorners[ 1 ];
				}
				mVecX[0] = 0f;
				mVecY[0] = 0f;

				// Calculating projective transformation matrix mapping the unit square to the corners
				float dVH = mVecX[ 1 ] - mVecX[ 2 ];
				float dWH = mVecX[ 3 ] - mVecX[ 2 ];
				float dXH = mVecX[ 0 ] - mVecX[ 1 ] + mVecX[ 2 ] - mVecX[ 3 ];
				float dVV = mVecY[ 1 ] - mVecY[ 2 ];
				float dWV = mVecY[ 3 ] - mVecY[ 2 ];
				float dXV = mVecY[ 0 ] - mVecY[ 1 ] + mVecY[ 2 ] - mVecY[ 3 ];
				// The matrix maps the unit square's corners (0,0), (1,0), (1,1) and (0,1) to
				// corners 0, 1, 2 and 3. For a parallelogram, a and b are 0, so (0,0), (100,0),
				// (100,50), (0,50) give a plain 100x50 scale. A zero denominator, when corners 1,
				// 2 and 3 are collinear, makes a and b non-finite.
				float denominator = dVH * dWV - dVV * dWH;
				float a = (dXH * dWV - dXV * dWH) / denominator;
				float b = (dXV * dVH - dXH * dVV) / denominator;
				mTransformMatElem[0] = mVecX[ 1 ] - mVecX[ 0 ] + mVecX[ 1 ] * a;
				mTransformMatElem[1] = mVecX[ 3 ] - mVecX[ 0 ] + mVecX[ 3 ] * b;
				mTransformMatElem[2] = mVecX[ 0 ];
				mTransformMatElem[3] = mVecY[ 1 ] - mVecY[ 0 ] + mVecY[ 1 ] * a;
				mTransformMatElem[4] = mVecY[ 3 ] - mVecY[ 0 ] + mVecY[ 3 ] * b;
				mTransformMatElem[5] = mVecY[ 0 ];
				mTransformMatElem[6] = a;
				mTransformMatElem[7] = b;
				mTransformMatElem[8] = 1f;
				mTransformMatrix.setValues( mTransformMatElem );

				// Starting Animation(Transform Animation for Cropping Region)
				mTranslateAnim = new TranslateAnimation(
						mPreFourCorners[0] - diffX,
						mFourCorners[0] - diffX,
						mPreFourCorners[1] - diffY,
						mFourCorners[1] - diffY );
				// The set shares one interpolator and the 200 msec duration. The matrix is applied
				// at full strength throughout, only the translation moves, and fill-after keeps
				// the final state. On the first run mPreFourCorners is all zero, so the move
				// starts from the origin.
				mSetAnim = new AnimationSet( true );
				mTransformAnim = new TransformAnimation( mTransformMatrix );
				mSetAnim.addAnimation(mTransformAnim);
				mSetAnim.addAnimation(mTranslateAnim);
				mSetAnim.setFillAfter(true);
				mSetAnim.setDuration( 200 ); // 200msec
				mCropRect.startAnimation( mSetAnim );

				// Preserve current display's information
				for ( int i = 0; i < 8; i++ ) {
					// Stored so the next animation starts where this one ends.
					mPreFourCorners[ i ] = mFourCorners[ i ];
				}
			} else {
				// DRAWING_MODE_NOT: nothing is drawn.
			}
		}
	}
}
