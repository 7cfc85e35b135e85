package com.belnonex.pfu.pdlcamerascan;

import android.util.Log;

/**
 * Function class for Logging
 */
public class PDLLogger {

    private static PDLCameraScan mPDLCameraScan;
    private static String mTag;
    private static StackTraceElement mTraceElement;

    static {
        // The instance is fetched once at class load; its log callback is read again on every
        // write.
        mPDLCameraScan = PDLCameraScan.getInstance();
    }

    /**
     * Application for Get Information Log
     * @param message Log message.
     */
    public static synchronized void logInfo( String message )
    {
        getStackTrace();
        Log.i(mTag, message);
        writeLog(PDLCameraScanLogInfo.Info, message);
    }

    /**
     * Application for Get warning Log
     * @param message Log message.
     */
    public static synchronized void logWarning( String message )
    {
        getStackTrace();
        Log.w(mTag, message);
        writeLog(PDLCameraScanLogInfo.Warning, message);
    }

    /**
     * Application for Get error Log
     * @param message Log message.
     */
    public static synchronized void logError( String message )
    {
        getStackTrace();
        Log.e(mTag, message);
        writeLog(PDLCameraScanLogInfo.Error, message);
    }

    /**
     * Get Stack Trace Information
     */
    private static void getStackTrace()
    {
        // Index 4 is taken as the caller of logInfo, logWarning or logError; this holds only while
        // getStackTrace is called directly from those methods.
        mTraceElement = Thread.currentThread().getStackTrace()[4];
        mTag = mTraceElement.getFileName() + "(" + mTraceElement.getLineNumber() + ")";
    }

    /**
     * @param pdlCameraScanLogInfo Log Infomation.
     * @param message Log message.
     */
    private static void writeLog( PDLCameraScanLogInfo pdlCameraScanLogInfo, String message )
    {
        try {
            if (null != mPDLCameraScan.logCallbackBlocks) {
                mPDLCameraScan.logCallbackBlocks.getLogData(pdlCameraScanLogInfo, mTraceElement.getFileName(),
                        mTraceElement.getLineNumber(), message);
            }
        } catch (Exception e){
            // A failing callback is reported to logcat only and never propagates to the caller
            // that logged.
            Log.e("PDLLogger" , "writeLog error : " + e.toString());
        }
    }
}
