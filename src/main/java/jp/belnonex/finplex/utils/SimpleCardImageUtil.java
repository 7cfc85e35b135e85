/*
 * Draws a 640 by 400 white card image that lists the name, address and birthday in black, one
 * field below the other. Each public factory creates a fresh instance, whose bitmap, canvas, paint
 * and vertical cursor currentY are shared by the draw helpers. Every helper draws at currentY and
 * moves it down, so the order of calls sets the layout. The DL path takes name and address as JSON
 * arrays of {type, value} cells, merges listed adjacent text pairs, and places each cell on a
 * 23-column grid. The MN path takes name and address as encoded image bytes and draws them at
 * double size; both paths end with the birthday as plain text.
 */
package jp.belnonex.finplex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Base64;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCardImageUtil {

    /**
     * Vertical cursor in pixels; it starts at 0 and only grows, and anything drawn below 400 falls
     * outside the bitmap.
     */
    private int currentY = 0;
    private Bitmap _mBitmap;
    private Canvas _mCanvas;
    private Paint _mPaint;

    private static final int IMAGE_WIDTH = 640;
    private static final int IMAGE_HEIGHT = 400;

    private static final int TOP_TITLE_INDENT_FEED_RATE = 50;
    private static final int TOP_CONTENT_INDENT_FEED_RATE = 34;
    private static final int TOP_CONTENT_INDENT = 10;
    private static final int LEFT_TITLE_INDENT = 10;
    private static final int LEFT_CONTENT_INDENT = 55;
    /**
     * Cells are CONTENT_TEXT_SIZE wide, so the 23rd cell of a line spans x 583 to 607, inside the
     * 640-pixel width.
     */
    private static final int CONTENT_LINE_TEXT_LIMIT = 23;

    private static final int TITLE_TEXT_SIZE = 30;
    private static final int CONTENT_TEXT_SIZE = 24;

    private static final Typeface CONTENT_TEXT_BOLD = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface CONTENT_TEXT_NORMAL = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_VALUE = "value";

    private static final String JSON_VALUE_TYPE_TEXT = "text/plain";
    private static final String JSON_VALUE_TYPE_IMAGE = "image/png";
    private static final String JSON_VALUE_TYPE_MISSING = "image/x-missing";

    private static final String TITLE_BIRTHDAY = "・生年月日：";
    private static final String TITLE_ADDRESS = "・住所：";
    private static final String TITLE_NAME = "・氏名：";

    /**
     * The paint first fills the whole canvas white and is then switched to black for all later
     * text and bitmaps.
     */
    private SimpleCardImageUtil(){
        _mBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        _mCanvas = new Canvas(_mBitmap);
        _mPaint = new Paint();
        _mPaint.setAntiAlias(true);
        _mPaint.setStyle(Paint.Style.FILL);
        _mPaint.setColor(Color.WHITE);
        _mCanvas.drawPaint(_mPaint);
        _mPaint.setColor(Color.BLACK);
        _mPaint.setTextLocale(Locale.JAPANESE);
    }

    /**
     * A new instance per call gives each image its own bitmap and a cursor starting at 0.
     */
    public static Bitmap createNfcDLSimpleCardImage(String fullName, String address, String birthday) {
        SimpleCardImageUtil simpleCardImageUtil = new SimpleCardImageUtil();
        return simpleCardImageUtil.createNfcDLSimpleCardImageImp(fullName, address, birthday);
    }

    /**
     * If fullName fails to parse, address is never parsed and both stay empty arrays; if only
     * address fails, the name is still drawn. Either way the titles and the birthday are drawn.
     */
    private Bitmap createNfcDLSimpleCardImageImp(String fullName, String address, String birthday){
        JSONArray fullNameArray = new JSONArray();
        JSONArray addressArray = new JSONArray();
        try {
            fullNameArray = new JSONArray(fullName);
            addressArray = new JSONArray(address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        drawDLNameAddressField(fullNameArray, TITLE_NAME);
        // Extra 24-pixel gap after the last content line of a field, before the next title's own
        // 50-pixel feed.
        currentY += 24;
        drawDLNameAddressField(addressArray, TITLE_ADDRESS);
        currentY += 24;
        drawBirthdayField(birthday, TITLE_BIRTHDAY);
        return _mBitmap;
    }

    public static Bitmap createNfcMNSimpleCardImage(byte[] fullName, byte[] address, String birthday) {
        SimpleCardImageUtil simpleCardImageUtil = new SimpleCardImageUtil();
        return simpleCardImageUtil.createNfcMNSimpleCardImageImp(fullName, address, birthday);
    }

    /**
     * Unlike the DL path, no extra gap is added between fields; each image field moves the cursor
     * down by its own scaled height.
     */
    private Bitmap createNfcMNSimpleCardImageImp(byte[] fullName, byte[] address, String birthday){
        drawMNNameAddressField(fullName, TITLE_NAME);
        drawMNNameAddressField(address, TITLE_ADDRESS);
        drawBirthdayField(birthday, TITLE_BIRTHDAY);
        return _mBitmap;
    }

    /**
     * 判断字符串中的符号 是否要交换
     *
     * @param jsonArray
     * @return
     */
    private JSONArray replaceNfcWordsForImg(JSONArray jsonArray) {
        // Null input returns null; the DL caller always passes a JSONArray, so it never sees this
        // case.
        if (jsonArray == null) {
            return null;
        }
        // Joins an adjacent pair of text cells into one cell when their concatenation is a key of
        // ExConst.REPLACE_STRINGS_FOR_NFC. Each merge makes the result one cell shorter, so later
        // cells shift left one column.
        JSONArray resultJsonArray = new JSONArray();

        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            // 如果Json结构为空，直接添加,跳过这一次循环
            if (jsonObject == null) {
                // Null or non-object entries become null placeholders, so each still takes up a
                // grid cell when drawn.
                resultJsonArray.put(null);
                continue;
            }

            String type = jsonObject.optString(JSON_KEY_TYPE);
            // Non-text cells, and the last cell, which has no partner, pass through unchanged.
            if (!JSON_VALUE_TYPE_TEXT.equals(type) || i >= length - 1) {
                resultJsonArray.put(jsonObject);
                continue;
            }

            // 取得下一个文字，如果下一个文字不是文字类型，就直接添加
            JSONObject nextJObj = jsonArray.optJSONObject(i + 1);
            if (nextJObj == null || !JSON_VALUE_TYPE_TEXT.equals(nextJObj.optString(JSON_KEY_TYPE))) {
                resultJsonArray.put(jsonObject);
                continue;
            }
            String value = jsonObject.optString(JSON_KEY_VALUE);
            String nextValue = nextJObj.optString(JSON_KEY_VALUE);
            // The concatenated values are looked up, e.g. cells "A" and "B" merge only if "AB" is
            // a key; the mapped value replaces the first cell's value.
            String fBoth = ExConst.REPLACE_STRINGS_FOR_NFC.get(value + nextValue);
            if (fBoth == null) { // 没有包含
                resultJsonArray.put(jsonObject);
                continue;
            }
            // 连接后的字符串有替换对象时，替换value
            try {
                // The value is written into the caller's own JSONObject, so the input array sees
                // the change too.
                jsonObject.put(JSON_KEY_VALUE, fBoth);
            } catch (JSONException exception) {
                resultJsonArray.put(jsonObject);
                continue;
            }
            // The loop's i++ after this skips the partner cell, which is now covered by the merged
            // value.
            resultJsonArray.put(jsonObject);
            // nextValue,加完以后要移除下一个，直接加1
            i++;
        }
        return resultJsonArray;
    }

    private void drawDLNameAddressField(JSONArray nameAddressJsonArray, String nameAddressTitle){
        // 替换需要合并的文字
        nameAddressJsonArray = replaceNfcWordsForImg(nameAddressJsonArray);
        // set title paint
        drawTitle(nameAddressTitle);
        currentY += TOP_CONTENT_INDENT;
        // set content text paint
        setContentTextPaint();
        // The cell index sets both the column and the line wraps, so every index, including empty
        // ones, takes one grid slot.
        for(int i = 0; i < nameAddressJsonArray.length(); i++){
            JSONObject jsonObject = nameAddressJsonArray.optJSONObject(i);
            if(jsonObject == null) {
                drawContentText("", i);
                continue;
            }
            String type = jsonObject.optString(JSON_KEY_TYPE);
            String value = jsonObject.optString(JSON_KEY_VALUE);
            // if type is text, draw text. if type is image, decode base64 content and draw image.
            // if missing, draw a blank.
            if(JSON_VALUE_TYPE_TEXT.equals(type)){
                drawContentText(value, i);
            } else if(JSON_VALUE_TYPE_IMAGE.equals(type)) {
                drawContentBase64Text(value, i);
            } else if(JSON_VALUE_TYPE_MISSING.equals(type)) {
                // A full-width space keeps the slot for a character the source marked as missing.
                drawContentText("　", i);
            } else {
                drawContentText("", i);
            }
        }
    }

    /**
     * Despite the parameter name, the bytes are drawn as one encoded image, not parsed as JSON.
     */
    private void drawMNNameAddressField(byte[] nameAddressJsonArray, String nameAddressTitle){
        // set title paint
        drawTitle(nameAddressTitle);
        currentY += TOP_CONTENT_INDENT;
        drawContentBase64(nameAddressJsonArray);
    }

    private void setTitlePaint(){
        _mPaint.setTextSize(TITLE_TEXT_SIZE);
        _mPaint.setTypeface(CONTENT_TEXT_BOLD);
    }

    private void setContentTextPaint(){
        _mPaint.setTextSize(CONTENT_TEXT_SIZE);
        _mPaint.setTypeface(CONTENT_TEXT_NORMAL);
    }

    /**
     * draw title.
     * @param title
     */
    private void drawTitle(String title){
        setTitlePaint();
        currentY += TOP_TITLE_INDENT_FEED_RATE;
        _mCanvas.drawText(title, LEFT_TITLE_INDENT, currentY, _mPaint);
    }

    /**
     * draw content.
     * @param content
     */
    private void drawContentText(String content, int index){
        if(index > 0 && index % CONTENT_LINE_TEXT_LIMIT == 0){
            currentY += TOP_CONTENT_INDENT_FEED_RATE;
        }
        int left = (index % CONTENT_LINE_TEXT_LIMIT) * CONTENT_TEXT_SIZE + LEFT_CONTENT_INDENT;
        // The text baseline sits one text size below the cursor, so glyphs occupy the band under
        // currentY.
        _mCanvas.drawText(content, left, currentY + CONTENT_TEXT_SIZE, _mPaint);
    }

    private void drawContentString(String content){
        setContentTextPaint();
        // The birthday baseline is 24 pixels below the cursor, and the cursor stays on that
        // baseline.
        currentY += CONTENT_TEXT_SIZE;
        _mCanvas.drawText(content, LEFT_CONTENT_INDENT, currentY, _mPaint);
    }

    /**
     * Applies the same line wrap as drawContentText so that image cells and text cells share the
     * grid; the wrap happens even when decoding then fails.
     */
    private void drawContentBase64Text(String content, int index){
        if(index > 0 && index % CONTENT_LINE_TEXT_LIMIT == 0){
            currentY += TOP_CONTENT_INDENT_FEED_RATE;
        }
        // Image cells are Base64 PNG data; bytes that do not decode to a bitmap leave the cell
        // blank.
        byte[] contentBytes = Base64.decode(content, Base64.DEFAULT);
        Bitmap originalImage = BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length);
        if (originalImage == null) {
            return;
        }
        Bitmap resizedImage = Bitmap.createScaledBitmap(originalImage, CONTENT_TEXT_SIZE, CONTENT_TEXT_SIZE, true);
        float left = (index % CONTENT_LINE_TEXT_LIMIT) * CONTENT_TEXT_SIZE + LEFT_CONTENT_INDENT;
        // The 24-pixel glyph image is drawn with its top 3 pixels below the cursor, close to the
        // band the text glyphs use.
        _mCanvas.drawBitmap(resizedImage, left, currentY + 3, _mPaint);
    }

    private void drawContentBase64(byte[] contentBytes){
        Bitmap originalImage = BitmapFactory.decodeByteArray(contentBytes, 0, contentBytes.length);
        if (originalImage == null) {
            return;
        }
        // Doubles the decoded image in both directions before drawing it at the content indent.
        Bitmap resizedImage = Bitmap.createScaledBitmap(originalImage, originalImage.getWidth() * 2, originalImage.getHeight() * 2, true);
        _mCanvas.drawBitmap(resizedImage, LEFT_CONTENT_INDENT, currentY, _mPaint);
        // Moves the cursor by the scaled height so that the next title starts below the image;
        // when decoding fails, the cursor is not moved.
        currentY += resizedImage.getHeight();
    }

    /**
     * Draws the birthday string as one plain line, with no grid and no wrapping.
     */
    private void drawBirthdayField(String birthday, String birthdayTitle){
        drawTitle(birthdayTitle);
        currentY += TOP_CONTENT_INDENT;
        drawContentString(birthday);
    }
}
