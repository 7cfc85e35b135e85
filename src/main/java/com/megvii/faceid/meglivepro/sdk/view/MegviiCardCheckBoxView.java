/*
 * Overlay of a GIF icon, a tip line and two box images, one dark and one bright, whose visibility
 * and alpha the animations drive. The two-argument constructor inflates megvii_idcard_check_box,
 * and onFinishInflate binds the children that every other method uses. Callers supply bitmaps,
 * text and colours, then choose an effect: breathing fades the bright box in and out, and blinking
 * alternates the boxes. resetBox, release or detaching cancels them.
 */
package com.megvii.faceid.meglivepro.sdk.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.megvii.faceid.meglivepro.sdk.R;
import com.megvii.faceid.meglivepro.sdk.util.Logger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MegviiCardCheckBoxView extends RelativeLayout {

    private GifImageView gifIcon;
    private ImageView boxDark;
    private ImageView boxBright;
    private TextView toastView;

    private int    currentState = 0;
    private int    pendingState = -1;

    private ValueAnimator  blinkAnimator;
    private ValueAnimator  breathingAnimator;
    private ValueAnimator  flipAnimator;
    private CardViewCallback   cardViewCallback;

    /**
     * Inflates nothing, and the child fields are bound only after the XML path inflates them, so
     * the setters need the two-argument route.
     */
    public MegviiCardCheckBoxView(Context context) {
        super(context);
    }

    public MegviiCardCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.megvii_idcard_check_box, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gifIcon = this.findViewById(R.id.iv_megvii_idcard_icon);
        toastView = this.findViewById(R.id.tv_megvii_idcard_tips);
        boxDark = this.findViewById(R.id.iv_megvii_idcard_box1);
        // Deferred with post so the logged size comes from a later pass than inflation, when both
        // values are still 0.
        this.post(new Runnable() {
            @Override
            public void run() {
                Logger.logError("MegviiCardCheckBoxView","idcardBoxDark view width=" + boxDark.getWidth() +",height=" + boxDark.getHeight());
            }
        });
        boxBright = this.findViewById(R.id.iv_megvii_idcard_box2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.warn("MegviiCardCheckBoxView","onDetachedFromWindow ....");
        // Cancelling here stops the endlessly repeating breathing animator from updating the boxes
        // of a detached view.
        stopAnimations();
    }

    /**
     * Bitmaps go in as backgrounds, not image content, so they stretch to each view's bounds.
     */
    public void setBoxDarkBitmap(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        boxDark.setBackground(drawable);
    }

    public void setBoxBrightBitmap(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        boxBright.setBackground(drawable);
    }

    public void setToastTextColor(int color) {
        toastView.setTextColor(color);
    }

    public void setToastText(String text) {
        toastView.setText(text);
    }

    public void setIconBitmp(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        gifIcon.setBackground(drawable);
    }

    /**
     * Icon and tip text always share one visibility.
     */
    public void setIconVisibility(int visibility) {
        gifIcon.setVisibility(visibility);
        this.toastView.setVisibility(visibility);
    }

    public void setCardboxVisibility(int visibility) {
        boxBright.setVisibility(visibility);
        boxDark.setVisibility(visibility);
    }
    public void setCardViewCallback(CardViewCallback callback) {
        cardViewCallback = callback;
    }

    public void startBreathingAnimation() {
        Logger.logError("MegviiCardCheckBoxView","startBreathingAnimation....");
        // Built once and reused afterwards. Alpha runs from 1 to 0 in 800 ms and back, so one full
        // pulse takes 1.6 s.
        if (breathingAnimator == null) {
            breathingAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
            breathingAnimator.setDuration(800);
            breathingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            breathingAnimator.setRepeatMode(ValueAnimator.REVERSE);
            breathingAnimator.setInterpolator(new LinearInterpolator());
            breathingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)animation.getAnimatedValue();
                    Logger.warn("breathingAnimation","onAnimationUpdate value = " +value );
                    boxBright.setAlpha(value);
                    // Forced visible on each frame because blinking or resetBox may have left the
                    // bright box GONE.
                    boxBright.setVisibility(VISIBLE);
                }
            });
        }
        breathingAnimator.start();
    }

    public void endBreathingAnimation() {
        if (breathingAnimator != null) {
            Logger.warn("MegviiCardCheckBoxView","endBreathingAnimation...");
            breathingAnimator.cancel();
        }
    }

    public void startBlinkAnimation() {
        if (blinkAnimator == null) {
            // Integer values truncate the linear fraction, so 0 to 4 each hold 200 ms and 5
            // appears only at the end. The boxes show dark, bright, dark, bright, dark, then
            // bright, which stays shown after the run.
            blinkAnimator = ValueAnimator.ofInt(0,5);
            blinkAnimator.setDuration(1000);
            blinkAnimator.setRepeatCount(0);
            blinkAnimator.setInterpolator(new LinearInterpolator());
            blinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int)animation.getAnimatedValue();
                    Logger.warn("blinkAnimation","onAnimationUpdate value = " +value );
                    if (value%2 ==0) {
                        boxDark.setVisibility(VISIBLE);
                        boxBright.setVisibility(GONE);
                    } else {
                        boxDark.setVisibility(GONE);
                        boxBright.setVisibility(VISIBLE);
                    }

                }
            });
        }
        blinkAnimator.start();
    }

    public void endBlinkAnimation() {
        if (blinkAnimator != null) {
            Logger.warn("MegviiCardCheckBoxView","endBlinkAnimation...");
            blinkAnimator.cancel();
        }
    }

    /**
     * Cancelling leaves each box at whatever visibility and alpha the last frame set; use resetBox
     * to restore the default pair.
     */
    public void stopAnimations() {
        endBreathingAnimation();
        endBlinkAnimation();
        endFlipAnimation();
    }

    private void endFlipAnimation() {
        if (flipAnimator != null) {
            Logger.warn("MegviiCardCheckBoxView","endFipAnimation...");
            flipAnimator.cancel();
        }
    }

    /**
     * Loop count 0 makes the GIF repeat without end; the file's own count is read only for the
     * log. On IOException the trace is printed and the icon keeps its old background.
     */
    public void setIconGifResource(int gifId) {
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), gifId);
            int loopCount = gifDrawable.getLoopCount();
            gifDrawable.setLoopCount(0);
            Logger.warn("MegviiCardCheckBoxView", "loopCount == " + loopCount);
            gifIcon.setBackground(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface CardViewCallback {

    }

    public void release() {
        stopAnimations();
    }

    public void playIconGif(int gifId) {
        setIconGifResource(gifId);
    }

    public void startBoxAnimation() {
        startBreathingAnimation();
    }

    public void stopBoxAnimation() {
        endBreathingAnimation();
    }

    /**
     * Alpha is reset because breathing may have stopped part-way; if breathing is still running,
     * its next frame overrides this.
     */
    public void showBrightBox() {
        boxBright.setAlpha(1.0f);
        boxBright.setVisibility(VISIBLE);
    }

    /**
     * Cancel first, since a running blink or breathing frame would otherwise undo the restored
     * state of dark shown and bright hidden.
     */
    public void resetBox() {
        stopAnimations();
        boxDark.setVisibility(VISIBLE);
        boxBright.setVisibility(GONE);
    }
}
