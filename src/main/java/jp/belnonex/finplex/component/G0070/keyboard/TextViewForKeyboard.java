/*
 * One input box for KeyboardUtil that records its position in index and is sized so twelve boxes
 * fit across the screen. init takes a unit width of the screen width less 55 dp, divided by 12.
 * Each box gets 23/27 of that unit as its width and 2/27 on each side as margin.
 */
package jp.belnonex.finplex.component.G0070.keyboard;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import jp.belnonex.finplex.R;
import jp.belnonex.finplex.utils.DensityUtil;

public class TextViewForKeyboard extends AppCompatTextView {

    Context context;

    /**
     * Read by KeyboardUtil.onClick to focus this box.
     */
    int index;

    public TextViewForKeyboard(Context context, int index) {
        super(context);

        this.context = context;

        this.index = index;

        init();
    }

    private void init() {
        int unitWidth = getUnitWidth();

        // 23 + 2 + 2 = 27, so each box with its margins fills one unit. At 1080 px and density 3:
        // (1080 - 165) / 12 = 76, width 64, margins 5, with integer division losing a few pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(unitWidth*23/27, ViewGroup.LayoutParams.MATCH_PARENT);

        lp.rightMargin = lp.leftMargin = unitWidth*2/27;

        setLayoutParams(lp);

        setGravity(Gravity.CENTER);
        setTextColor(context.getResources().getColor(R.color.faceTrust_bodyTextColor, context.getTheme()));
        setBackgroundResource(R.drawable.shape_et_code_bg);
        setTextSize(DensityUtil.dip2px(context, 6));
    }

    private int getUnitWidth() {
        return (getScreenWidthPx() - dpToPx(55))/12;
    }
    private int getScreenWidthPx() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }
}
