/*
 * Mutable color value whose four public fields can be changed freely after construction.
 */
package com.belnonex.pfu.pdlcamerascan;

/**
 * Color: red, green and blue (0-255) and alpha (0-1).
 */
public final class PDLColor {

    public int red;

    public int green;

    public int blue;

    public double alpha;

    public PDLColor(int red, int green, int blue, double alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Copies all four fields, so later changes to either color leave the other unchanged; a null
     * argument throws NullPointerException.
     */
    public PDLColor(PDLColor color) {
        this(color.red, color.green, color.blue, color.alpha);
    }
}
