/*
 * Lets the user enter up to two 4-digit numeric passwords and a 12-character value typed on the
 * KeyboardUtil keyboard, showing only the inputs that DOC_TYPE calls for. Every text change or
 * keyboard change rechecks the visible inputs and enables the next button only when each one is
 * complete. Next writes an event log, stores the keyboard value in NUMBER, and starts
 * NFCReadActivity with the mode and both password texts. initComponents wires views and listeners,
 * while init, run from onCreate and again from onResume, reapplies the mode layout and button
 * states from any text already entered.
 */
package jp.belnonex.finplex.component.G0070;

import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.core.content.ContextCompat;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.application.MainApplication;
import jp.belnonex.finplex.com.activity.BaseActivity;
import jp.belnonex.finplex.component.G0070.keyboard.KeyboardUtil;
import jp.belnonex.finplex.component.G0070.keyboard.ValueChangedListener;
import jp.belnonex.finplex.component.G0080.NFCReadActivity;
import jp.belnonex.finplex.utils.CommonUtil;

public class InputPasswordActivity extends BaseActivity implements View.OnClickListener, ValueChangedListener {
	EditText password1;
	EditText password2;
	Button passwordBtn1;
	Button passwordBtn2;
	Button nextBtn;
	/**
	 * DOC_TYPE copied in init; sent to the next screen as cardType.
	 */
	String mode;
	InputMethodManager imm;
	
	private KeyboardView mKeyboardView;
	private LinearLayout inputLl;
	private KeyboardUtil keyboardUtil;
	
	
	@Override
	protected String getActivityTitle() {
		// The title depends on DOC_TYPE: "4" and "5" each get their own string, any other value
		// the default.
		if("4".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE))
			return getString(R.string.G0070_title_rc);
		else if("5".equals(MainApplication.getInstance().getVerfyData().DOC_TYPE))
			return getString(R.string.G0070_title_sp);
		else
			return getString(R.string.G0070_title);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.g0070_layout_input_password;
	}

	@Override
	protected void initComponents() {
		TextView textPwdTitle1 = (TextView)findViewById(R.id.textView_passwordTitle1);
		textPwdTitle1.setVisibility(View.VISIBLE);
		TextView textPwdTitle2 = (TextView)findViewById(R.id.textView_passwordTitle2);
		textPwdTitle2.setVisibility(View.VISIBLE);
		password1 = (EditText)findViewById(R.id.editText_password1);
		password2 = (EditText)findViewById(R.id.editText_password2);
		password1.setVisibility(View.VISIBLE);
		password2.setVisibility(View.VISIBLE);
		mKeyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
		inputLl = (LinearLayout) findViewById(R.id.input_no);
		keyboardUtil = new KeyboardUtil(this,mKeyboardView,inputLl,this);
		
		nextBtn = (Button)findViewById(R.id.button_next);
		nextBtn.setOnClickListener(this);
		
		passwordBtn1 = (Button)findViewById(R.id.button_password1);
		passwordBtn2 = (Button)findViewById(R.id.button_password2);
		// Hold-to-reveal: myTouchListener unmasks the field only while the button is pressed.
		passwordBtn1.setOnTouchListener(new myTouchListener());
		passwordBtn2.setOnTouchListener(new myTouchListener());
		
		LinearLayout relativelayout = (LinearLayout)findViewById(R.id.relativeLayout_contents);
		// These containers and labels are made clickable through onClick, but onClick only acts on
		// the next button and the toolbar, so taps on them do nothing further.
		relativelayout.setOnClickListener(this);
		
		LinearLayout linearlayout = (LinearLayout)findViewById(R.id.linearLayout_contents);
		linearlayout.setOnClickListener(this);
		
		TextView textmsg1 = (TextView)findViewById(R.id.textView_msg1);
		textmsg1.setOnClickListener(this);
		
		TextView textmsg2 = (TextView)findViewById(R.id.textView_msg2);
		textmsg2.setOnClickListener(this);
		
		TextView textPassword1 = (TextView)findViewById(R.id.textView_passwordTitle1);
		textPassword1.setOnClickListener(this);
		
		TextView textPassword2 = (TextView)findViewById(R.id.textView_passwordTitle2);
		textPassword2.setOnClickListener(this);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setOnClickListener(this);
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		//numeric password input
		password1.setInputType(InputType.TYPE_CLASS_NUMBER |
				InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		password2.setInputType(InputType.TYPE_CLASS_NUMBER |
				InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		
		// Each watcher holds its own field and reveal button, so one class serves both fields.
		password1.addTextChangedListener(new myTextWatcher(password1,passwordBtn1));
		password2.addTextChangedListener(new myTextWatcher(password2,passwordBtn2));
		
		password1.setOnFocusChangeListener(new myFocusListener());
		password2.setOnFocusChangeListener(new myFocusListener());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}
	/**
	 * Needs nextBtn, the password fields and the reveal buttons, which only initComponents
	 * assigns. Starts with next disabled and lets the completeness check below turn it back on.
	 */
	private void init(){
		nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
		nextBtn.setEnabled(false);
		
		mode = MainApplication.getInstance().getVerfyData().DOC_TYPE;
		// Mode "1" hides the keyboard area and keeps both passwords; "2" keeps only password1; "4"
		// and "5" hide both passwords and keep the keyboard area; any other value hides nothing,
		// so all three inputs must be complete.
		if("1".equals(mode)){
			((LinearLayout)findViewById(R.id.input_no)).setVisibility(View.GONE);
		}else if("2".equals(mode)){//show 1 password field
			((LinearLayout)findViewById(R.id.linearLayout_password2)).setVisibility(View.GONE);
			password2.setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_passwordTitle2)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.input_no)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_passwordTitle1)).setText(R.string.G0070_password);
			((TextView)findViewById(R.id.textView_msg2)).setText(R.string.G0070_prompt3);
		}else if("4".equals(mode)){
			((LinearLayout)findViewById(R.id.linearLayout_password1)).setVisibility(View.GONE);
			password1.setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_passwordTitle1)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.linearLayout_password2)).setVisibility(View.GONE);
			password2.setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_passwordTitle2)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_msg2)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_warning)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.textView_msg1)).setText(R.string.G0070_prompt5);
		} else if ("5".equals(mode)) {
			((LinearLayout) findViewById(R.id.linearLayout_password1)).setVisibility(View.GONE);
			password1.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView_passwordTitle1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.linearLayout_password2)).setVisibility(View.GONE);
			password2.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView_passwordTitle2)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView_msg2)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView_warning)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView_msg1)).setText(R.string.G0070_prompt6);
		}
		
		((ProgressBar)findViewById(R.id.toolbar_progressbar)).setProgress(30);

		//restore button states from any input already present
		boolean haveinput = checkInputTextNum();
		// On resume, fields may already hold text: a complete set re-enables next and shows both
		// reveal buttons, otherwise each reveal button shows only if its field has text.
		if(haveinput){
			nextBtn.setEnabled(true);
			nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
			passwordBtn1.setVisibility(View.VISIBLE);
			passwordBtn2.setVisibility(View.VISIBLE);
		}
		else {
			if(password1.getText().length() > 0)
				passwordBtn1.setVisibility(View.VISIBLE);
			else
				passwordBtn1.setVisibility(View.INVISIBLE);
			if(password2.getText().length() > 0)
				passwordBtn2.setVisibility(View.VISIBLE);
			else
				passwordBtn2.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	public void onClick(View arg0) {
		// isRun blocks repeated taps on next; nothing in this class sets it back to false.
		if(arg0.getId() == R.id.button_next){
			if(!isRun){
				isRun = true;
				transferToNextActivity();
			}
		}else if(arg0.getId() == R.id.toolbar){//to hide keyboard when user tap toolbar
			imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void finalizeBeforeReturn() {
		super.finalizeBeforeReturn();
		hideKeyboardOnFinalize();
	}
	
	@Override
	protected void finalizeBeforeClose() {
		super.finalizeBeforeClose();
		hideKeyboardOnFinalize();
	}
	
	/**
	 * Hides the keyboard using the focused view's window token, falling back to password1 when
	 * nothing has focus; any exception is swallowed so closing or returning is never stopped by
	 * it.
	 */
	private void hideKeyboardOnFinalize(){
		try{
			View temp = getCurrentFocus();
			if(temp == null)
				temp = password1;
			imm.hideSoftInputFromWindow(temp.getWindowToken(), 0);
		}catch(Exception ee){
		}
	}
	
	/**
	 * Toggles by comparing the button's current label with the show and no-show strings. A no-show
	 * label masks the field and relabels it show, a show label unmasks it and relabels it no-show,
	 * and any other label changes nothing. The cursor moves to the end after each switch.
	 */
	private void showPassword(Button showBtn,EditText passEdit){
		//control text of button depede on show or no
		if(showBtn.getText().toString().equals(getResources().getString(R.string.G0070_password_noshow))){
			passEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			showBtn.setText(R.string.G0070_password_show);
			passEdit.setSelection(passEdit.getText().toString().length());
		}else if(showBtn.getText().toString().equals(getResources().getString(R.string.G0070_password_show))){
			passEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			showBtn.setText(R.string.G0070_password_noshow);
			passEdit.setSelection(passEdit.getText().toString().length());
		}
	}
	
	private void transferToNextActivity(){
		//ログ記入
		boolean blgood = CommonUtil.writeEventLog(this, getString(R.string.LOG_NEXT_BTN),getScreenId());
		// If the log write fails, nothing is stored and no screen is started.
		if(!blgood){
			return;
		}
		
		// The keyboard value is stored even in modes where its area is hidden.
		MainApplication.getInstance().getVerfyData().NUMBER = keyboardUtil.getValue();
		
		Intent intent = new Intent(InputPasswordActivity.this, NFCReadActivity.class);
		intent.putExtra("cardType",mode);
		TextView passTv1 = (TextView)findViewById(R.id.editText_password1);
		// Both passwords are sent in every mode; a hidden field passes whatever text it holds,
		// possibly empty.
		intent.putExtra("password1",passTv1.getText().toString());
		TextView passTv2 = (TextView)findViewById(R.id.editText_password2);
		intent.putExtra("password2",passTv2.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * A hidden input counts as complete; a visible password must be exactly 4 characters and a
	 * visible keyboard area exactly 12. For example, in mode "2" a 4-digit password1 alone returns
	 * true, while in mode "1" it also needs password2.
	 */
	private boolean checkInputTextNum(){
		boolean gooddata1 = true;
		boolean gooddata2 = true;
		boolean gooddata3 = true;

		if(password1.getVisibility() == View.VISIBLE){
			if(password1.getText().length() != 4)
				gooddata1 = false;
		}
		if(password2.getVisibility() == View.VISIBLE){
			if(password2.getText().length() != 4)
				gooddata2 = false;
		}
		if(inputLl.getVisibility() == View.VISIBLE){
			if(keyboardUtil.getValue().length() != 12)
				gooddata3 = false;
		}
		if(gooddata1 && gooddata2 && gooddata3)
			return true;
		else
			return false;
	}
	
	/**
	 * Press shows the field in plain text and release masks it again; returning false leaves the
	 * button's own touch handling to run.
	 */
	class myTouchListener implements  View.OnTouchListener{
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			EditText showET;
			// Any button other than button_password1 maps to password2.
			if(arg0.getId() == R.id.button_password1){
				showET = password1;
			}else{
				showET = password2;
			}
			if(arg1.getAction() == MotionEvent.ACTION_DOWN){
				showET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Moves the cursor to the end of the text after the transformation change.
				showET.setSelection(showET.getText().toString().length());
			}else if(arg1.getAction() == MotionEvent.ACTION_UP){
				showET.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showET.setSelection(showET.getText().toString().length());
			}
				return false;
		}
	}
	
	class myTextWatcher implements TextWatcher{
		private EditText editText;
		private Button button;
		private myTextWatcher(EditText editText,Button button){
			this.editText = editText;
			this.button = button;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit of either field and checks the whole screen's state, not just
			// this field.
			boolean gooddata = checkInputTextNum();
			if(gooddata){
				nextBtn.setEnabled(true);
				nextBtn.setBackground(ContextCompat.getDrawable(InputPasswordActivity.this, R.drawable.btn_border_line_white));
				// A complete set also closes the soft keyboard.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			else{
				nextBtn.setEnabled(false);
				nextBtn.setBackground(ContextCompat.getDrawable(InputPasswordActivity.this, R.drawable.btn_border_line_white_disabled));
				if(editText.getText().toString().length() > 0)
					button.setVisibility(View.VISIBLE);
				else{
					button.setVisibility(View.INVISIBLE);
					// An emptied field resets its reveal button's label to show.
					button.setText(R.string.G0070_password_show);
				}
				// Only reached while incomplete: when password1 reaches 4 digits, focus moves on
				// to password2, e.g. in mode "1" with password2 still empty. In mode "2" a 4-digit
				// password1 is already complete, so this is skipped.
				if(editText == password1 && password1.getText().length() == 4){
					password2.requestFocus();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	class myFocusListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
		            // Gaining focus forces the soft keyboard open; losing it asks to hide it with
		            // HIDE_NOT_ALWAYS.
		            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		        }else{
		            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
			}
	}

	@Override
	protected String getCloseMsgId() {
		return "IC00_006";
	}

	@Override
	public String getScreenId() {
		return "G0070-01";//ログ用
	}

	@Override
	public void valueChanged(String x, String value) {
		// Enables next on a 12-character value once every visible password field is also complete.
		if(value.length() == 12
				&& (password1.getVisibility() != View.VISIBLE || password1.getText().length() == 4)
				&& (password2.getVisibility() != View.VISIBLE || password2.getText().length() == 4)){
			// Applies the same per-field rules as checkInputTextNum, but takes the new value from
			// the callback argument and requires 12 characters whether or not the keyboard area is
			// visible.
			nextBtn.setEnabled(true);
			nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white));
		}else{
			nextBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_border_line_white_disabled));
			nextBtn.setEnabled(false);
		}
	}
}
