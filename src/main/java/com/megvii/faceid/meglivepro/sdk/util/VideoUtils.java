package com.megvii.faceid.meglivepro.sdk.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

public class VideoUtils {

    /**
     * A video is valid when its file exists and is not empty and, with checkDuration, when its
     * container names a duration above 0.
     */
    public static boolean isValid(String path, boolean checkDuration) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile() || new File(path).length() == 0) {
            return false;
        }
        if (!checkDuration) {
            return true;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null && Long.parseLong(duration) > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
