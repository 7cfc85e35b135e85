package com.megvii.faceid.meglivepro.sdk.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Puts a detect screen back into full screen after a dialog has shown the system bars.
 */
public class ActivityUtils {

    public static void restoreScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void refreshWindow(Activity activity) {
        restoreScreen(activity);
    }

    public static void hideNavKey(Activity activity) {
        restoreScreen(activity);
    }
}
