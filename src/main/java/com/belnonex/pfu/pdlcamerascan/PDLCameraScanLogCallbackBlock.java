package com.belnonex.pfu.pdlcamerascan;

/**
 * A callback definition for receiving log data.
 */
public interface PDLCameraScanLogCallbackBlock {
    /**
     * @param infomation Information types.
     * @param tag Log tag.
     * @param errorCode Error code.
     * @param errorString Error string.
     */
    public void getLogData(PDLCameraScanLogInfo infomation, String tag, int errorCode, String errorString);
}
