/*
 * Lets the user pick one identity document type from up to five tiles, each shown only when its
 * config flag is 1 and given an image looked up by the same code ("1" to "5"). Tapping a tile
 * highlights it and enables the next button. Pressing next writes the choice into the shared
 * verification data and sets the gain type from NFC and camera availability. It then computes the
 * allowed camera scan count and starts one of three screens. onResume and onNewIntent reset the
 * buttons and clear the shared verification data, but onResume keeps that data while isDialoging
 * is true.
 */
package jp.belnonex.finplex.component.G0020;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0030.SelectReadMethodActivity;
import jp.belnonex.finplex.component.G0040.StartShootingNecessaryDocDialog;
import jp.belnonex.finplex.component.G0060.ConfirmNecessaryDocResultActivity;
import jp.belnonex.finplex.component.G0070.InputPasswordActivity;
import jp.belnonex.finplex.component.G0170.CameraTipActivity;
import jp.belnonex.finplex.interfaces.DialogDismissListener;
import jp.belnonex.finplex.model.SYSTEM_CODE;
import jp.belnonex.finplex.model.VERFY_DATA;
import jp.belnonex.finplex.utils.CameraScanUtil;
import jp.belnonex.finplex.utils.CommonUtil;
import jp.belnonex.finplex.utils.SystemCodeUtil;

/**
 * One onClick handler serves all five document tiles and the next button, telling them apart by
 * view id.
 */
public class SelectNecessaryDocActivity extends BaseActivity implements View.OnClickListener {

    // 選択身分图片
    LinearLayout btn_driving_license,btn_my_number_card,btn_passport,btn_residence_card,btn_certificate_special_permanent_card;
    // 图片
    ImageView photo_driving_license,photo_my_number_card,photo_passport,photo_residence_card,photo_certificate_special_permanent_card;
    Button nextBtn;
    /**
     * Code of the tapped tile, "1" to "5". It stays null until a tile is tapped and keeps the last
     * tapped value across resets, since reset and clear never touch it.
     */
    private String mode;


    /**
     * Handed to the scan dialog and released in onDestroy. Nothing in this class creates it, so it
     * can still be null.
     */
    CameraScanUtil caScanUtil;
    // 当前身分证扫描次数
    int cameraScanCount = 0;

    // 相机图片数量
    int maxCount = 0;

    /**
     * While true, onResume skips clear(), so scan data collected through the dialog chain survives
     * the activity coming back to the front. The dialog callbacks set it back to false when the
     * chain ends or fails.
     */
    boolean isDialoging = false;
    @Override
    protected String getActivityTitle() {
        return getString(R.string.G0020_title);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.g0020_layout_select_necessary_doc;
    }

    /**
     * Every tile binding here is needed before init(), which changes the visibility of these same
     * fields and would fail on unbound views.
     */
    @Override
    protected void initComponents() {
        // 绑定界面组件
        // 隐藏“返回”按钮
        super.left.setVisibility(View.INVISIBLE);
        // 必要的身分图片
        btn_driving_license = findViewById(R.id.lineralayout_driving_license);
        btn_driving_license.setOnClickListener(this);
        // 图片
        photo_driving_license = findViewById(R.id.photo_driving_license);

        btn_my_number_card = findViewById(R.id.lineralayout_my_number_card);
        btn_my_number_card.setOnClickListener(this);
        // 图片
        photo_my_number_card = findViewById(R.id.photo_my_number_card);

        btn_passport = findViewById(R.id.lineralayout_passport);
        btn_passport.setOnClickListener(this);
        //图片
        photo_passport = findViewById(R.id.photo_passport);

        btn_residence_card = findViewById(R.id.lineralayout_residence_card);
        btn_residence_card.setOnClickListener(this);
        //图片
        photo_residence_card = findViewById(R.id.photo_residence_card);

        btn_certificate_special_permanent_card = findViewById(R.id.lineralayout_certificate_special_permanent_card);
        btn_certificate_special_permanent_card.setOnClickListener(this);
        //图片
        photo_certificate_special_permanent_card = findViewById(R.id.photo_certificate_special_permanent_card);

        // nextBtn and idDoc point to the same view, so the listener set through idDoc is the one
        // onClick sees as R.id.btnIdDoc.
        nextBtn = findViewById(R.id.btnIdDoc);
        Button idDoc = findViewById(R.id.btnIdDoc);
        idDoc.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from setup, including from init(), goes to CommonUtil.doException instead
        // of crashing the activity.
        try {
            super.onCreate(savedInstanceState);

            // 做初始化处理
            init();
        }
        catch(Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Scanner resources are released only when a scanner was set, because this class never
            // assigns one itself.
            if(this.caScanUtil != null){
                // 释放资源
                this.caScanUtil.deinitResource();
            }

            super.onDestroy();
        }
        catch(Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * 做初始化处理。<br/>
     */
    private void init() throws Exception {
        // 初始化选择必要的身分图片
        // 检查驾驶执照区分配置文件的标志
        if(MainApplication.getInstance().getConfigFileData().IDENTIFICATION_DOCUMENT_DRIVERS_LICENCE == 1){
            // 如果驾驶执照区分配置文件的标志为1，则图片显示
            btn_driving_license.setVisibility(View.VISIBLE);
            // The code passed here is the same value onClick stores in mode and
            // transferToNextActivity copies into DOC_TYPE, so tile, image and document type stay
            // matched.
            setDocImage(photo_driving_license,"1");
        }else{
            // 否则，图片隐藏
            btn_driving_license.setVisibility(View.GONE);
        }
        // 检查个人身分图片区分配置文件的标志
        if(MainApplication.getInstance().getConfigFileData().IDENTIFICATION_DOCUMENT_MYNUMBER == 1){
            // 如果个人身分图片区分配置文件的标志为1，则图片显示
            btn_my_number_card.setVisibility(View.VISIBLE);
            setDocImage(photo_my_number_card,"2");
        }else{
            // 否则，图片隐藏
            btn_my_number_card.setVisibility(View.GONE);
        }
        // 检查护照区分配置文件的标志
        if(MainApplication.getInstance().getConfigFileData().IDENTIFICATION_DOCUMENT_PASSPORT == 1){
            // 如果护照区分配置文件的标志为1，则图片显示
            btn_passport.setVisibility(View.VISIBLE);
            setDocImage(photo_passport,"3");
        }else{
            // 否则，图片隐藏
            btn_passport.setVisibility(View.GONE);
        }
        // 检查在留卡区分配置文件的标志
        if(MainApplication.getInstance().getConfigFileData().IDENTIFICATION_DOCUMENT_RESIDENCE == 1){
            // 如果在留卡区分配置文件的标志为1，则图片显示
            btn_residence_card.setVisibility(View.VISIBLE);
            setDocImage(photo_residence_card,"4");
        }else{
            // 否则，图片隐藏
            btn_residence_card.setVisibility(View.GONE);
        }
        // 检查特别永住证明证的区分配置文件的标志
        if(MainApplication.getInstance().getConfigFileData().IDENTIFICATION_DOCUMENT_SPECIAL_PERMANENT_RESIDENT_CERTIFICATE == 1){
            // 如果特别永住证明证的区分配置文件的标志为1，则图片显示
            btn_certificate_special_permanent_card.setVisibility(View.VISIBLE);
            setDocImage(photo_certificate_special_permanent_card,"5");
        }else{
            // 否则，图片隐藏
            btn_certificate_special_permanent_card.setVisibility(View.GONE);
        }
    }

    /**
     * 选择界面的图片设置
     * @param img 需要设置图片的ImageView
     * @param code 代码
     */
    private void setDocImage(ImageView img, String code) throws Exception {
        // If no system code exists for this code, the method returns early and the ImageView keeps
        // whatever its layout set.
        SYSTEM_CODE doc = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN, code);
        if (doc == null)
            return;
        // OTHER2 of the document's system code is read as an asset name. A null bitmap also leaves
        // the layout image in place.
        Bitmap bmpDoc = CommonUtil.assetsToBitmap(this, doc.OTHER2);
        if (bmpDoc != null)
            img.setImageBitmap(bmpDoc);
    }

    /**
     * 初始化按钮样式
     **/
    private void initBtnBorder() {

        // All five tiles are set back to the black border, so after a tap only the tapped tile,
        // which onClick styles next, shows the red border.
        Drawable btn_border_line_black = ContextCompat.getDrawable(this, R.drawable.btn_border_line_black);

        btn_driving_license.setBackground(btn_border_line_black);

        btn_my_number_card.setBackground(btn_border_line_black);

        btn_passport.setBackground(btn_border_line_black);

        btn_residence_card.setBackground(btn_border_line_black);

        btn_certificate_special_permanent_card.setBackground(btn_border_line_black);
    }

    /**
     * 设置可以扫描的次数
     */
    private void setMaxCameraCount() {
        try {
            // DOC_TYPE must already be set by transferToNextActivity. The system code for that
            // document type supplies the allowed scan count.
            String code = String.valueOf(MainApplication.getInstance().getVerfyData().DOC_TYPE);

            // 取得身分证区分的明细信息
            SYSTEM_CODE idDocInfo = SystemCodeUtil.getInstance().getInfoByKbnAndCode(SystemCodeUtil.KBN.ID_DOC_KBN, code);

            // OTHER1 must be a decimal string; for example "2" gives maxCount 2, meaning two
            // successful scans. A null lookup result or non-numeric text throws, the exception is
            // rethrown, and onClick's catch handles it.
            this.maxCount = Integer.parseInt(idDocInfo.OTHER1);

        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // Unlike onResume, a new intent always clears the verification data, whatever the
            // dialog state.
            reset();
            // 清空数据
            clear();
        }catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            reset();
            // While a scan dialog sequence is running, the collected data must not be wiped.
            if(!isDialoging){
                // 清空数据
                clear();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * 清空数据
     */
    private void clear() {
        // 清空数据
        MainApplication.getInstance().getVerfyData().clearOnSelNecessaryDoc();
        // 表图 反图
        MainApplication.getInstance().setReverseImgTrim(null);
        // Both trimmed images and the NFC result are dropped, so the next document flow cannot
        // reuse results from an earlier one.
        MainApplication.getInstance().setObverseImgTrim(null);

        MainApplication.getInstance().setNfcReadResult(null);
    }

    /**
     * 重置画面
     */
    private void reset() {
        // 重置按钮
        nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
        // Next stays disabled with the gray style until a tile is tapped, so a document type is
        // always chosen before moving on.
        nextBtn.setEnabled(false);
        // 身分图片按钮样式
        initBtnBorder();
        // 顶部导航条
        ((ProgressBar)this.findViewById(R.id.toolbar_progressbar)).setProgress(10);
    }

    @Override
    public void onClick(View v) {
        // Once next has been pressed, further taps on tiles or next are ignored. In this class
        // only the dialog's cancel callback sets isRun back to false.
        if (this.isRun){
            return;
        }
        try {
            if(v.getId() == R.id.lineralayout_driving_license){
                this.mode = "1";
                //重置图片样式
                initBtnBorder();
                // 更新选择的图片样式
                btn_driving_license.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));
                nextBtn.setEnabled(true);
                nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            }else if(v.getId() == R.id.lineralayout_my_number_card){
                this.mode = "2";
                //重置图片样式
                initBtnBorder();
                // 更新选择的图片样式
                btn_my_number_card.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));
                nextBtn.setEnabled(true);
                nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            }else if(v.getId() == R.id.lineralayout_passport){
                this.mode = "3";
                //重置图片样式
                initBtnBorder();
                // 更新选择的图片样式
                btn_passport.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));
                nextBtn.setEnabled(true);
                nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            }else if(v.getId() == R.id.lineralayout_residence_card){
                this.mode = "4";
                //重置图片样式
                initBtnBorder();
                // 更新选择的图片样式
                btn_residence_card.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));
                nextBtn.setEnabled(true);
                nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            }else if(v.getId() == R.id.lineralayout_certificate_special_permanent_card){
                this.mode = "5";
                //重置图片样式
                initBtnBorder();
                // 更新选择的图片样式
                btn_certificate_special_permanent_card.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_red_choice));
                nextBtn.setEnabled(true);
                nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
            } else if(v.getId() == R.id.btnIdDoc) {
                // isRun is set before navigating so a second fast tap cannot start the next screen
                // twice.
                this.isRun = true;

                transferToNextActivity();
            }
        }catch (Exception e) {
            e.printStackTrace();
            CommonUtil.doException(this, e);
        }
    }

    /**
     * 跳转到下一界面
     */
    private void transferToNextActivity() throws Exception {

        // When the event log write fails, the method returns without navigating. The screen id
        // passed here comes from getScreenId.
        if(!CommonUtil.writeEventLog(this, getString(R.string.LOG_NEXT_BTN), this.getScreenId())) {
            return;
        }

        // 重置扫描次数
        this.maxCount = 0;
        // Counters start from zero so a new scan sequence does not carry over counts from an
        // earlier document.
        this.cameraScanCount = 0;

        // 获取验证文件
        VERFY_DATA verfyData = MainApplication.getInstance().getVerfyData();

        //配置文件数据
        MainApplication.getInstance().getConfigFileData();

        // 验证文件: 设置选择的身分证实件种类
        if("1".equals(this.mode)){
            // 如果选择的是驾驶执照
            verfyData.DOC_TYPE = "1";
        }else if("2".equals(this.mode)){
            // 如果选择的是个人身分卡
            verfyData.DOC_TYPE = "2";
        }else if("3".equals(this.mode)){
            // 如果选择的是护照
            verfyData.DOC_TYPE = "3";
        }else if("4".equals(this.mode)){
            // 如果选择的是在留卡
            verfyData.DOC_TYPE = "4";
        }else if("5".equals(this.mode)){
            // 如果选择的是特别永住证明书
            verfyData.DOC_TYPE = "5";
        }

        // If NFC is unavailable for this document type, GAIN_TYPE becomes "1", the camera path. If
        // NFC is available but the camera is not, it becomes "2", the password path. If both are
        // available, GAIN_TYPE is not written here and keeps whatever value the verification data
        // already holds.
        if(!this.checkNfcAvailable(verfyData.DOC_TYPE)){
            verfyData.GAIN_TYPE = "1";
        }else{
            if(!this.checkCameraAvailable(verfyData.DOC_TYPE)){
                verfyData.GAIN_TYPE = "2";
            }
        }

        // 初始化检查到身份证的次数设置
        this.setMaxCameraCount();

        // Routing: "1" opens the camera tip screen, "2" opens password input, and any other value
        // opens the read-method choice screen.
        if("1".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)){
            startActivity(new Intent(SelectNecessaryDocActivity.this, CameraTipActivity.class));
        }else if("2".equals(MainApplication.getInstance().getVerfyData().GAIN_TYPE)){
            startActivity(new Intent(SelectNecessaryDocActivity.this, InputPasswordActivity.class));
        }else{
            Intent intent = new Intent(this, SelectReadMethodActivity.class);
            startActivity(intent);
        }
    }
    /**
     * 显示开始扫描对话框
     *
     */
    private void showStartShootingNecessaryDoc(boolean isContinue) {
        // The dialog receives the current success count and whether this is a follow-up scan, so
        // it can show progress through the sequence.
        StartShootingNecessaryDocDialog dialog = new StartShootingNecessaryDocDialog(this,
                this.caScanUtil,
                this.cameraScanCount,
                isContinue,
                new DialogDismissListener() {
                    @Override
                    public void onSeccessDismiss() {
                        // Each successful scan raises the count. With maxCount 2, the first
                        // success gives 1 < 2 and reopens the dialog with isContinue true, and the
                        // second gives 2 == 2 and opens the confirm screen. If maxCount is 0, the
                        // first success gives 1 > 0, which also opens the confirm screen.
                        cameraScanCount++;

                        if(cameraScanCount == maxCount){
                            isDialoging = false;
                            // 跳转到确认必要证件的扫描结果界面
                            Intent intent = new Intent(SelectNecessaryDocActivity.this, ConfirmNecessaryDocResultActivity.class);
                            startActivity(intent);
                        }else if(cameraScanCount < maxCount){
                            showStartShootingNecessaryDoc(true);
                        }else{
                            isDialoging = false;
                            // 跳转到确认必要证件的扫描结果界面
                            Intent intent = new Intent(SelectNecessaryDocActivity.this, ConfirmNecessaryDocResultActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailDismiss() {
                        // A failed scan ends the dialog state but leaves isRun unchanged.
                        isDialoging = false;
                    }

                    @Override
                    public void onCancelDismiss() {
                        // Cancelling the dialog is the path in this class that makes taps take
                        // effect again.
                        isRun = false;
                    }
                }
        );
        dialog.show();
    }

    /**
     * This screen holds nothing that must be released before returning.
     */
    @Override
    protected void finalizeBeforeReturn() {

    }

    /**
     * 取得关闭消息ID
     */
    @Override
    protected String getCloseMsgId() {
        return "IC00_002";
    }

    /**
     * 取得唯一的AcvtivityID
     */
    @Override
    public String getScreenId() {
        // This id is what transferToNextActivity passes to the event log when next is pressed.
        return "G0020-01";
    }
}
