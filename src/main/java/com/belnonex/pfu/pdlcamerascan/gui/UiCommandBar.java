/*
 * Builds the overlay drawn over a camera preview: a cancel button, an auto/manual shutter toggle,
 * a shutter button, two stacked message labels, a dimmed progress layer and, when configured, four
 * corner marks of a guide frame. Taps are handed to the CameraScanPreviewContext set through
 * setPreviewContext, which must be set before any tap or message call. Preview and layout sizes
 * come in through setters and must all be nonzero before resetGuideFrameSize draws anything.
 * Warning text passes a priority and 1000 ms throttle in setWarnningMessage. Rotation is tracked
 * in mNowOrientation, which moves the shutter and rebuilds the guide frame; label fonts are sized
 * once the frame first gets a size.
 */
package com.belnonex.pfu.pdlcamerascan.gui;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnonex.pfu.pdlcamerascan.CameraScanPreviewContext;
import com.belnonex.pfu.pdlcamerascan.PDLCameraScan;
import com.belnonex.pfu.pdlcamerascan.PDLScanConfig;
import com.belnonex.pfu.pdlcamerascan.R;

public class UiCommandBar extends Fragment
{
    /**
     * getPreviewSize uses this short-to-long side ratio to fit the largest 16:9 frame inside the
     * screen.
     */
    private static final float  FULL_HD_ASPECT_RATIO = 0.5625f;             // 9:16

    // 端末を水平にしてください。
    private static final String MSG_OVER_ANGLE
            = (char)0x7aef + "" + (char)0x672b + "" + (char)0x3092
            + "" + (char)0x6c34 + "" + (char)0x5e73 + "" + (char)0x306b
            + "" + (char)0x3057 + "" + (char)0x3066 + "" + (char)0x304f
            + "" + (char)0x3060 + "" + (char)0x3055 + "" + (char)0x3044
            + "" + (char)0x3002 + "";

    private android.content.Context     mContext;

    private FrameLayout                 mFrameLayout;

    private android.widget.ImageButton  mShutterButton;
    private android.widget.ImageButton  mModeSwitchButton;
    private ImageButton                 mCancelButton;

    private CameraScanPreviewContext    mPreviewContext;

    private android.widget.TextView     mRejectMsgView;
    private android.widget.TextView     mWarnningMsgView;
    private RelativeLayout              mLayoutMsg;

    /**
     * Flipped by switchOnClickListener and cleared by setModeSwitchStatus; onCreateView reads it
     * to restore manual mode on a recreated view.
     */
    private boolean                     mManualShutter = false;

    private RelativeLayout              mProgreassFrame;
    private ProgressBar                 progressBar;

    private RelativeLayout              mLayoutGuide;
    private String                      mGuideMessage = "";

    /**
     * The same LayoutParams object is kept so setShtterLocation can swap its rules on rotation and
     * onConfigurationChanged can re-apply it.
     */
    private RelativeLayout.LayoutParams params_shutter;

    /**
     * Times in milliseconds of the last accepted messages; starting at 0 means the first message
     * always passes the 1000 ms gate.
     */
    private long mLastRejectTime;
    private long mLastWarnTime;
    /**
     * Level of the last warning actually shown; setWarnningMessage compares each new level against
     * it.
     */
    private int  mWarnningMessageLevel = 0;

    final double defaultFrameRate = 0.8;
    private double mGudeFrameRateWidth;

    private double mGudeFrameRateHeight;

    /**
     * Counts setGuideFrameSize calls whose size is at most 1280 on both sides while it is 0 or
     * more. onCreateView sets it to -1 once it reaches 1, and from then on it stays -1.
     */
    private int mIsLittleHDSize   = 0;
    private int paddingW_bar;
    private int paddingH_bar;
    private PDLScanConfig mConfig;

    private int mProgressId;

    private final int WC                      = RelativeLayout.LayoutParams.WRAP_CONTENT;
    private final int DEFAULT_FONT_SIZE       = 20;

    private float     mWarningMsgFontSizeForLandscape = DEFAULT_FONT_SIZE;
    private float     mWarningMsgFontSizeForPortrait  = DEFAULT_FONT_SIZE;

    private int     mWarningMsgPositionLandscape = 0;
    private int     mWarningMsgPositionPortrait  = 0;

    /**
     * Frame size at the last font recalculation; 0 makes the first call with a real size
     * recompute.
     */
    private int       mFrameLayoutWidth             = 0;
    private int       mFrameLayoutHeight            = 0;

    /**
     * 2 is Configuration.ORIENTATION_LANDSCAPE, the assumed value until onCreateView measures the
     * display.
     */
    private int mNowOrientation                     = 2;
    /**
     * Zero means not yet known, which makes resetGuideFrameSize return early. resetGuideFrameSize
     * swaps these pairs in place to match the orientation.
     */
    private int mPreviewWidth                       = 0;
    private int mPreviewHeight                      = 0;
    private int mLayoutWidth                        = 0;
    private int mLayoutHeight                       = 0;

    /**
     * Bound to the Looper of the thread that constructs the fragment. Click handlers post through
     * it, so the work runs after the current click dispatch returns.
     */
    private Handler mHandler                        = new Handler();

    public void setPreviewSize(int w, int h) {
        mPreviewWidth  = w;
        mPreviewHeight = h;
    }

    public void setLayoutSize(int w, int h) {
        mLayoutWidth  = w;
        mLayoutHeight = h;
    }

    public void setPreviewContext(CameraScanPreviewContext context)
    {
        this.mPreviewContext = context;
    }

    /**
     * Calls within 1000 ms of the last accepted one are dropped, not queued. For example, if a
     * message is shown at t=5000, a call at 5800 is ignored and one at 6001 is shown.
     */
    public void setRejectMessage(String msg) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastRejectTime) > 1000L) {
            mLastRejectTime = currentTime;
            setRejectMessageInstantly(msg);
        }
    }

    /**
     * The text is always stored. Visibility is only forced here, to hidden, when warnings are
     * turned off in the config; otherwise it is left as it was.
     */
    public void setRejectMessageInstantly(String msg) {
        mRejectMsgView.setText(msg);
        if( !mConfig.warningParam.visible ){
            mRejectMsgView.setVisibility(View.INVISIBLE);
            mWarnningMsgView.setVisibility(View.INVISIBLE);
        }

    }

    public int getLastWarnningMessageLevel(){
        return mWarnningMessageLevel;
    }

    /**
     * Levels traced through the checks: 0 is shown at once and resets the level. A 2 or 4 while
     * the last level was 2 or 4 and lower is dropped, so 2 then 4 keeps the 2. A 1 or 3 above the
     * last level is dropped, so 3 after 0 is not shown. Any level below the last that is neither 1
     * nor 3 goes to the else branch and shows at once, so 4 then 2 shows the 2 immediately. The
     * rest, such as 2 then 2, obey the 1000 ms throttle.
     */
    public void setWarnningMessage(String msg,int level) {

        this.mPreviewContext.hideNavigationBar();

        long currentTime = System.currentTimeMillis();
        // 0の場合は優先順位判定なしで表示
        // 1,3 または前回以上のレベルの場合は優先順位を判定する
        if(    level != 0
                && (    level == 1
                     || level == 3
                     || level >= mWarnningMessageLevel )) {
            // 前回のメッセージレベルが2,4 かつ 今回が前回より高い2,4の場合は前回の表示を優先
            if(     level > mWarnningMessageLevel
                    && ( level == 2 || level == 4 )
                    && ( mWarnningMessageLevel == 2 || mWarnningMessageLevel == 4 ) ){
                return;
            }
            // 今回が1,3 かつ 前回よりレベルが高い場合は前回の表示を優先
            if(    ( level == 1 || level == 3 )
                && level > mWarnningMessageLevel ) {
                return;
            }
            if ((currentTime - mLastWarnTime) > 1000L) {
                mWarnningMessageLevel = level;
                mLastWarnTime = currentTime;
                setWarnningMessageInstantly(msg);
            }
        } else {
            mWarnningMessageLevel = level;
            mLastWarnTime = currentTime;
            setWarnningMessageInstantly(msg);
        }
    }

    /**
     * Both labels sit in the same spot of mLayoutMsg. When warnings are enabled, the reject label
     * is shown only while the warning text is null or empty, so the two never overlap. The warning
     * label's own visibility is not changed here.
     */
    public void setWarnningMessageInstantly(String msg) {

        this.mPreviewContext.hideNavigationBar();

        mWarnningMsgView.setText(msg);
        if( !mConfig.warningParam.visible ){
            mRejectMsgView.setVisibility(View.INVISIBLE);
            mWarnningMsgView.setVisibility(View.INVISIBLE);
        }else{
            if(     msg == null
                ||  msg.isEmpty() ){
                mRejectMsgView.setVisibility(View.VISIBLE);
            }else{
                mRejectMsgView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Target width is the tenths-of-width config value times maxWidth, minus 20 px. With maxWidth
     * 1080 and setting 8, that is 864 - 20 = 844. The sample text is grown 1 px at a time from
     * size 2 until it measures wider than the target, and the last fitting size is returned. If
     * the text measured 20 px per px of size, 42 fits (840) and 43 fails (860), so 42 comes back.
     * The smallest result is 1, and any exception yields DEFAULT_FONT_SIZE.
     */
    private float autoFontSizeWarnningMessage( int warnningFontSize, int maxWidth ) {
        float div = maxWidth * warnningFontSize / 10.0F - 20.0F;
        int fontSize = 1;
        try {
            TextView v = new TextView(mContext);
            v.setText( MSG_OVER_ANGLE );
            do {
                fontSize++;
                v.setTextSize( TypedValue.COMPLEX_UNIT_PX , fontSize );
            } while(v.getPaint().measureText(MSG_OVER_ANGLE) <= div );
        } catch( Exception e ) {
            return DEFAULT_FONT_SIZE;
        }
        return fontSize - 1 ;
    }

    /**
     * Free height is baseHeight minus the rounded-up line height plus 2. warningMsgTop takes that
     * percentage of it, then 10 is subtracted and negatives clamp to 0. For example, with
     * baseHeight 1080, line height 58 and warningMsgTop 50: 1080 - 60 = 1020, then 510 - 10 = 500
     * px of top padding. Any exception gives 0.
     */
    private int autoWarnningMessagePosition( float fontSize, int baseHeight ) {
        float position = 0;
        try {
            TextView v = new TextView(mContext);
            v.setText( MSG_OVER_ANGLE );
            v.setTextSize( TypedValue.COMPLEX_UNIT_PX , fontSize );
            Paint.FontMetrics fm = v.getPaint().getFontMetrics();
            position = baseHeight - ( (int) Math.ceil(fm.descent - fm.top) + 2 );
            position = position / 100F * mConfig.warningParam.warningMsgTop - 10;
            if /* negative*/ (position < 0)
                position = 0;

        } catch( Exception e ) {
            return 0;
        }
        return (int)position;
    }

    /**
     * Only read in onCreateView, so it must be set before the view is created to appear.
     */
    public void setGuideMessage(String message) {
        mGuideMessage = message;
    }

    /* 画面を作成する */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
        // Every view here is built on the application context, and getActivity must be non-null at
        // this point.
        mContext = getActivity().getApplicationContext();
        mFrameLayout = new FrameLayout(mContext);

        android.app.Activity activity = getActivity();
        android.view.WindowManager wm = (android.view.WindowManager)activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        android.view.Display display  = wm.getDefaultDisplay();
        android.graphics.Point p = new android.graphics.Point();
        // getRealSize reports the full display, including system bar areas, so orientation and the
        // shutter side follow the physical screen shape.
        display.getRealSize(p);

        // mConfig is loaded here, and most later methods read it, so they rely on onCreateView
        // having run.
        mConfig = PDLCameraScan.getInstance().getConfig();

        // 画面サイズから現在の向きを判定する
        if (p.y > p.x) {
            mNowOrientation = Configuration.ORIENTATION_PORTRAIT;

        } else {
            mNowOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        // A vertical column filling the frame: the optional guide message on top, then a tap area
        // that takes the rest.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // タップでナビゲーションバーを隠すための領域
        LinearLayout layoutClickable = new LinearLayout(mContext);
        // Height 0 with weight 1 lets this area take all the height the guide message leaves free.
        layoutClickable.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0 ,1));
        layoutClickable.setOnClickListener(new layoutOnClickListener());

        if (mGuideMessage != null && mGuideMessage.length() > 0) {
            TextView messageView = new TextView(mContext);
            messageView.setTextColor(android.graphics.Color.rgb(255, 255, 255));
            messageView.setText(mGuideMessage);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, 50, 0, 0);
            messageView.setTextSize(DEFAULT_FONT_SIZE);
            messageView.setSingleLine();
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            layout.addView(messageView);
        }
        mCancelButton = new ImageButton(mContext);
        mCancelButton.setImageResource(R.drawable.ic_close_camera);
        mCancelButton.setPadding(0,0,0,0);
        mCancelButton.setBackground(null);
        mCancelButton.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(android.view.View paramView)
            {
                // onBackPressed is run on a later loop turn, after the click dispatch has
                // returned.
                mHandler.post(new Runnable() {
                    public void run() {
                        mPreviewContext.onBackPressed();
                    }
                });
            }
        });
        RelativeLayout layoutCancel = new RelativeLayout(mContext);
        layoutCancel.setHorizontalGravity(Gravity.LEFT);
        layoutCancel.setVerticalGravity(Gravity.TOP);
        layoutCancel.addView(mCancelButton);


        mModeSwitchButton = new ImageButton(mContext);
        mModeSwitchButton.setImageResource(R.drawable.auto_shutter);
        mModeSwitchButton.setPadding(0,0,0,0);
        mModeSwitchButton.setBackground(null);
        mModeSwitchButton.setOnClickListener(new switchOnClickListener());
        // GONE only hides the button; callOnClick below still runs its listener, so manual mode
        // can start even when the toggle is hidden.
        if( mConfig.shutterModeChangeButtonParam.visible ){
            mModeSwitchButton.setVisibility(View.VISIBLE);
        }else{
            mModeSwitchButton.setVisibility(View.GONE);
        }
        // Holds only the shutter button.
        RelativeLayout layoutSwitch = new RelativeLayout(mContext);

        mShutterButton = new ImageButton(mContext);
        mShutterButton.setImageResource(R.drawable.btn_shutter);
        mShutterButton.setBackground(null);
        mShutterButton.setLayoutParams(new RelativeLayout.LayoutParams(WC, WC));

        //シャッターボタンを配置（画面の向きに合わせる）
        params_shutter = (RelativeLayout.LayoutParams)mShutterButton.getLayoutParams();

        if(p.x > p.y) {
            params_shutter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params_shutter.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        }else{
            params_shutter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params_shutter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }

        mShutterButton.setPadding(0, 0, 0, 0);
        mShutterButton.setLayoutParams(params_shutter);
        // The shutter starts hidden and appears only when manual mode is entered.
        mShutterButton.setVisibility(View.GONE);
        mShutterButton.setOnClickListener(new shutterOnClickListener());
        layoutSwitch.addView(mShutterButton);

        mRejectMsgView = new TextView(mContext);
        mRejectMsgView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
        mRejectMsgView.setGravity( Gravity.CENTER );
        // The alpha is a fraction scaled to 0..255, so 0.5 gives 127; red, green and blue are
        // passed through unchanged.
        mRejectMsgView.setTextColor( Color.argb( (int)(mConfig.warningParam.warningMsgColor.alpha * 255) ,
                                                 mConfig.warningParam.warningMsgColor.red,
                                                 mConfig.warningParam.warningMsgColor.green,
                                                 mConfig.warningParam.warningMsgColor.blue ) );
        mRejectMsgView.setVisibility(View.VISIBLE);
        mRejectMsgView.setSingleLine();
        mRejectMsgView.setEllipsize(TextUtils.TruncateAt.END);
        mWarnningMsgView = new TextView(mContext);
        mWarnningMsgView.setTextAlignment( View.TEXT_ALIGNMENT_CENTER );
        mWarnningMsgView.setGravity( Gravity.CENTER );
        mWarnningMsgView.setTextColor( Color.argb( (int)(mConfig.warningParam.warningMsgColor.alpha * 255) ,
                                                   mConfig.warningParam.warningMsgColor.red,
                                                   mConfig.warningParam.warningMsgColor.green,
                                                   mConfig.warningParam.warningMsgColor.blue ) );
        mWarnningMsgView.setVisibility(View.VISIBLE);
        mWarnningMsgView.setSingleLine();
        mWarnningMsgView.setEllipsize(TextUtils.TruncateAt.END);
        // No layout rules are added, so both labels overlap at the same place; visibility alone
        // decides which one is seen.
        mLayoutMsg = new RelativeLayout( mContext );
        mLayoutMsg.setHorizontalGravity(Gravity.CENTER);
        mLayoutMsg.addView( mRejectMsgView );
        mLayoutMsg.addView( mWarnningMsgView );

        RelativeLayout layoutMode = new RelativeLayout(mContext);
        layoutMode.setHorizontalGravity(Gravity.RIGHT);
        layoutMode.setVerticalGravity(Gravity.TOP);

        layoutMode.addView(mModeSwitchButton);


        // A recreated view restores an active manual mode on the new buttons instead of toggling
        // it back to auto, because the click listener flips mManualShutter.
        if( !mManualShutter ){
            // callOnClick runs switchOnClickListener, which switches to manual mode because
            // mManualShutter is false.
            if( mConfig.previewParam.isLaunchForManualMode ){ mModeSwitchButton.callOnClick();}
        } else {
            mManualShutter = false;
            mModeSwitchButton.callOnClick();
        }

        // 出来たものを階層に追加.
        layout.addView(layoutClickable);
        // Later children draw on top. The progress layer added after these covers the buttons, and
        // the guide frame, added in resetGuideFrameSize, ends up topmost.
        mFrameLayout.addView(layout);
        mFrameLayout.addView(mLayoutMsg);
        mFrameLayout.addView(layoutSwitch);
        mFrameLayout.addView(layoutCancel);
        mFrameLayout.addView(layoutMode);

        // Progress
        mProgreassFrame = new RelativeLayout( mContext );
        // A half-transparent black layer that stays hidden until displayProgreassBar(true).
        mProgreassFrame.setBackgroundColor( Color.BLACK );
        mProgreassFrame.setAlpha( (float)0.5 );
        mProgreassFrame.setVisibility(RelativeLayout.INVISIBLE );
        progressBar = new ProgressBar( mContext );
        mProgreassFrame.addView( progressBar );
        mFrameLayout.addView( mProgreassFrame );

        // ガイド枠表示
        if( mConfig.guideParam.visible ){
            mLayoutGuide = new RelativeLayout( mContext );
            double guideSizeRate = mConfig.guideParam.guideSizeRate;
            // After at least one small (≤1280) frame size has been reported, the rate is forced to
            // 1.0 once and written back to the shared config; -1 stops this from repeating.
            if( mIsLittleHDSize >= 1 ) {
                mIsLittleHDSize = -1;
                guideSizeRate   = 1.0f;
                mConfig.guideParam.guideSizeRate = guideSizeRate;
                PDLCameraScan.getInstance().setConfig( mConfig );
            }
            // Does nothing until setPreviewSize and setLayoutSize have supplied nonzero sizes.
            resetGuideFrameSize(mNowOrientation);
        }

        // View観察 .
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener()
        {
            /* kick off (firstUpdate) */
            @Override
            public void onGlobalLayout()
            {
                // サイズが確定したら一度だけメッセージサイズを更新する
                if(    mFrameLayout.getWidth() != 0
                        || mFrameLayout.getHeight() != 0 ) {
                    // The listener removes itself after the first sized layout, so later size
                    // changes need an explicit call to resetWarningAndRejectMessageSize.
                    resetWarningAndRejectMessageSize();

                    mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener( this );
                }

            }
        });

        return(mFrameLayout);
    }

    /**
     * Manual mode is judged by the shutter button's visibility, not by mManualShutter.
     */
    public boolean isManualShutter(){
        return (mShutterButton.getVisibility() == View.VISIBLE ) ? true
                : false;
    }

    /**
     * Presses the shutter from code (timer mode), as a tap on the shutter button does.
     */
    public void RequestShutter() {
        // callOnClick invokes the listener directly, so this fires even while the button is hidden
        // or disabled, and the isCancel check still applies.
        mShutterButton.callOnClick();
    }

    /**
     * The bar is centred with padding. w is the short side of the frame and h is the long side.
     * For a 1920x1080 frame and a 48x48 bar, paddingW_bar is 936 and paddingH_bar is 516. In
     * landscape the larger value goes left and right; in portrait it goes top and bottom.
     */
    public void displayProgreassBar( boolean onOff ) {
        if( onOff ) {
            if( mFrameLayout != null ) {
                int w = mFrameLayout.getHeight() <  mFrameLayout.getWidth() ?  mFrameLayout.getHeight() : mFrameLayout.getWidth();
                int h = mFrameLayout.getHeight() >  mFrameLayout.getWidth() ? mFrameLayout.getHeight() : mFrameLayout.getWidth();
                paddingW_bar = ( h - progressBar.getMinimumWidth() ) / 2;
                paddingH_bar = ( w - progressBar.getMinimumHeight() ) / 2;

                if( mNowOrientation == Configuration.ORIENTATION_LANDSCAPE ) {
                    progressBar.setPadding( paddingW_bar, paddingH_bar, paddingW_bar, paddingH_bar );
                } else {
                    progressBar.setPadding( paddingH_bar, paddingW_bar, paddingH_bar, paddingW_bar );
                }
            }
            // While shown, both labels are hidden and all three buttons are disabled.
            mProgreassFrame.setVisibility(RelativeLayout.VISIBLE);
            mWarnningMsgView.setVisibility( View.INVISIBLE );
            mRejectMsgView.setVisibility(View.INVISIBLE );
            mCancelButton.setEnabled(false);
            mModeSwitchButton.setEnabled(false);
            mShutterButton.setEnabled(false);
        } else {
            // On hide, the warning label returns only if warnings are enabled, and the reject
            // label returns only when there is no warning text. All buttons are re-enabled,
            // including a shutter that is GONE in auto mode.
            mProgreassFrame.setVisibility(RelativeLayout.INVISIBLE);
            if( mConfig.warningParam.visible ){
                mWarnningMsgView.setVisibility( View.VISIBLE );
                mRejectMsgView.setVisibility( TextUtils.isEmpty( mWarnningMsgView.getText() ) ? View.VISIBLE : View.INVISIBLE );
            }
            mCancelButton.setEnabled(true);
            mModeSwitchButton.setEnabled(true);
            mShutterButton.setEnabled(true);
        }
    }

    /**
     * The icon follows onOff, but the shutter is always hidden and mManualShutter cleared, so the
     * next toggle tap enters manual mode.
     */
    public void setModeSwitchStatus(boolean onOff, boolean bEnable) {
        if (onOff) {
            mModeSwitchButton.setImageResource(R.drawable.no_auto_shutter);
        } else {
            mModeSwitchButton.setImageResource(R.drawable.auto_shutter);
        }

        mModeSwitchButton.setEnabled(bEnable);
        mShutterButton.setEnabled(false);
        mShutterButton.setVisibility(View.GONE);
        mManualShutter = false;
    }

    /**
     * Stores the ratio of the second size to the first. A zero width or height yields Infinity or
     * NaN here rather than an exception.
     */
    public void setGuideFrameSize( int width, int height, int width2, int height2 ) {
        if(    width  <= 1280
                && height <= 1280 ){
            if( mIsLittleHDSize >= 0 ){
                mIsLittleHDSize += 1;
            }else{
                mIsLittleHDSize = -1;
            }
        }
        mGudeFrameRateWidth  = (double)width2 / width;
        mGudeFrameRateHeight = (double)height2 / height;
    }

    /**
     * Output holder filled by getPreviewSize.
     */
    private class PrvSize
    {
        public int prvWidth;
        public int prvHeigth;
    }

    /**
     * Finds the largest 16:9 rectangle inside the screen. For a 2340x1080 screen, 2340 × 0.5625 =
     * 1316.25 > 1080, so the height is 1080 and the width is 2340 / 1.21875 = 1920. For 1280x800,
     * 720 ≤ 800, so the result is 1280x720. In portrait the two values are swapped.
     */
    public void getPreviewSize( PrvSize size ){
        android.app.Activity activity = getActivity();

        android.view.WindowManager wm = (android.view.WindowManager)activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        android.graphics.Point p = new android.graphics.Point();
        display.getRealSize(p);
        android.graphics.Point pAdjust = null;
        // Normalised so x is always the long side.
        if( p.x > p.y ) {
            pAdjust = new android.graphics.Point( p.x,p.y );
        } else {
            pAdjust = new android.graphics.Point( p.y,p.x );
        }
        float wFrameHorizontal;
        float hFrameVertical;
        if( ( pAdjust.x * FULL_HD_ASPECT_RATIO ) > pAdjust.y ){
            hFrameVertical = pAdjust.y;
            float heightRateFullHD = pAdjust.x * FULL_HD_ASPECT_RATIO / pAdjust.y;
            wFrameHorizontal = pAdjust.x / heightRateFullHD;
        } else {
            wFrameHorizontal = pAdjust.x;
            float widthRateFullHD = pAdjust.y / FULL_HD_ASPECT_RATIO / pAdjust.x;
            hFrameVertical = pAdjust.y / widthRateFullHD;
        }
        if (p.x > p.y) {
            size.prvWidth  = (int)wFrameHorizontal;
            size.prvHeigth = (int)hFrameVertical;
        } else {
            size.prvWidth  = (int)hFrameVertical;
            size.prvHeigth = (int)wFrameHorizontal;
        }
    }

    /**
     * シャッターのイベント処理
     */
    private class shutterOnClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(android.view.View paramView)
        {
            // Does nothing while the preview context reports a cancel. Otherwise the buttons stay
            // disabled after takePicture until displayProgreassBar(false) re-enables them.
            if( mPreviewContext.isCancel() ){return;}

            mCancelButton.setEnabled(false);
            mModeSwitchButton.setEnabled(false);
            mShutterButton.setEnabled(false);
            // 撮影
            mPreviewContext.takePicture();
        }
    }

    /**
     * 自動シャッター/手動シャッター切り替えイベント処理
     */
    private class switchOnCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked) {
                mShutterButton.setEnabled(true);
                mShutterButton.setVisibility(View.VISIBLE);
                mWarnningMsgView.setText( "" );
                mRejectMsgView.setText( "" );
            } else {
                mShutterButton.setEnabled(false);
                mShutterButton.setVisibility(View.GONE);
            }
            mManualShutter = isChecked;
        }
    }

    private class switchOnClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Entering manual mode shows the shutter and clears both labels; leaving it hides the
            // shutter. The icon follows the mode.
            if (!mManualShutter) {
                mShutterButton.setEnabled(true);
                mShutterButton.setVisibility(View.VISIBLE);


                mWarnningMsgView.setText( "" );
                mRejectMsgView.setText( "" );
                mManualShutter = true;
                mModeSwitchButton.setImageResource(R.drawable.no_auto_shutter);

            } else {
                mShutterButton.setEnabled(false);
                mShutterButton.setVisibility(View.GONE);
                mManualShutter = false;
                mModeSwitchButton.setImageResource(R.drawable.auto_shutter);
            }
        }
    }

    /**
     * レイアウトタップのイベント処理
     */
    private class layoutOnClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(android.view.View paramView)
        {
            // タップ時にナビゲーションバーを隠す
            mHandler.post(new Runnable() {
                public void run() {
                    mPreviewContext.hideNavigationBar();
                }
            });
        }
    }

    /**
     * The opposite pair of rules is removed first so the rules for both orientations never apply
     * together. Orientation values other than portrait or landscape leave the rules as they are.
     */
    private void setShtterLocation(int orientation){

        if(orientation == Configuration.ORIENTATION_PORTRAIT){
            params_shutter.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params_shutter.removeRule(RelativeLayout.CENTER_VERTICAL);
            params_shutter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params_shutter.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            params_shutter.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params_shutter.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params_shutter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params_shutter.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        }
    }

    /**
     * Runs when the hosting activity gets a configuration change without being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //画面が回転する度に値を取得して保持しておく
        mNowOrientation = newConfig.orientation;
        if( mConfig.guideParam.visible ) {
            resetGuideFrameSize( mNowOrientation );
        }
        //シャッター位置を変更
        setShtterLocation(mNowOrientation);
        // Setting the params again makes the changed rules take effect on the next layout.
        mShutterButton.setLayoutParams(params_shutter);
    }

    /**
     * The stored layout and preview sizes are swapped in place to match the orientation, so later
     * calls see the swapped values.
     */
    public void resetGuideFrameSize( int orientation ) {
        if(mPreviewWidth == 0 || mPreviewHeight == 0 || mLayoutWidth == 0 || mLayoutHeight == 0) {
            return;
        }

        double paramDocWidth = mConfig.guideParam.docWidth;
        double paramDocHeight = mConfig.guideParam.docHeight;
        // 画面の向きに合わせてドキュメント・レイアウト・プレビューの縦横を強制的に入れ替える
        if( orientation == Configuration.ORIENTATION_PORTRAIT ) {
            if( paramDocWidth > paramDocHeight ) {
                double temp = paramDocWidth;
                paramDocWidth  = paramDocHeight;
                paramDocHeight = temp;
            }
            if( mLayoutWidth > mLayoutHeight ) {
                setLayoutSize( mLayoutHeight, mLayoutWidth );
            }
            if( mPreviewWidth > mPreviewHeight ) {
                setPreviewSize( mPreviewHeight, mPreviewWidth );
            }
        } else {
            if( paramDocWidth < paramDocHeight ) {
                double temp = paramDocWidth;
                paramDocWidth  = paramDocHeight;
                paramDocHeight = temp;
            }
            if( mLayoutWidth < mLayoutHeight ) {
                setLayoutSize( mLayoutHeight, mLayoutWidth );
            }
            if( mPreviewWidth < mPreviewHeight ) {
                setPreviewSize( mPreviewHeight, mPreviewWidth );
            }
        }

        // The previous guide frame is dropped so repeated calls don't stack frames.
        mFrameLayout.removeView( mLayoutGuide );
        mLayoutGuide = new RelativeLayout( mContext );
        int width;
        int height;
        int previewWidth  = mPreviewWidth;
        int previewHeight = mPreviewHeight;
        // The side with the larger document-to-preview ratio limits the fit. For example, take a
        // portrait 1080x1920 preview and layout, a 210x297 document and a threshold of 0.8. Since
        // 0.194 > 0.155, width is 864 and height is 1221. That gives paddingLeft = 108 - 20 = 88
        // and paddingTop = 349 - 20 = 329.
        if( ((double)paramDocWidth / previewWidth) < ((double)paramDocHeight / previewHeight)) {
            height = (int)(previewHeight * mConfig.cameraParam.detectedDocSizeThreshold);
            // 高さにドキュメントの縦横比率を掛けて幅を導く
            width    = (int)(height * ((double)paramDocWidth/paramDocHeight));

        } else {
            width    = (int)(previewWidth *mConfig.cameraParam.detectedDocSizeThreshold);
            // 幅にドキュメントの縦横比率を掛けて高さを導く
            height   = (int)(width * ((double)paramDocHeight/paramDocWidth));
        }
        int paddingLeft = ( mLayoutWidth - width ) / 2 - 20;
        int paddingTop  = ( mLayoutHeight - height) / 2 - 20;
        final double G_OFFSET = 0.1;
        // From here width and height are reused as the square corner mark size, 10% of the
        // preview's short side (108 in the example). The document size survives only in the
        // paddings.
        width = mPreviewWidth > mPreviewHeight ? mPreviewHeight : mPreviewWidth;
        width = (int)(width * G_OFFSET);
        height = width;
        int offsetW = width / 2;
        // Marks are pulled outward by half their size, scaled by the preview aspect vertically. In
        // the example, offsetW is 54 and offsetH is 1920 × 54 / 1080 = 96, giving padding 34, 233,
        // 34, 233.
        int offsetH = mPreviewHeight * (offsetW) / mPreviewWidth;
        mLayoutGuide.setPadding( paddingLeft - offsetW,
                paddingTop  - offsetH,
                paddingLeft - offsetW,
                paddingTop  - offsetH );


        // One drawable, rotated 90, 180, 270 and 0 degrees, marks the top-left, top-right,
        // bottom-right and bottom-left corners in that order.
        ImageView[] iv = new ImageView[4];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = new ImageView(mContext);
            iv[i].setImageResource(R.drawable.guide);
            // 128 of 255 makes each mark about half opaque.
            iv[i].setImageAlpha(128);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            switch (i) {
                case 0:
                    iv[0].setRotation(90);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                    break;
                case 1:
                    iv[1].setRotation(180);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                    break;
                case 2:
                    iv[2].setRotation(270);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    break;
                case 3:
                    iv[3].setRotation(0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    break;
            }
            mLayoutGuide.addView(iv[i], params);
        }
        mFrameLayout.addView( mLayoutGuide );
    }

    /**
     * Recomputes only when the frame size differs from the last run. The landscape font is sized
     * against the long side and the portrait font against the short side; each position uses the
     * other side as its base height. The pair matching the frame's current shape is applied, and a
     * square frame uses the landscape values.
     */
    public void resetWarningAndRejectMessageSize() {
        if( mFrameLayout != null
                && (   mFrameLayoutWidth != mFrameLayout.getWidth()
                || mFrameLayoutHeight != mFrameLayout.getHeight() )) {
            int w = mFrameLayout.getHeight() <  mFrameLayout.getWidth()
                    ? mFrameLayout.getHeight() : mFrameLayout.getWidth();
            int h = mFrameLayout.getHeight() >  mFrameLayout.getWidth()
                    ? mFrameLayout.getHeight() : mFrameLayout.getWidth();
            mWarningMsgFontSizeForLandscape = autoFontSizeWarnningMessage( mConfig.warningParam.warningMsgFontSizeForLandscape, h );
            mWarningMsgFontSizeForPortrait  = autoFontSizeWarnningMessage( mConfig.warningParam.warningMsgFontSizeForPortrait, w );

            mWarningMsgPositionLandscape = autoWarnningMessagePosition( mWarningMsgFontSizeForLandscape, w );
            mWarningMsgPositionPortrait  = autoWarnningMessagePosition( mWarningMsgFontSizeForPortrait, h );

            if( mFrameLayout.getWidth() <  mFrameLayout.getHeight() ) {
                mRejectMsgView.setTextSize( TypedValue.COMPLEX_UNIT_PX, mWarningMsgFontSizeForPortrait );
                mWarnningMsgView.setTextSize( TypedValue.COMPLEX_UNIT_PX, mWarningMsgFontSizeForPortrait );

                mRejectMsgView.setPadding( 10, mWarningMsgPositionPortrait, 10, 10 );
                mWarnningMsgView.setPadding( 10, mWarningMsgPositionPortrait, 10, 10 );
            } else {
                mRejectMsgView.setTextSize( TypedValue.COMPLEX_UNIT_PX, mWarningMsgFontSizeForLandscape );
                mWarnningMsgView.setTextSize( TypedValue.COMPLEX_UNIT_PX, mWarningMsgFontSizeForLandscape );

                mRejectMsgView.setPadding( 10, mWarningMsgPositionLandscape, 10, 10 );
                mWarnningMsgView.setPadding( 10, mWarningMsgPositionLandscape, 10, 10 );
            }

            // Recorded so an unchanged size skips the measuring loops on the next call.
            mFrameLayoutWidth = mFrameLayout.getWidth();
            mFrameLayoutHeight = mFrameLayout.getHeight();
        }

    }

}
