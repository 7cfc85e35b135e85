package com.megvii.faceid.meglivepro.sdk.media;

/**
 * A recording into the file at path.
 */
public class RecordTask extends MediaTask {

    public String path;

    public void stop() {
    }
}
