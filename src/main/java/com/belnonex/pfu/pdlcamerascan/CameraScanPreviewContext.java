/*
 * Operations a scanning preview host provides, as CameraScanFragment implements them: capture,
 * cancel state, orientation lock, navigation bar, progress and context.
 */
package com.belnonex.pfu.pdlcamerascan;

import android.content.Context;

public interface CameraScanPreviewContext {

	public void takePicture();
	public boolean isCancel();
	public void lockScreenOrientation();
	public void finish();
	public void hideNavigationBar();
	Context getBaseContext();
	public void onBackPressed();
	public void displayProgressbarBar(boolean show);
}
