package com.belnonex.pfu.pdlcamerascan;

/**
* The class that calculate forced shutter time
*/
public class PDLForceShutterTime {

    private long currentTime = 0;
    private long elapsedTime = 0;
    private boolean isRunning = false;

    /**
     * To start time counting
     */
    public void startForceShutterTime() {
        // Starting while already running keeps the first start time, so repeated calls do not
        // restart the count.
        if (!isRunning){
            currentTime = System.currentTimeMillis();
            isRunning = true;
        }
    }

    /**
     * Reset timer to zero
     */
    public void resetForceShutterTime() {
        elapsedTime = 0;
        isRunning = false;
        currentTime = 0;
    }

    /**
     * To Get Timer
     * @return Elapsed Time
     */
    public long getElapsedTime() {
        // When stopped, returns the last stored value; after a reset this is 0.
        if(!isRunning){
            return elapsedTime;
        }
        elapsedTime = (System.currentTimeMillis() - currentTime);
        return elapsedTime;
    }

    public boolean getStatus(){
        return isRunning;
    }
}
