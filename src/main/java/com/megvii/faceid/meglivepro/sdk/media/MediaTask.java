package com.megvii.faceid.meglivepro.sdk.media;

/**
 * A piece of media work (recording, saving) that reports its progress to a Listener.
 */
public abstract class MediaTask {

    public interface Listener {
        void onStarted(MediaTask task);

        void onFailed(MediaTask task);

        void onCompleted(MediaTask task);
    }
}
