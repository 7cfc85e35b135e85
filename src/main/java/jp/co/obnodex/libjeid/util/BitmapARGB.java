package jp.co.obnodex.libjeid.util;

import jp.co.obnodex.jj2000.j2k.image.DataBlkInt;

/**
 * 画像の成分(1成分ならグレー、3成分ならR,G,B; 値は0..255)をARGBのint配列にまとめる。
 * Bitmap.createBitmap(getData(), getWidth(), getHeight(), ARGB_8888)で使う。
 */
public class BitmapARGB {
    private final int width;
    private final int height;
    private final int[] data;

    public BitmapARGB(DataBlkInt[] blocks) {
        width = blocks[0].w;
        height = blocks[0].h;
        data = new int[width * height];
        int[] r = blocks[0].getDataInt();
        int[] g = blocks.length >= 3 ? blocks[1].getDataInt() : r;
        int[] b = blocks.length >= 3 ? blocks[2].getDataInt() : r;
        for (int i = 0; i < data.length; i++) {
            data[i] = 0xff000000 | (clamp(r[i]) << 16) | (clamp(g[i]) << 8) | clamp(b[i]);
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    public int[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
