/*
 * Lets the user choose between camera capture and NFC chip reading for the identity document
 * picked earlier, then opens the screen for that method. onCreate loads the required capture count
 * and the headline text from the shared verification data. onResume and onNewIntent reset the
 * selection UI, and both call clear() to drop earlier images and NFC results; onResume skips
 * clear() while isDialoging is true. Tapping either option panel records selectedBtnId and enables
 * the next button. The next button writes an event log, then transferToNextActivity maps the
 * choice to GAIN_TYPE and starts the camera tip or password screen.
 */
package jp.belnonex.finplex.component.G0030;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0040.StartShootingNecessaryDocDialog;
import jp.belnonex.finplex.component.G0060.ConfirmNecessaryDocResultActivity;
import jp.belnonex.finplex.component.G0070.InputPasswordActivity;
import jp.belnonex.finplex.component.G0170.CameraTipActivity;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.model.SYSTEM_CODE;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.SystemCodeUtil;

public class SelectReadMethodActivity extends BaseActivity implements View.OnClickListener {
    Button nextBtn;
    /**
     * -1 means no panel is chosen yet. Only the two panel ids ever replace it, and only those ids
     * set GAIN_TYPE.
     */
    int selectedBtnId = -1;
    CameraScanUtil caScanUtil;
    /**
     * Counts successful captures in the dialog chain and is passed to each dialog as its
     * scanCount. At 0 the dialog stores the obverse image; at any other value it stores the
     * reverse.
     */
    int cameraScanCount = 0;
    /**
     * Required number of captures, parsed from OTHER1 of the document type's system code row. A
     * value of 2, for example, asks for front and back.
     */
    int maxCount = 0;
    NfcAdapter nfcAdapter;
    LinearLayout layoutCarema;
    LinearLayout layoutNfc;
    /**
     * While true, onResume leaves the captured images and results in place. The dialog callbacks
     * set it back to false when the chain ends or fails.
     */
    boolean isDialoging = false;

    @Override
    public String getScreenId() {
        return "G0030-01";
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0030_title);
    }

    @Override
    protected void initComponents() {
        // 初始化NfcAdapter
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        LinearLayout linearLayoutCamera = findViewById(R.id.linearlayout_camera);
        linearLayoutCamera.setOnClickListener(this);
        LinearLayout linearLayoutNfc = findViewById(R.id.linearlayout_nfc_reader);
        linearLayoutNfc.setOnClickListener(this);
        Button btnReadMethod = findViewById(R.id.btnReadMethod);
        btnReadMethod.setOnClickListener(this);
        // The same view as btnReadMethod, kept so reset() and onClick can switch its enabled state
        // and background.
        nextBtn = (Button) findViewById(R.id.btnReadMethod);
        layoutCarema = (LinearLayout) findViewById(R.id.linearlayout_camera);
        layoutNfc = (LinearLayout) findViewById(R.id.linearlayout_nfc_reader);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.g0030_layout_select_read_method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Any exception from init goes to CommonUtil.doException, including a missing system
            // code row or an OTHER1 value that is not a number.
            init();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * Integer.parseInt throws on a non-numeric OTHER1, and a null row fails on field access.
     * Either error is rethrown so onCreate's handler reports it.
     */
    private void setMaxCameraCount() throws Exception {
        try {
            SYSTEM_CODE doc_info = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN,
                    String.valueOf(MainApplication.getInstance().getVerfyData().DOC_TYPE));
            maxCount = Integer.parseInt(doc_info.OTHER1);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void init() throws Exception {
        setMaxCameraCount();
        initTitle();
    }

    //初始化画面标题
    private void initTitle() {
        TextView msg = (TextView) findViewById(R.id.testview_msg);
        TextView msg2 = (TextView) findViewById(R.id.testview_msg2);
        // Puts the document name in front of the shared prompt and picks the matching second line.
        // A DOC_TYPE other than 1, 2, 4 or 5 leaves both text views as the layout set them.
        if ("1".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            msg.setText(getString(R.string.G0020_driving_license) + getString(R.string.G0030_prompt));
            msg2.setText(R.string.G0030_prompt2_dl);
        } else if ("2".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            msg.setText(getString(R.string.G0020_my_number_card) + getString(R.string.G0030_prompt));
            msg2.setText(R.string.G0030_prompt2_mn);
        } else if ("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            msg.setText(getString(R.string.G0020_residence_card) + getString(R.string.G0030_prompt));
            msg2.setText(R.string.G0030_prompt2_rc);
        } else if ("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE)) {
            msg.setText(getString(R.string.G0020_certificate_special_permanent_card) + getString(R.string.G0030_prompt));
            msg2.setText(R.string.G0030_prompt2_sp);
        }
    }

    //初始化Button的边框
    private void initBtnBorder() {
        (findViewById(R.id.linearlayout_camera)).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_black));
        (findViewById(R.id.linearlayout_nfc_reader)).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_black));
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // reset() runs on every resume, so the user must choose an option again after
            // returning from a later screen.
            reset();
            if (!isDialoging) {
                clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);

            // A new intent always clears the shared data, even while a dialog chain is active,
            // unlike onResume.
            reset();
            clear();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * Wipes the read results in the shared application object so the next attempt starts from
     * empty state.
     */
    private void clear() {
        MainApplication.getInstance().getVerfyData().clearOnSelReadMethod();
        MainApplication.getInstance().setReverseImgTrim(null);
        MainApplication.getInstance().setObverseImgTrim(null);
        MainApplication.getInstance().setNfcReadResult(null);
    }

    @Override
    protected void onDestroy() {
        try {

            // caScanUtil stays null unless assigned, and camera resources are released only when
            // it exists.
            if (caScanUtil != null) {
                caScanUtil.deinitResource();
            }

            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables next until an option is chosen and sets the toolbar progress to 20 for this step.
     */
    private void reset() {
        // 重置画面状态
        nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
        nextBtn.setEnabled(false);
        initBtnBorder();
        ProgressBar progressBar = findViewById(R.id.toolbar_progressbar);
        progressBar.setProgress(20);
    }

    @Override
    public void onClick(View v) {
        // isRun blocks every click once next has been pressed. The capture dialog's cancel
        // callback sets it back to false.
        if (isRun) {
            return;
        }
        try {
            if (v.getId() == R.id.linearlayout_camera) {
                selectedBtnId = v.getId();
                // Both borders are cleared before the chosen panel is highlighted, so only one
                // panel ever shows the red border.
                initBtnBorder();
                (findViewById(R.id.linearlayout_camera)).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));

                nextBtn.setEnabled(true);
                nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            } else if (v.getId() == R.id.linearlayout_nfc_reader) {
                // When NFC is unavailable the selection stays unchanged and the error is logged as
                // IC01_009. If that log write fails, the method returns without showing the
                // dialog.
                if (!checkNfc()) {
                    boolean rslt = CommonUtil.writeErrorLog(SelectReadMethodActivity.this, "本人確認書類読取方法選択", "IC01_009", getScreenId());
                    if (!rslt){
                        return;
                    }
                    showNfcSupportErrorDialog(nfcAdapter);
                } else {
                    selectedBtnId = v.getId();
                    initBtnBorder();
                    (findViewById(R.id.linearlayout_nfc_reader)).setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));
                    nextBtn.setEnabled(true);
                    nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
                }
            } else {
                if (v.getId() == R.id.btnReadMethod) {
                    // isRun is set before the log write so a double tap cannot start two screens.
                    // It stays true if logging fails.
                    isRun = true;
                    boolean rslt = CommonUtil.writeEventLog(SelectReadMethodActivity.this, getString(R.string.LOG_NEXT_BTN), getScreenId());
                    if (!rslt){
                        return;
                    }
                    transferToNextActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    //画面遷移
    private void transferToNextActivity() throws Exception {
        // With nothing selected, GAIN_TYPE keeps whatever value the verification data already
        // holds. No screen starts unless that value is "1" or "2".
        if (selectedBtnId == R.id.linearlayout_camera) {
            MainApplication.getInstance().getVerfyData().GAIN_TYPE = "1";
        }
        if (selectedBtnId == R.id.linearlayout_nfc_reader) {
            MainApplication.getInstance().getVerfyData().GAIN_TYPE = "2";
        }

        if ("1".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)) {
            Class c = CameraTipActivity.class;
            Intent intent = new Intent(this, c);
            startActivity(intent);
        } else if ("2".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)) {
            Class c = InputPasswordActivity.class;
            Intent intent = new Intent(this, c);
            startActivity(intent);
        }
    }


    /**
     * Shows one capture dialog and advances the chain on each success. With maxCount 2, the first
     * success makes the count 1 (below 2) and re-shows the dialog for the back side. The second
     * success makes it 2 and opens the confirmation screen.
     */
    private void showStartShootingNecessaryDoc(boolean isRescan) {
        StartShootingNecessaryDocDialog dialog = new StartShootingNecessaryDocDialog(this, this.caScanUtil, this.cameraScanCount, isRescan,new DialogDismissListener() {

            @Override
            public void onSeccessDismiss() {
                cameraScanCount++;
                if (cameraScanCount == maxCount) {
                    isDialoging = false;
                    Intent intent = new Intent(SelectReadMethodActivity.this, ConfirmNecessaryDocResultActivity.class);
                    startActivity(intent);
                } else if (cameraScanCount < maxCount) {
                    showStartShootingNecessaryDoc(true);
                } else {
                    isDialoging = false;
                    Intent intent = new Intent(SelectReadMethodActivity.this, ConfirmNecessaryDocResultActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailDismiss() {
                // A failed scan only ends the dialog state; isRun is not touched here.
                isDialoging = false;
            }

            @Override
            public void onCancelDismiss() {
                // Cancelling clears isRun so the screen's panels and next button respond again.
                isRun = false;
            }
        });
        dialog.show();
    }

    @Override
    protected void finalizeBeforeReturn() {
        // Logs the return action before the base class handles going back.
        CommonUtil.writeEventLog(SelectReadMethodActivity.this, getString(R.string.LOG_RETURN_BTN), getScreenId());
    }

    @Override
    protected String getCloseMsgId() {
        return "IC00_003";
    }

}
