/*
 * Bundles the seven parameter groups a scan session is configured with, and the constructor
 * creates each group with its own defaults. The fields are public, so callers may replace a group
 * or set it to null before the package-level isValid check.
 */
package com.belnonex.pfu.pdlcamerascan;

/**
 * PDLScanConfig has several settings of View(Guide,CroppingRegion,Camera,Preview,Warning,Scan,ShutterModeChangeButton)
 */
public final class PDLScanConfig {
    public PDLScanGuideParam guideParam;

    public PDLScanCroppingRegionParam croppingRegionParam;

    public PDLCameraScanParam cameraParam;

    public PDLScanPreviewParam previewParam;

    public PDLScanWarningParam warningParam;

    public PDLScanParam scanParam;

    public PDLScanShutterModeChangeButtonParam shutterModeChangeButtonParam;

    public PDLScanConfig(){
        this.guideParam = new PDLScanGuideParam();
        this.croppingRegionParam = new PDLScanCroppingRegionParam();
        this.cameraParam = new PDLCameraScanParam();
        this.previewParam = new PDLScanPreviewParam();
        this.warningParam = new PDLScanWarningParam();
        this.scanParam = new PDLScanParam();
        this.shutterModeChangeButtonParam = new PDLScanShutterModeChangeButtonParam();
    }

    /**
     * Null-checks each group before calling its isValid, so a null group yields false instead of a
     * NullPointerException. Because && stops at the first failure, the warning check, which forces
     * alpha to 1.0, only runs when the four groups before it pass.
     */
    protected boolean isValid(){
        return this.guideParam != null && this.guideParam.isValid() &&
                this.croppingRegionParam != null && this.croppingRegionParam.isValid() &&
                this.cameraParam != null && this.cameraParam.isValid() &&
                this.previewParam != null && this.previewParam.isValid() &&
                this.warningParam != null && this.warningParam.isValid() &&
                this.scanParam != null && this.scanParam.isValid() &&
                this.shutterModeChangeButtonParam != null && this.shutterModeChangeButtonParam.isValid();
    }
}
