package com.megvii.faceid.meglivepro.sdk.util;

/**
 * Size of the screen in pixels, set by BaseActivity. Both name pairs hold the same values.
 */
public class ScreenInfo {

    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
}
