/*
 * Shows the same document-type instructions as a dialog that spans the screen width and closes
 * only through its close button, logging the close under screen ID G0170-02. The HTML container is
 * sized to 60% of the display height.
 */
package jp.belnonex.finplex.component.G0170;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.com.activity.BaseDialog;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.HtmlShowUtil;

public class CameraTipDialog extends BaseDialog {

	BaseActivity act;

	Button closeBtn;

	DialogDismissListener dismissListener;

	public CameraTipDialog(BaseActivity act) {
		// act is kept for logging, exception handling and display metrics, since those calls take
		// the activity rather than the dialog.
		super(act, R.style.FaceTrustDialog);
		this.act = act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.g0170_layout_camera_tip_dialog);

			Window window = getWindow();
			if (window != null) {
				// Colour value 0 gives a fully transparent window background, so only the layout's
				// own drawing shows.
				window.setBackgroundDrawable(new ColorDrawable(0));
				// 画面幅い一杯にする
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
			}

			//終了ボタンを押さないと、閉じない
			this.setCancelable(false);

			//Html表示
			showHtml();

			//閉じるボタン
			closeBtn = (Button)findViewById(R.id.closeButton);
            closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//イベントログ出力
					if(!CommonUtil.writeEventLog(act, act.getString(R.string.LOG_CLOSE_BTN), getScreenId())){
						dismiss();
						return;
					}
					dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.doException(act, e);
		}

	}

	/**
	 * Html表示
	 */
	private void showHtml(){
		WebView wv = (WebView)findViewById(R.id.webview_img);
		wv.setBackgroundColor(Color.argb(1, 0, 0, 0));
		HtmlShowUtil.showIntroductionHtml(wv, act.getScale(), MainApplication.getInstance().getVerfyData().DOC_TYPE);

		//基本項目の表示領域変更
		LinearLayout webContainer = (LinearLayout)findViewById(R.id.webview_container);
		ViewGroup.MarginLayoutParams layoyout = (ViewGroup.MarginLayoutParams) webContainer.getLayoutParams();

		//画面サイズを取得
		DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The height is 60% of the display height in pixels, truncated: a 1920-pixel display gives
        // 1152.
        layoyout.height = (int) (metrics.heightPixels * 0.6);

        webContainer.setLayoutParams(layoyout);
	}

	public String getScreenId() {
		return("G0170-02");
	}

}
