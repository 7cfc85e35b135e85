/*
 * Before sending, fills the latest name, kana and address on the shared verification data, then
 * passes this activity and screen ID G0150-01 to the SendInformation singleton. For each of the
 * three items, reflection reads a base field and its numbered NEW_ variants, picks the last
 * non-empty value, logs which field it came from and writes that value into the matching LATEST_
 * field. Any exception raised in onCreate, including one from the send call, goes to
 * CommonUtil.doException.
 */
package jp.belnonex.finplex.component.G0150;

import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.service.SF016.SendInformation;
import jp.belnonex.finplex.utils.CommonUtil;

/**
 * 情報送信画面 クラス
 *
 */
public class SendInformationActivity extends BaseActivity{

    @Override
    protected int getContentLayoutId() {
        return R.layout.g0150_layout_send_information;
    }

    @Override
    protected int getTitleBarId() {
        return -1;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.SF016_title);
    }

    @Override
    protected void initComponents() {
        // 戻るボタンを非表示
        left.setVisibility(View.INVISIBLE);
        // ヘルプボタンを非表示
        right.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
			super.onCreate(savedInstanceState);

            // 最新情報をチェック
            processLatestInfo();

            // 送信処理を実行
            SendInformation sInfo = SendInformation.getInstance();
            sInfo.sendInformation(this, getScreenId());
            return;

        } catch (Exception e) {
			e.printStackTrace();
            CommonUtil.doException(this, e);
		}
    }

    /**
     * 処理結果アップロード（最新情報）
     */
    private void processLatestInfo() {

        // The three arrays are parallel: index i pairs a field prefix, the field it fills and a
        // log label, so all three must keep the same order and a length of at least three.
        String[] aryPreFix = {"NEW_NAME_", "NEW_KANA_", "NEW_ADDRESS_"};
        String[] aryLastName = {"LATEST_NAME", "LATEST_KANA", "LATEST_ADDRESS"};
        String[] aryNewInfo = {"新氏名_", "新カナ_", "新住所_"};

        // 氏名、カナ、住所　三項目
        for(int i=0; i<=2; i++){
            latestInfoCheckAndSet(aryPreFix[i], aryLastName[i], aryNewInfo[i]);
        }
    }

    /**
     * 最新情報を設定
     *
     * @param innerPreFix 参照するフィールド名の接頭辞
     * @param innerLastName 設定先のフィールド名
     * @param innerType ログ出力用の項目名
     */
    private void latestInfoCheckAndSet(String innerPreFix, String innerLastName, String innerType){
        String lastFieldName = "";
        String lastFieldValue = "";

        // 最新情報を取得
        VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();

        String skey = "";
        String svalue = "";
		Field field = null;
        // 値が設定されている最後のフィールドを探す
        for(int i=0; i<=8; i++){
			skey = innerPreFix + String.valueOf(i);
            if(0 == i){
                skey = innerPreFix.replaceAll("NEW", "").replaceAll("_", "");
            }

			try {
				field = verfyData.getClass().getDeclaredField(skey);
                svalue = (String) field.get(verfyData);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
                svalue = "";
                // A missing or unreadable field counts as empty and the scan goes on, unless
                // writing the error log fails, which abandons this item without touching its
                // LATEST_ field.
                if(!CommonUtil.writeErrorLog(this, "処理結果アップロード", innerType + skey + "_"+e.getMessage(), getScreenId())){
                    return;
                }
            }
            if(null != svalue && !"".equalsIgnoreCase(svalue)){
                lastFieldValue = svalue;
                lastFieldName = skey;
            }
        }

        // イベントログ出力
        if(!CommonUtil.writeEventLog(this, innerType + lastFieldName, getScreenId())){
            // A failed event log write also abandons the item before anything is written.
            return ;
        }

        try {
            field = verfyData.getClass().getDeclaredField(innerLastName);
            field.setAccessible(true);
            // If no field held a value, an empty string is written, so the LATEST_ field is
            // cleared rather than kept.
            field.set(verfyData, lastFieldValue);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            CommonUtil.writeErrorLog(this, "処理結果アップロード", innerType + innerLastName + "_"+e.getMessage(), getScreenId());
        }

        return;
    }

    @Override
    protected String getCloseMsgId() {
        return "IC00_012";
    }

    @Override
    public String getScreenId() {
        return("G0150-01");
    }
}
