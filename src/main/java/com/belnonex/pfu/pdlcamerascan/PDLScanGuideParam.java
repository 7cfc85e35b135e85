package com.belnonex.pfu.pdlcamerascan;

/**
 * Parameters to display the guide.
 */
public class PDLScanGuideParam {

    private static double MINIMUM_GUIDE_SIZE_RATE = 0.8;
    private static double MAXIMUM_GUIDE_SIZE_RATE = 1.6;

    /**
     * Show the guide.
     */
    public boolean visible;

    /**
     * Guide size rate.
     */
    public double guideSizeRate;

    /**
     * Document scanning width.
     */
    public double docWidth;

    /**
     * Document scanning height.
     */
    public double docHeight;

    /**
     * Initialize Guide Class Param.
     */
    public PDLScanGuideParam(){
        visible = false;
        guideSizeRate = 1.2;
        docWidth = 210;
        docHeight = 297;
    }

    /**
     * Check PDLScanGuideParam Param.
     *
     * @return whether valid or not.
     */
    protected boolean isValid(){
        // Both bounds are inclusive: 0.8 and 1.6 pass, and the default 1.2 sits midway.
        if(guideSizeRate < MINIMUM_GUIDE_SIZE_RATE || guideSizeRate > MAXIMUM_GUIDE_SIZE_RATE){
            return false;
        }
        if(docWidth <= 0 || docHeight <=0){
            return false;
        }
        // The default 210 / 297 gives about 0.707; 100 / 600 gives about 0.167 and is rejected.
        double ratio = docWidth / docHeight;
        if(ratio < 0.2 || ratio > 5.0){
            return false;
        }

        return true;
    }
}
