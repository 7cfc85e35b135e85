/*
 * Horizontal row of four bullet characters that light up one after another as a waiting indicator.
 * initdots builds the dots with only the first one colored. A Handler reposts mRunnable every 200
 * ms, and each run colors the next dot until all four show, then hides them all and starts again.
 * The timer starts in the constructor, is restarted on attach so only one chain runs, and stops on
 * detach.
 */
package jp.belnonex.finplex.component.G0080;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.utils.DensityUtil;

public class PointWaitBar extends LinearLayout {
    private Context context;
    private TextView [] dotViews;
    private int size = 4;
    /**
     * Next dot to color; it starts at 1 because initdots has already colored dot 0.
     */
    private int dotIndex = 1;

    private int period = 200;

    final String prefix = "読み取り中";

    public PointWaitBar(Context context) {
        this(context, null);
    }

    public PointWaitBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointWaitBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initdots();
        startAnimator();
    }

    private void initdots(){
        dotViews = new TextView[size];
        // Each dot gets its own copy of these LayoutParams, so the 12dp left margin set from the
        // second dot on does not apply to the first dot.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(context, 4), ViewGroup.LayoutParams.MATCH_PARENT);

        for(int i=0; i < size; i++){
            dotViews[i] = new TextView(context);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(10);
            if(i==0) {
                dotViews[i].setTextColor(ContextCompat.getColor(context, R.color.faceTrust_baseTextColor));
            }
            else {
                dotViews[i].setTextColor(Color.TRANSPARENT);

                layoutParams.leftMargin = DensityUtil.dip2px(context, 12);
            }
            dotViews[i].setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
            this.addView(dotViews[i]);
        }
    }

    private void startAnimator(){
        mTimerHandler.postDelayed(mRunnable, period);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first leaves at most one pending post while the constructor's post is still
        // queued.
        mTimerHandler.removeCallbacks(mRunnable);
        startAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        mTimerHandler.removeCallbacks(mRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Field initializers run before the constructor body, so the handler and runnable exist when
     * the constructor calls startAnimator.
     */
    private Handler mTimerHandler = new Handler() {};

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // After a reset, four ticks color dots 0 to 3 and the fifth tick hides them all, so a
            // full cycle takes 1000 ms.
            if (dotIndex < size){
                dotViews[dotIndex].setTextColor(ContextCompat.getColor(context, R.color.faceTrust_baseTextColor));

                dotIndex++;

            } else {
                for (int i=0; i<size; i++) {
                    dotViews[i].setTextColor(Color.TRANSPARENT);
                }

                dotIndex = 0;
            }

            mTimerHandler.postDelayed(this, period);
        }
    };
}
