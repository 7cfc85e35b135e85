/*
 * Decodes JPEG 2000 data by linking the JJ2000 stages by hand. The file format and headers are
 * read from the byte array, then the bitstream reader, entropy decoder, ROI descaler, dequantiser,
 * inverse wavelet, converter and inverse component transform are chained so each stage reads from
 * the one before it. The output is copied tile by tile into one full-image block per component,
 * with samples scaled to 8 bits. Library runtime errors are rethrown as IOException, so callers
 * handle one failure type.
 */
package jp.co.obnodex.libjeid.priv;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.entropy.decoder.EntropyDecoder;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.quantization.dequantizer.Dequantizer;
import jj2000.j2k.roi.ROIDeScaler;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;
import jp.co.obnodex.jj2000.j2k.image.DataBlkInt;

/**
 * JPEG 2000 (JP2 file or bare codestream) to one block per component, values 0..255.
 * Runs the served JJ2000 decoding pipeline without its AWT-based Decoder class.
 */
public class JJ2000Decoder {

    /**
     * Collects default parameters from each stage's info rows, using the name in column 0 and the
     * default in column 3, and skips rows with no default. It then adds the options the
     * command-line decoder would set, and returns a new list built over these defaults.
     */
    private static ParameterList parameters() {
        ParameterList defaults = new ParameterList();
        String[][][] infos = {
            BitstreamReaderAgent.getParameterInfo(), EntropyDecoder.getParameterInfo(),
            ROIDeScaler.getParameterInfo(), Dequantizer.getParameterInfo(),
            InvCompTransf.getParameterInfo(), HeaderDecoder.getParameterInfo(),
        };
        for (String[][] info : infos) {
            // Null info is skipped rather than looped over.
            if (info == null)
                continue;
            for (String[] p : info) {
                if (p[3] != null)
                    defaults.put(p[0], p[3]);
            }
        }
        // the command-line decoder's own defaults read by the pipeline
        String[][] own = {{"rate", "-1"}, {"nbytes", "-1"}, {"parsing", "on"}, {"ncb_quit", "-1"},
                          {"l_quit", "-1"}, {"m_quit", "-1"}, {"poc_quit", "off"}, {"one_tp", "off"},
                          {"comp_transf", "on"}, {"cdstr_info", "off"}, {"verbose", "off"}};
        for (String[] p : own)
            defaults.put(p[0], p[1]);
        return new ParameterList(defaults);
    }

    public static DataBlkInt[] decode(byte[] data) throws IOException {
        if (data == null)
            throw new IOException("no data");
        try {
            ParameterList pl = parameters();
            RandomAccessIO in = new ISRandomAccessIO(new ByteArrayInputStream(data));
            FileFormatReader ff = new FileFormatReader(in);
            ff.readFileFormat();
            // A JP2 wrapper is skipped by seeking to the first codestream; a bare codestream is
            // read from where the format reader left the stream.
            if (ff.JP2FFUsed)
                in.seek(ff.getFirstCodeStreamPos());
            HeaderInfo hi = new HeaderInfo();
            HeaderDecoder hd = new HeaderDecoder(in, pl, hi);
            int nc = hd.getNumComps();
            DecoderSpecs spec = hd.getDecoderSpecs();
            // The original bit depth of each component is passed to the dequantiser and to the
            // inverse component transform.
            int[] depth = new int[nc];
            for (int i = 0; i < nc; i++)
                depth[i] = hd.getOriginalBitDepth(i);
            BitstreamReaderAgent br = BitstreamReaderAgent.createInstance(in, hd, pl, spec, false, hi);
            EntropyDecoder ed = hd.createEntropyDecoder(br, pl);
            ROIDeScaler roi = hd.createROIDeScaler(ed, pl, spec);
            Dequantizer dq = hd.createDequantizer(roi, depth, spec);
            InverseWT iwt = InverseWT.createInstance(dq, spec);
            iwt.setImgResLevel(br.getImgRes());
            ImgDataConverter conv = new ImgDataConverter(iwt, 0);
            InvCompTransf src = new InvCompTransf(conv, spec, depth, pl);

            // Each output block covers the whole image, one int per pixel, stored in rows of width
            // w.
            int w = src.getImgWidth();
            int h = src.getImgHeight();
            DataBlkInt[] out = new DataBlkInt[nc];
            for (int c = 0; c < nc; c++) {
                out[c] = new DataBlkInt(0, 0, w, h);
                out[c].setDataInt(new int[w * h]);
            }
            Coord tiles = src.getNumTiles(null);
            for (int ty = 0; ty < tiles.y; ty++) {
                for (int tx = 0; tx < tiles.x; tx++) {
                    src.setTile(tx, ty);
                    for (int c = 0; c < nc; c++) {
                        int tw = src.getTileCompWidth(src.getTileIdx(), c);
                        int th = src.getTileCompHeight(src.getTileIdx(), c);
                        // Offset added to each tile sample position: the component's upper-left
                        // coordinate minus the image origin divided by that component's
                        // subsampling, rounded up.
                        int ox = src.getCompULX(c) - (int) Math.ceil(src.getImgULX() / (double) src.getCompSubsX(c));
                        int oy = src.getCompULY(c) - (int) Math.ceil(src.getImgULY() / (double) src.getCompSubsY(c));
                        jj2000.j2k.image.DataBlkInt blk = new jj2000.j2k.image.DataBlkInt(0, 0, tw, th);
                        blk = (jj2000.j2k.image.DataBlkInt) src.getInternCompData(blk, c);
                        // Centres the signed samples on half the nominal range, for example adding
                        // 128 for 8-bit data.
                        int shift = 1 << (src.getNomRangeBits(c) - 1);
                        // Number of bits to drop to reach 8 bits: 12-bit data shifts right by 4,
                        // 6-bit data shifts left by 2, and 8-bit data is unchanged.
                        int down = src.getNomRangeBits(c) - 8;
                        // Fractional fixed-point bits are removed by the first right shift, before
                        // the level shift.
                        int fb = src.getFixedPoint(c);
                        for (int y = 0; y < th; y++) {
                            for (int x = 0; x < tw; x++) {
                                // Worked example for 8-bit data with no fractional bits: a sample
                                // of -128 becomes 0 and 127 becomes 255. Anything outside 0 to 255
                                // is then clamped.
                                int v = (blk.data[blk.offset + y * blk.scanw + x] >> fb) + shift;
                                v = down > 0 ? v >> down : v << -down;
                                v = Math.max(0, Math.min(255, v));
                                int px = ox + x, py = oy + y;
                                // Samples that fall outside the image are dropped.
                                if (px < w && py < h)
                                    out[c].data[py * w + px] = v;
                            }
                        }
                    }
                }
            }
            return out;
        } catch (IOException e) {
            // IOException passes through unchanged; only runtime errors are wrapped.
            throw e;
        } catch (RuntimeException e) {
            throw new IOException("JPEG2000 decode error", e);
        }
    }
}
