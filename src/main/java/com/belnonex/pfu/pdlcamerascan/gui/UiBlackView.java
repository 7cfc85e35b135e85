package com.belnonex.pfu.pdlcamerascan.gui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * This Fragment displays a black view.<br>
 * The black frame is hidden by default. When shown, it fades out over 100 msec.
 */
public class UiBlackView extends Fragment {
  	
	private FrameLayout mFrameLayout;
	private RelativeLayout mBlackFrame;
	private AlphaAnimation alpha;
	
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		mFrameLayout = new FrameLayout(getActivity().getApplicationContext());
		mBlackFrame = new RelativeLayout(getActivity().getApplicationContext());
		mBlackFrame.setBackgroundColor(Color.BLACK);
		// Starts invisible, so the preview underneath stays uncovered until the black view is
		// shown.
		mBlackFrame.setVisibility(View.INVISIBLE);
		
        mFrameLayout.addView(mBlackFrame);
        
        // Fades from fully opaque to transparent in 100 msec, and fill-after keeps the frame
        // transparent once the fade ends.
        alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(100);
        alpha.setFillAfter(true);

        return mFrameLayout;
	}
	
	
	/**
	 * Display black view.<br>
	 * Starts the fade animation on the black frame.
	 * @see #hideBlackView()
	 */
	public void showBlackView( ) {
		
		mBlackFrame.startAnimation( alpha );
	}
	
	/**
	 * Hide black view.<br>
	 * @see #showBlackView()
	 */
	public void hideBlackView( ) {
		
		mBlackFrame.setVisibility(View.INVISIBLE);
	}

}
