/*
 * Shows, freezes and hides a guidance animation in an image view inside a container, posting every
 * change to the UI thread of the context, which must be an Activity or each method throws
 * ClassCastException. The animation field remembers the last started AnimationDrawable so later
 * calls can stop it. The static mouth-closed drawable is loaded once and cached in
 * defaultDrawable.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.megvii.faceid.meglivepro.sdk.R;

public class HintAnimator {
    private Context context;
    private View imageView;
    private AnimationDrawable animation = null;
    private Drawable defaultDrawable = null;
    private View containerView;

    public HintAnimator(Context context, View imageView, View container) {
        this.context = context;
        this.imageView = imageView;
        this.containerView = container;
    }

    /**
     * 显示引导动画
     *
     * @param drawable   动画
     * @param ableHeight 引导动画展示的高度
     */
    public void showAnimation(final AnimationDrawable drawable, final float ableHeight) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null drawable leaves the views and the running animation untouched.
                if (drawable != null) {
                    if (animation != null) {
                        animation.stop();
                    }
                    // The container is moved to ableHeight before it becomes visible, so it
                    // appears at the new position.
                    containerView.setY(ableHeight);
                    imageView.setBackgroundDrawable(drawable);
                    imageView.setVisibility(View.VISIBLE);
                    containerView.setVisibility(View.VISIBLE);
                    // The drawable is read back from the background so the field refers to what
                    // now plays.
                    animation = (AnimationDrawable) imageView.getBackground();
                    animation.start();
                }
            }
        });
    }

    /**
     * 停止播放
     */
    public void stopAnimation() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the first showAnimation this does nothing, not even hide the views.
                if (animation != null) {
                    animation.stop();
                    imageView.setVisibility(View.GONE);
                    containerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 显示闭嘴提示的静态图片
     */
    public void showCloseMouthHint() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (animation != null) {
                    animation.stop();
                }
                if (defaultDrawable == null) {
                    int mouthClose = ResourceConfig.getInstance(context).getResourceId(context.getResources().getString(R.string.key_mouth_close));
                    defaultDrawable = context.getResources().getDrawable(mouthClose);
                }
                // The still image replaces the background only while the hint is visible, so a
                // hidden hint stays hidden.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setBackgroundDrawable(defaultDrawable);
                }
            }
        });
    }

    /**
     * 隐藏显示的动画view
     */
    public void hideIfVisible() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides without stopping the animation, and works even if none was ever started.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.GONE);
                    containerView.setVisibility(View.GONE);
                }
            }
        });
    }

}
