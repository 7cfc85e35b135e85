/*
 * Crops the face photo out of a captured identity-document bitmap and stores the crop on the
 * shared verification data as PHOTO_IMG. faceTrim picks a crop rectangle in one of two ways. If
 * all four PHOTO_POSITION coordinates on VERFY_DATA are present, resize scales them to the bitmap.
 * Otherwise it uses per-document ratios from ExConst, chosen by docType "1" to "5". It then cuts
 * that region with Bitmap.createBitmap. Both methods read the same VERFY_DATA instance from
 * MainApplication, so the coordinates must be set before faceTrim runs if they are to be used.
 */
package jp.belnonex.finplex.service.SF011;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.HashMap;

import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.ExConst;

/**
 * @class DrawFaceImage
 * @brief 画像を描画するクラス
 *
 */
public class DrawFaceImage
{
	/**
	 * 顔画像を切り抜く
	 *
	 * @param inBmp
	 * @param docType
	 * @return none
	 * @exception Exception
	 */
	public static void faceTrim(Bitmap inBmp,String docType) {

		HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
		try {
			VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();
			Rect bounds = null;
			// All four coordinates must be non-empty to use them. One empty value is enough to
			// fall through to the fixed ratios for the document type.
			if(!CommonUtil.isEmpty(verfyData.PHOTO_POSITION_X1)&&
					!CommonUtil.isEmpty(verfyData.PHOTO_POSITION_Y1)&&
					!CommonUtil.isEmpty(verfyData.PHOTO_POSITION_X2)&&
					!CommonUtil.isEmpty(verfyData.PHOTO_POSITION_Y2)){
				// 取得させた座標を画像サイズに合わせる
				bounds = resize(inBmp);
			}
			else if("2".equals(docType)){
				//マイナンバーカード（顔写真）の場合
				 bounds = new Rect(
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_MY_NUMBER_CARD_FRONT.get(0))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_MY_NUMBER_CARD_FRONT.get(1))),
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_MY_NUMBER_CARD_FRONT.get(2))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_MY_NUMBER_CARD_FRONT.get(3))));
			}
			else if("1".equals(docType)){
				//運転免許証（顔写真）の場合
				 bounds = new Rect(
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_DRIVING_LICENSE_FRONT.get(0))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_DRIVING_LICENSE_FRONT.get(1))),
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_DRIVING_LICENSE_FRONT.get(2))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_DRIVING_LICENSE_FRONT.get(3))));
			}
			else if("4".equals(docType)){
				//在留カード（顔写真）の場合
				 bounds = new Rect(
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_RESIDENCE_CARD_FRONT.get(0))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_RESIDENCE_CARD_FRONT.get(1))),
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_RESIDENCE_CARD_FRONT.get(2))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_RESIDENCE_CARD_FRONT.get(3))));
			}
			else if("3".equals(docType)){
				//パスポート（顔写真）の場合
				 bounds = new Rect(
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_PASSPORT_FRONT.get(0))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_PASSPORT_FRONT.get(1))),
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_PASSPORT_FRONT.get(2))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_PASSPORT_FRONT.get(3))));
			}
			else if("5".equals(docType)){
				//特別永住証明書（顔写真）の場合
				 bounds = new Rect(
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT.get(0))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT.get(1))),
						 (int)  ((double)inBmp.getWidth() * Double.parseDouble(ExConst.OCR_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT.get(2))),
						 (int)  ((double)inBmp.getHeight() * Double.parseDouble(ExConst.OCR_CERTIFICATE_SPECIAL_PERMANENT_RESIDEN_FRONT.get(3))));
			}

			// With a null matrix the region is copied without scaling, and the rectangle must lie
			// inside inBmp. If no coordinates are set and docType is not "1" to "5", bounds is
			// still null here and this line throws a NullPointerException.
			verfyData.PHOTO_IMG = Bitmap.createBitmap(inBmp, bounds.left, bounds.top, bounds.width(), bounds.height(), null, true);

			return;
		} catch (Exception e) {
			// The trace is printed and the same exception rethrown, so the caller sees the failure
			// and PHOTO_IMG keeps its previous value.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 座標設定
	 *
	 * @param inBmp
	 * @return 画像サイズに合わせた切り抜き範囲
	 * @exception none
	 */
	private static Rect resize(Bitmap inBmp){
		// This is the same shared instance that faceTrim checked, so the four coordinate strings
		// are known to be non-empty when this runs.
		VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();

		// The coordinates are taken as positions on a 1014×634 frame and turned into fractions of
		// it. For example, X1 = 507 gives 0.5, so on a 2028-pixel-wide bitmap point1_X becomes
		// 1014.
		double scaleWidth1 = Double.parseDouble(verfyData.PHOTO_POSITION_X1) / 1014d;
		double scaleWidth2 = Double.parseDouble(verfyData.PHOTO_POSITION_X2) / 1014d;
		double scaleHeight1 = Double.parseDouble(verfyData.PHOTO_POSITION_Y1) / 634d;
		double scaleHeight2 = Double.parseDouble(verfyData.PHOTO_POSITION_Y2) / 634d;

		int inBmpWidth = inBmp.getWidth();
		int inBmpHeight = inBmp.getHeight();
		double point1_X = inBmpWidth * scaleWidth1;
		double point2_X = inBmpWidth * scaleWidth2;
		double point1_Y = inBmpHeight * scaleHeight1;
		double point2_Y = inBmpHeight * scaleHeight2;
		// The int casts truncate each edge toward zero, so 100.9 becomes 100. A Double.parseDouble
		// failure on any coordinate propagates to faceTrim's catch.
		Rect rect = new Rect((int)point1_X, (int)point1_Y, (int)point2_X, (int)point2_Y);
		return rect;
	}

}
