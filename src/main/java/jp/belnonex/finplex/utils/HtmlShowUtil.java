/*
 * Loads pages bundled under assets/html into a WebView, with JavaScript on and a given initial
 * scale, and builds each file name from docType.
 */
package jp.belnonex.finplex.utils;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * assets/html のページをWebViewに表示する
 */
public class HtmlShowUtil {

	private static final String HTML_ROOT = "file:///android_asset/html/";

	/**
	 * カメラ撮影の説明ページ（書類種別ごと: camera_tip_{docType}.html）
	 */
	public static void showIntroductionHtml(WebView webView, int scale, String docType) {
		setUp(webView, scale);
		webView.loadUrl(HTML_ROOT + "camera_tip_" + docType + ".html");
	}

	/**
	 * 書類の読取結果ページ（doc_{docType}.html）。jsData はJSの文字列リテラルで、読込後に showData(jsData) を呼ぶ。
	 */
	public static void showDocHtml(WebView webView, int scale, String docType, final String jsData) {
		setUp(webView, scale);
		// Set before loadUrl so that the finish of this page load is caught.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// jsData goes into the script unchanged, so the caller must pass a ready
				// JavaScript expression such as a quoted string; the call repeats on every page
				// this WebView finishes.
				view.evaluateJavascript("showData(" + jsData + ");", null);
			}
		});
		webView.loadUrl(HTML_ROOT + "doc_" + docType + ".html");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private static void setUp(WebView webView, int scale) {
		webView.getSettings().setJavaScriptEnabled(true);
		// The scale is a percentage, and 0 leaves the WebView default.
		webView.setInitialScale(scale);
	}
}
