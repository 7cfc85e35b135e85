package com.megvii.faceid.meglivepro.sdk.media;

/**
 * The saving of a recorded video.
 */
public class VideoSaveTask extends MediaTask {
}
