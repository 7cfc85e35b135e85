package com.belnonex.pfu.pdlcamerascan;

/**
 * Warning parameter.
 */
public final class PDLScanWarningParam {

    /**
     * Show warning message.
     */
    public boolean visible;

    /**
     * Warning message color.
     */
    public PDLColor warningMsgColor;

    /**
     * Warning message font size oriented to horizontality.
     */
    public int warningMsgFontSizeForLandscape;

    /**
     * Warning message font size oriented to vertical.
     */
    public int warningMsgFontSizeForPortrait;

    /**
     * Warning message Y coordinates (% 0-100).
     */
    public int warningMsgTop;

    /**
     * Initialize warning param.
     */
    public PDLScanWarningParam()
    {
        this.visible = true;
        // Alpha starts at 1.0; any other alpha set later is overwritten once validation passes.
        this.warningMsgColor = new PDLColor(255,
                255,0,
                1.0);
        this.warningMsgFontSizeForLandscape = 5;
        this.warningMsgFontSizeForPortrait = 9;
        this.warningMsgTop = 100;
    }

    /**
     * Check warning param.
     *
     * @return boolean
     */
    protected boolean isValid()
    {
        if(this.warningMsgColor == null){
            return false;
        }

        // Alpha is checked against 0 to 1 before being forced, so 1.5 fails, but 0.5 passes and
        // then becomes 1.0 on the shared PDLColor.
        if((this.warningMsgColor.red < 0 || this.warningMsgColor.red > 255)
                || (this.warningMsgColor.green < 0 || this.warningMsgColor.green > 255)
                || (this.warningMsgColor.blue < 0 || this.warningMsgColor.blue > 255)
                || (this.warningMsgColor.alpha < 0 || this.warningMsgColor.alpha > 1)){
            return false;
        }

        // Font sizes are valid from 1 to 10 inclusive; the defaults 5 and 9 fall inside.
        if((this.warningMsgFontSizeForLandscape < 1 || this.warningMsgFontSizeForLandscape > 10)
                || (this.warningMsgFontSizeForPortrait < 1 || this.warningMsgFontSizeForPortrait > 10)){
            return false;
        }

        // Percent range with both ends inclusive; the default 100 is the upper bound.
        if(warningMsgTop < 0 || warningMsgTop > 100){
            return false;
        }

        // Alpha is always forced to 1.0
        this.warningMsgColor.alpha = 1.0;

        return true;
    }
}
