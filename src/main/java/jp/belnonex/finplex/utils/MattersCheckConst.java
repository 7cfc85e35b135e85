/*
 * Holds the constants of the back-side entry check on ID cards: each card's entry area as
 * fractions of the image, its row count, the limits of a character box, the colour channel, the
 * binarization threshold, the morphology kernel settings and the error code of each stage.
 */
package jp.belnonex.finplex.utils;

import org.opencv.core.Rect;
import org.opencv.core.Size;

/**
 * 裏面記載事項チェック（MattersCheckUtils）の定数
 */
public class MattersCheckConst {

	/** 運転免許証1行目の左側で検出対象外とする幅の割合 */
	public static final double DRIVER_MASK = 0.15;

	/** 行の上下に加える余白（行高さに対する割合） */
	public static final double EXTRA = 0.25;

	/** ノイズ除去のカーネルサイズ */
	public static final Size NOISE_KSIZE = new Size(2, 2);

	/** 影除去（クロージング）のカーネルサイズ */
	public static final Size SHADOW_KSIZE = new Size(15, 15);

	/** 影除去（クロージング）の繰り返し回数 */
	public static final int SHADOW_ITERATE = 1;

	/**
	 * 書類ごとの記載欄の位置（画像に対する割合）、行数、文字枠の大きさ、使用チャンネル、２値化閾値
	 */
	public enum CardInfo {
		/**
		 * Arguments in order: card type, x, y, width, height, rows, channel; e.g. DRIVER on
		 * 1000x600 crops a 900x270 area at (50, 60), with four rows of 67 px.
		 */
		DRIVER("1", 0.05, 0.10, 0.90, 0.45, 4, 2),
		MYNUMBER("2", 0.05, 0.55, 0.60, 0.20, 2, 2),
		RESIDENCE("4", 0.05, 0.15, 0.90, 0.35, 3, 2),
		PERMANENT("5", 0.05, 0.15, 0.90, 0.35, 3, 2);

		private final String card;
		private final double x;
		private final double y;
		private final double width;
		private final double height;
		private final int rowCnt;
		private final int channel;

		CardInfo(String card, double x, double y, double width, double height, int rowCnt, int channel) {
			this.card = card;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.rowCnt = rowCnt;
			this.channel = channel;
		}

		/** 書類種別（VERFY_DATA.DOC_TYPE） */
		public String getCard() {
			return card;
		}

		/** 記載欄の切取範囲 */
		public Rect getCropping(int w, int h) {
			// Each product is truncated by the int cast; e.g. MYNUMBER on 1000x600 gives x 50, y
			// 330, width 600, height 120.
			return new Rect((int) (w * x), (int) (h * y), (int) (w * width), (int) (h * height));
		}

		public int getRowHeight(int cropHeight) {
			// Integer division drops the remainder, e.g. 270 / 4 = 67 leaves 2 px below the last
			// row.
			return cropHeight / rowCnt;
		}

		public int getRowCnt() {
			return rowCnt;
		}

		/** 文字枠の高さの下限（行高さに対する割合） */
		public Float getMinH() {
			// The same for every card type, as are the other limits and the threshold.
			return 0.3f;
		}

		/** 文字枠の高さの上限（行高さに対する割合） */
		public Float getMaxH() {
			return 0.9f;
		}

		/** 文字枠の幅の下限（高さに対する割合） */
		public Float getMinW() {
			return 0.3f;
		}

		/** 文字枠の幅の上限（高さに対する割合） */
		public Float getMaxW() {
			return 1.5f;
		}

		/** 使用するチャンネル（BGR） */
		public int getChannel() {
			// An index in BGR order, so 2 selects red for every card here.
			return channel;
		}

		/** ２値化閾値（反転した差分画像でこの値以下を文字とする） */
		public Double getPolarizationThreshold() {
			return 200.0;
		}
	}

	/**
	 * 処理段階ごとのエラー
	 */
	public enum errorMsg {
		/**
		 * Codes follow declaration order, so OTHER is MC003 between cropping and noise.
		 */
		FILES("MC001", "image data is empty"),
		CROPPING("MC002", "cropping failed"),
		OTHER("MC003", "unexpected error"),
		NOISE("MC004", "noise removal failed"),
		GRAY("MC005", "gray scale conversion failed"),
		SHADOW("MC006", "shadow removal failed"),
		BINARY("MC007", "binarization failed"),
		FINDCOUNTER("MC008", "contour detection failed"),
		FINDSQUARE("MC009", "character box detection failed");

		private final String errorCode;
		private final String msg;

		errorMsg(String errorCode, String msg) {
			this.errorCode = errorCode;
			this.msg = msg;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getMsg() {
			return msg;
		}
	}
}
