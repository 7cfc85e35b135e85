/*
 * Decides whether a card-back photo contains enough box-shaped marks, and reports the verdict or a
 * failure as a small JSON string. The public doBackOcr decodes the bytes, picks the card's
 * CardInfo, crops the card area with padding above it, and cuts that area into overlapping
 * horizontal row strips. Each strip goes through the per-row doBackOcr, which keeps one colour
 * channel, brings out dark detail smaller than a kernel, thresholds and dilates the result, and
 * hands the contours to findSquare. The first strip that reaches five counts gives FOUND, an error
 * result ends the loop, and otherwise the answer is NOT_FOUND. setPolarizationThreshold overrides
 * thresholds per card type before a call, and getCause reports the last caught throwable; both are
 * static fields shared by every call.
 */
package jp.belnonex.finplex.utils;

import static jp.belnonex.finplex.utils.MattersCheckConst.DRIVER_MASK;
import static jp.belnonex.finplex.utils.MattersCheckConst.EXTRA;
import static jp.belnonex.finplex.utils.MattersCheckConst.NOISE_KSIZE;
import static jp.belnonex.finplex.utils.MattersCheckConst.SHADOW_ITERATE;
import static jp.belnonex.finplex.utils.MattersCheckConst.SHADOW_KSIZE;

import android.graphics.Bitmap;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import jp.belnonex.finplex.utils.MattersCheckConst.CardInfo;
import jp.belnonex.finplex.utils.MattersCheckConst.errorMsg;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * 裏面OCRクラス
 *
 */
public class MattersCheckUtils {

    /**
     * Every member is static, so no instance is ever created.
     */
    private MattersCheckUtils() {
    }

    /**
     * 偏光フィルタ閾値
     */
    private static HashMap<String, Double> polarizationThresholdMap = new HashMap<>();

    /**
     * The key is matched against CardInfo.getCard() during binarisation; storing a null threshold
     * leaves the CardInfo default in force, because the lookup then returns null.
     */
    public static void setPolarizationThreshold(String cardType, Double threshold) {
        polarizationThresholdMap.put(cardType, threshold);
    }

    /**
     * 裏面チェックOK
     */
    private static final String FOUND = toJson(0, null, null, "1");
    /**
     * 裏面チェックNG
     */
    private static final String NOT_FOUND = toJson(0, null, null, "0");

    /**
     * Only gates matToImg; while it is false, no debug bitmap is built.
     */
    private static boolean debugImage = false;

    /**
     * One static slot for every call: it is cleared at the start of each public doBackOcr and set
     * only in the catch blocks, so after a FILES, FOUND or NOT_FOUND result it is null.
     */
    private static Throwable exception;

    public static Throwable getCause() {
        return exception;
    }

    /**
     * 切取側取得<br>
     * ・切取高さが縦幅を超える場合、縦幅までとする
     * @param index     行番号
     * @param rowHeight 行高さ
     * @param width     横幅
     * @param maxHeight 縦幅
     * @return 切取側
     */
    private static Rect getRect(int index, int rowHeight, int width, int maxHeight) {
        // Row strips step down by rowHeight; the strip for row index starts at index * rowHeight.
        int i = index * rowHeight;
        // The strip height is one row plus EXTRA rows of padding above and below, so with a
        // positive EXTRA neighbouring strips overlap.
        int j = (int) (rowHeight + rowHeight * 2 * EXTRA);
        // Clips the last strips to the cropped height, e.g. rowHeight 40, padded height 60,
        // maxHeight 200: row 4 starts at 160 and its height is cut to 40.
        j = i + j > maxHeight ? maxHeight - i : j;
        return new Rect(0, i, width, j);
    }

    public static String doBackOcr(byte[] bytes, String cardtype) {
        try {
            exception = null;
            // The load result is only logged, and processing goes on either way; a native failure
            // later is caught by the outer Throwable handler.
            if (OpenCVLoader.initDebug()) {
                Log.i("OpenCVLoader.initDebug", "init true");
            } else {
                Log.e("OpenCVLoader.initDebug", "init false");
            }
            // Null or empty input returns the FILES error before any OpenCV call.
            if (bytes == null || bytes.length <= 0) {
                return toJson(1, errorMsg.FILES.getErrorCode(), errorMsg.FILES.getMsg(), null);
            }
            // IMREAD_UNCHANGED keeps the stored channel count, so the channel index CardInfo picks
            // later must exist in the decoded image; undecodable bytes give an empty Mat.
            Mat mat = bytesToMat(bytes);
            CardInfo cInfo;
            // An unknown type leaves cInfo null, and the call at the next getCropping throws
            // inside the inner try, giving the CROPPING error; a null cardtype throws here instead
            // and ends in the OTHER error.
            if (cardtype.equals(CardInfo.DRIVER.getCard())) {
                cInfo = CardInfo.DRIVER;
            } else if (cardtype.equals(CardInfo.MYNUMBER.getCard())) {
                cInfo = CardInfo.MYNUMBER;
            } else if (cardtype.equals(CardInfo.RESIDENCE.getCard())) {
                cInfo = CardInfo.RESIDENCE;
            } else if (cardtype.equals(CardInfo.PERMANENT.getCard())) {
                cInfo = CardInfo.PERMANENT;
            } else {
                cInfo = null;
            }
            try {
                Rect cropping = cInfo.getCropping(mat.width(), mat.height());
                final int x = cropping.x;//左
                final int y = cropping.y;//上
                final int width = cropping.width;//横幅
                final int height = cropping.height;//縦幅
                final int rowHeight = cInfo.getRowHeight(height);
                // The crop is extended by rowHeight * EXTRA at the top only, so the region below
                // moves its top up by that amount while its bottom stays at the cropping's bottom.
                final int h = height + (int) (rowHeight * EXTRA);
                //横左,縦上,横＋余白,縦＋余白
                mat = new Mat(mat, new Rect(x, y - (int) (rowHeight * EXTRA), width, h));
                List<Rect> rowList = new ArrayList<>();
                for (int i = 0; i < cInfo.getRowCnt(); i++) {
                    Rect rect = getRect(i, rowHeight, width, h);
                    // For the first driver row, the left DRIVER_MASK fraction of the width is cut
                    // off, so marks in that part are never counted.
                    if (i == 0 && cInfo == CardInfo.DRIVER) {
                        int driverMaskDivision = (int) (width * DRIVER_MASK);
                        rect = new Rect(driverMaskDivision, rect.y, rect.width - driverMaskDivision, rect.height);
                    }
                    rowList.add(rect);
                }
                //コンテンツ用パラメーターセット
                BigDecimal[] param = new BigDecimal[]{
                        new BigDecimal(cInfo.getMinH().floatValue()).multiply(new BigDecimal(rowHeight))
                        , new BigDecimal(cInfo.getMaxH().floatValue()).multiply(new BigDecimal(rowHeight))
                        , new BigDecimal(cInfo.getMinW().floatValue())
                        , new BigDecimal(cInfo.getMaxW().floatValue())
                };
                // param holds the minimum and maximum mark height already scaled to pixels by
                // rowHeight, then the minimum and maximum width-to-height ratios; findSquare reads
                // them in that order.
                return doBackOcr(mat, cInfo, param, rowList);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.CROPPING.getErrorCode(), errorMsg.CROPPING.getMsg(), null);
            }
        } catch (Throwable e) {
            // Catches Errors as well as Exceptions, for example a native library that failed to
            // load.
            exception = e;
            e.printStackTrace();
            return toJson(1, errorMsg.OTHER.getErrorCode(), errorMsg.OTHER.getMsg(), null);
        }
    }

    /**
     * Rows are tried top to bottom: FOUND stops the scan, NOT_FOUND moves on, and any error JSON
     * is returned at once. An empty row list gives NOT_FOUND.
     */
    private static String doBackOcr(Mat src, CardInfo cInfo, BigDecimal[] ary, List<Rect> rowList) {
        for (Rect rect : rowList) {
            Mat content = new Mat(src, rect);
            String string = doBackOcr(content, cInfo, ary);
            // Plain string equality works because per-row results reuse the same toJson arguments
            // as FOUND and NOT_FOUND.
            if (FOUND.equals(string)) {
                return FOUND;
            } else if (NOT_FOUND.equals(string)) {
                continue;
            } else {
                return string;
            }
        }
        return NOT_FOUND;
    }

    /**
     * 裏面OCR解析
     *
     * @param srcMat  解析対象の裏面画像
     * @param cInfo   定数列挙数
     * @param ary BigDecimal変換した定数配列
     * @return ①-②
     * ②-1:裏面OK
     * ②-0:裏面NG
     */
    private static String doBackOcr(Mat srcMat, CardInfo cInfo, BigDecimal[] ary) {
        // Each stage has its own catch so the caller learns which step failed; the outer Throwable
        // catch covers anything else.
        try {
            Mat gray = new Mat();
            Mat binary = new Mat();
            Mat channelMat = new Mat();

            //指定チャンネルを取り出し3チャンネルに複製する
            try {
                // The chosen channel is copied into all three slots so that the BGR-to-gray
                // conversion below has three-channel input; a channel index beyond the image's
                // channel count throws and gives the NOISE error.
                List<Mat> splitedChannelMats = new ArrayList<>(3);
                Core.split(srcMat, splitedChannelMats);
                Mat mat = splitedChannelMats.get(cInfo.getChannel());
                Core.merge(Arrays.asList(mat, mat, mat), channelMat);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.NOISE.getErrorCode(), errorMsg.NOISE.getMsg(), null);
            }
            //グレースケール化
            try {
                // With three equal channels, the gray image is essentially the chosen channel
                // itself.
                Imgproc.cvtColor(channelMat, gray, Imgproc.COLOR_BGR2GRAY);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.GRAY.getErrorCode(), errorMsg.GRAY.getMsg(), null);
            }
            Mat highPassMat;
            //影処理
            try {
                //1.クロージング処理をかける
                Mat _gray = new Mat();
                // The closing works on the same single-channel gray image that the difference
                // below subtracts.
                Imgproc.cvtColor(channelMat, _gray, Imgproc.COLOR_BGR2GRAY);
                // Closing (dilate, then erode) with this kernel fills in dark detail smaller than
                // the kernel, such as print strokes, while keeping broad shading.
                Mat element = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, SHADOW_KSIZE);
                Mat morphologyExResult = new Mat();
                Imgproc.morphologyEx(
                        _gray
                        , morphologyExResult
                        , Imgproc.MORPH_CLOSE
                        , element
                        , new Point(-1, -1)
                        , SHADOW_ITERATE);
                //2.画像から差し引いて、エッジを検出する
                Mat subtract = new Mat();
                // Closing never darkens a pixel, so the difference is near zero on plain
                // background and large where small dark detail was filled in.
                Core.subtract(morphologyExResult, gray, subtract);
                //差分に重みをかける
                Mat multiply = new Mat();
                // Doubling the difference boosts weak marks; for 8-bit data, 70 becomes 140 and
                // 150 saturates at 255.
                Core.add(subtract, subtract, multiply);
                highPassMat = new Mat();
                // After inversion, the background is near 255 and the marks are dark, e.g. a
                // difference of 30 ends as 255 - 60 = 195.
                Core.bitwise_not(multiply, highPassMat);//白黒反転させる
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.SHADOW.getErrorCode(), errorMsg.SHADOW.getMsg(), null);
            }
            //２値化
            try {
                final Double rate;
                // A threshold set through setPolarizationThreshold for this card type takes
                // precedence over the CardInfo default.
                Double _rate = polarizationThresholdMap.get(cInfo.getCard());
                if (_rate == null) {
                    rate = cInfo.getPolarizationThreshold();
                } else {
                    rate = _rate;
                }
                // Pixels above rate turn white and the rest black; with rate 200, the 195 pixel
                // above becomes a black mark pixel.
                Imgproc.threshold(highPassMat, binary, rate, 255, Imgproc.THRESH_BINARY);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.BINARY.getErrorCode(), errorMsg.BINARY.getMsg(), null);
            }
            List<MatOfPoint> contours = new ArrayList<>();//findContoursの引数にMatOfPointのリストが必要
            Mat dilate = new Mat();
            try {
                Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, NOISE_KSIZE);
                // Dilation grows the white background, so black specks thinner than NOISE_KSIZE
                // vanish, and black marks shrink by about the kernel size.
                Imgproc.dilate(binary, dilate, kernel);//Default:anchor=Point(-1, -1), iterations=1
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.NOISE.getErrorCode(), errorMsg.NOISE.getMsg(), null);
            }
            //輪郭を識別しフォーム識別
            try {
                // Contours trace borders of white regions; RETR_TREE also returns hole borders, so
                // black marks enclosed in white show up as contours. The hierarchy goes into a
                // throwaway Mat.
                Imgproc.findContours(dilate, contours, new Mat(), Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE, new Point(0, 0));
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.FINDCOUNTER.getErrorCode(), errorMsg.FINDCOUNTER.getMsg(), null);
            }
            int square;
            try {
                square = findSquare(ary, contours);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
                return toJson(1, errorMsg.FINDSQUARE.getErrorCode(), errorMsg.FINDSQUARE.getMsg(), null);
            }
            // The bitmap is built only when debugImage is set, and the return value is not kept
            // here.
            matToImg(dilate);
            // Five matches the count at which findSquare stops early, and the value it returns for
            // a wide contour.
            return (square >= 5) ? FOUND : NOT_FOUND;
        } catch (Throwable e) {
            exception = e;
            e.printStackTrace();
            return toJson(1, errorMsg.OTHER.getErrorCode(), errorMsg.OTHER.getMsg(), null);
        }
    }

    private static Mat bytesToMat(byte[] bytes) {
        return Imgcodecs.imdecode(new MatOfByte(bytes), Imgcodecs.IMREAD_UNCHANGED);
    }

    /**
     * 方形カウント処理
     *
     * @param c           コンテンツ用パラメーターセット
     * @param contourList 輪郭点
     * @return 方形の数
     */
    private static int findSquare(BigDecimal[] c, List<MatOfPoint> contourList) {
        // Counts contours whose bounding box fits the height range and width-to-height ratio,
        // returning as soon as the count reaches five.
        int sq = 0;
        //コンテンツ用パラメーターセットからサイズとおきかえ
        int minH = c[0].intValue();
        int maxH = c[1].intValue();
        BigDecimal minWr = c[2];
        BigDecimal maxWr = c[3];
        // The minimum area is a box of height minH at the minimum ratio, e.g. minH 20 and minWr
        // 0.5 give 0.5 * 400 = 200; the product is truncated to an int.
        double s = minWr.multiply(new BigDecimal(minH * minH)).intValue();
        for (int i = 0; i < contourList.size(); i++) {
            MatOfPoint contour = contourList.get(i);//輪郭点
            double contSize = Imgproc.contourArea(contour);
            // Contours that are too small are skipped before the costlier bounding box is
            // computed.
            if (contSize < s) {
                continue;
            }
            Rect contRect = Imgproc.boundingRect(contour);//輪郭の座標
            int rH = contRect.height;
            int rW = contRect.width;
            // Both ratio bounds are multiplied by this contour's height and truncated, e.g. rH 30
            // with ratios 0.5 and 1.2 accepts widths 15 to 36.
            if (rH >= minH && rH <= maxH) {
                if (rW >= minWr.multiply(
                        new BigDecimal(rH)).intValue() && rW <= maxWr.multiply(
                        new BigDecimal(rH)).intValue()) {
                    sq++;
                    //四角形を検出
                    if (sq >= 5) {
                        return sq;
                    }
                    //横長の輪郭を検出した場合は5とみなす
                } else if (rW >= rH * 3 && rW <= rH * 9) {
                    // Reached only when the ratio test fails: a box 3 to 9 times as wide as it is
                    // tall, e.g. rH 30 with rW 120, counts as a full match on its own.
                    return 5;
                }
            }
        }

        return sq;
    }

    /**
     * JSONパーサー
     *
     * @param status    ステータス　必須
     * @param errorCode エラーコード　任意
     * @param msg       エラーメッセージ　任意
     * @param checkFlg  チェック判定フラグ ステータス=0のときはセット、ステータス=1のときはnull　0：NG、1：OK
     * @return Jsonパーサー文字列
     */
    private static String toJson(Integer status, String errorCode, String msg, String checkFlg) {
        // Null fields are written as a bare null and non-null ones between double quotes exactly
        // as given, e.g. toJson(0, null, null, "1") gives
        // {"status":0,"errorCode":null,"msg":null,"checkFlg":"1"}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // ステータス
        sb.append("\"status\":");
        sb.append(status);
        // エラーコード
        if (Objects.isNull(errorCode)) {
            sb.append(",\"errorCode\":");
            sb.append(errorCode);
        } else {
            sb.append(",\"errorCode\":\"" + errorCode + "\"");
        }
        // メッセージ
        if (Objects.isNull(msg)) {
            sb.append(",\"msg\":");
            sb.append(msg);
        } else {
            sb.append(",\"msg\":\"" + msg + "\"");
        }
        // チェック判定フラグ
        if (Objects.isNull(checkFlg)) {
            sb.append(",\"checkFlg\":");
            sb.append(checkFlg);
        } else {
            sb.append(",\"checkFlg\":\"" + checkFlg + "\"");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * MatからBitmapへ変換
     *
     * @param mat 画像データ
     * @return 変換したBitmap　デバッグ無効時はnull
     */
    private static Bitmap matToImg(Mat mat) {
        // Returns null without touching the Mat unless debugImage is set.
        if (!debugImage) {
            return null;
        }
        Bitmap bitmapTemp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, bitmapTemp);
        return bitmapTemp;
    }
}
