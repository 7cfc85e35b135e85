package jp.co.obnodex.jj2000.j2k.image;

/**
 * Integer data block of the card library, over the served JJ2000 codec's own block.
 */
public class DataBlkInt extends jj2000.j2k.image.DataBlkInt {

    public DataBlkInt(int ulx, int uly, int w, int h) {
        super(ulx, uly, w, h);
    }
}
