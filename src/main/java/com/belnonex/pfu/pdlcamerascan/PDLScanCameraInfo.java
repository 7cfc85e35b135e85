/*
 * Carries the camera's preview and still-image pixel sizes, plus its aperture, focal length and
 * sensor width, height and diagonal. Getters are public while setters are protected, and because
 * the class is final only code in the same package can fill the values, so outside callers get a
 * read-only view. No setter checks or derives anything: each stores its argument as given.
 * toString gathers all nine values into one line for logging.
 */
package com.belnonex.pfu.pdlcamerascan;

/**
 * PDLScanCameraInfo has camera picture size, focal length information, sensor size, aperture.
 */
public final class PDLScanCameraInfo {
    /**
     * Each field starts at 0 or 0.0 and keeps it until its setter is called, so a zero result can
     * mean the value was never filled in.
     */
    private int previewWidth = 0;
    /**
     * Preview width
     *
     * @return width
     */
    public int getPreviewWidth()
    {
        return this.previewWidth;
    }
    /**
     * Stores the value unchecked, so zero or negative widths are kept as given.
     */
    protected void setPreviewWidth(int previewWidth)
    {
        this.previewWidth = previewWidth;
    }

    private int previewHeight = 0;
    /**
     * Preview height
     *
     * @return height
     */
    public int getPreviewHeight()
    {
        return this.previewHeight;
    }
    protected void setPreviewHeight(int previewHeight)
    {
        this.previewHeight = previewHeight;
    }

    private int stillImageWidth = 0;
    /**
     * Still image width
     *
     * @return width
     */
    public int getStillImageWidth()
    {
        return this.stillImageWidth;
    }
    protected void setStillImageWidth(int stillImageWidth)
    {
        this.stillImageWidth = stillImageWidth;
    }

    private int stillImageHeight = 0;
    /**
     * Still image height
     *
     * @return height
     */
    public int getStillImageHeight()
    {
        return this.stillImageHeight;
    }
    protected void setStillImageHeight(int stillImageHeight)
    {
        this.stillImageHeight = stillImageHeight;
    }

    /**
     * Aperture, focal length and sensor sizes are doubles, so fractional values pass through
     * without rounding.
     */
    private double aperture = 0.0;
    /**
     * Aperture
     *
     * @return aperture
     */
    public double getAperture()
    {
        return this.aperture;
    }
    protected void setAperture(double aperture)
    {
        this.aperture = aperture;
    }

    private double focalLength = 0.0;
    /**
     * Get focal point distance.
     *
     * @return focalLength
     */
    public double getFocalLength()
    {
        return this.focalLength;
    }
    protected void setFocalLength(double focalLength)
    {
        this.focalLength = focalLength;
    }

    private double sensorPhysicalWidth = 0.0;
    /**
     * Get sensor width
     *
     * @return sensor physical width
     */
    public double getSensorPhysicalWidth()
    {
        return this.sensorPhysicalWidth;
    }
    protected void setSensorPhysicalWidth(double sensorPhysicalWidth)
    {
        this.sensorPhysicalWidth = sensorPhysicalWidth;
    }

    private double sensorPhysicalHeight = 0.0;
    /**
     * Get the sensor height.
     *
     * @return height
     */
    public double getSensorPhysicalHeight()
    {
        return this.sensorPhysicalHeight;
    }
    protected void setSensorPhysicalHeight(double sensorPhysicalHeight)
    {
        this.sensorPhysicalHeight = sensorPhysicalHeight;
    }

    private double sensorDiagonal = 0.0;
    /**
     * Get sensor diagonal.
     *
     * @return sensor diagonal
     */
    public double getSensorDiagonal()
    {
        return this.sensorDiagonal;
    }
    /**
     * The diagonal is stored on its own rather than computed from the sensor width and height, so
     * nothing here keeps the three values consistent.
     */
    protected void setSensorDiagonal(double sensorDiagonal)
    {
        this.sensorDiagonal = sensorDiagonal;
    }

    @Override
    public String toString() {
        // Lists the nine fields in declaration order; a fresh instance prints previewWidth=0
        // through sensorDiagonal=0.0 inside PDLScanCameraInfo{...}.
        return "PDLScanCameraInfo{" +
                "previewWidth=" + previewWidth +
                ", previewHeight=" + previewHeight +
                ", stillImageWidth=" + stillImageWidth +
                ", stillImageHeight=" + stillImageHeight +
                ", aperture=" + aperture +
                ", focalLength=" + focalLength +
                ", sensorPhysicalWidth=" + sensorPhysicalWidth +
                ", sensorPhysicalHeight=" + sensorPhysicalHeight +
                ", sensorDiagonal=" + sensorDiagonal +
                '}';
    }
}
