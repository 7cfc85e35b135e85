package com.belnonex.pfu.pdlcamerascan;

/**
 * RotateFlipType.
 */
public enum RotateFlipType {

    /**
     * RotateFlip RotateNone FlipNone.
     */
    RotateNoneFlipNone(0),

    /**
     * RotateFlip Rotate180 FlipXY.
     */
    Rotate180FlipXY(0),

    /**
     * RotateFlip Rotate90 FlipNone.
     */
    Rotate90FlipNone(1),

    /**
     * RotateFlip Rotate270 FlipXY.
     */
    Rotate270FlipXY(1),

    /**
     * RotateFlip Rotate180 FlipNone.
     */
    Rotate180FlipNone(2),

    /**
     * RotateFlip RotateNone FlipXY.
     */
    RotateNoneFlipXY(2),

    /**
     * RotateFlip Rotate270 FlipNone.
     */
    Rotate270FlipNone(3),

    /**
     * RotateFlip Rotate90 FlipXY.
     */
    Rotate90FlipXY(3),

    /**
     * RotateFlip RotateNone FlipX.
     */
    RotateNoneFlipX(4),

    /**
     * RotateFlip Rotate180 FlipY.
     */
    Rotate180FlipY(4),

    /**
     *  RotateFlip Rotate90 FlipX.
     */
    Rotate90FlipX(5),

    /**
     * RotateFlip Rotate270 FlipY.
     */
    Rotate270FlipY(5),

    /**
     * Rotate180 FlipX.
     */
    Rotate180FlipX(6),

    /**
     * RotateFlip RotateNone FlipY.
     */
    RotateNoneFlipY(6),

    /**
     * RotateFlip Rotate270 FlipX.
     */
    Rotate270FlipX(7),

    /**
     * RotateFlip Rotate90 FlipY.
     */
    Rotate90FlipY(7);

    /**
     * Codes come in pairs naming the same transform, since rotating 180 degrees equals flipping
     * both axes; Rotate180FlipXY therefore shares 0 with RotateNoneFlipNone.
     */
    private final int intValue;
    RotateFlipType(int intValue) {
        this.intValue = intValue;
    }

    /**
     * Two constants return each code, so a number cannot be mapped back to a single constant.
     */
    public int toNumber(){
        return this.intValue;
    }
}
