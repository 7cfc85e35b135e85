/*
 * Drives a row of twelve tappable text boxes with an in-app KeyboardView instead of the system
 * keyboard. The constructor adds the boxes to the given layout and builds two keyboard layouts.
 * Tapping a box reaches setCurrentIndex, which highlights that box, picks the numeric layout for
 * positions 2 to 9 and the English one elsewhere, and slides the keyboard in. onKey writes or
 * clears a character or ends input, then moves the focus, and setValue rebuilds the joined text
 * and reports changes to the ValueChangedListener. currentIndex is the shared state, and -1 means
 * no box is focused.
 */
package jp.belnonex.finplex.component.G0070.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.LinearLayout;

import jp.belnonex.finplex.R;

public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener, View.OnClickListener {

    /**
     * Number of boxes created and the length isAllFilled requires, so value reaches it only when
     * each box adds one character after trimming.
     */
    static final int TEXT_LENGTH = 12;

    /**
     * Index of the focused box, or -1 when none is; onKey uses it to decide where a key lands.
     */
    private int currentIndex = -1;

    private Activity activity;

    private KeyboardView mKeyboardView;

    private Keyboard keyboardNum;

    private Keyboard keyboardEng;

    /**
     * 输入框外层LinearLayout
     */
    private LinearLayout inputLl;

    ValueChangedListener valueChangedListener;

    /**
     * Last joined text sent to the listener; it starts empty, so the first change reports an old
     * value of "".
     */
    private String value = "";

    private int childCount = TEXT_LENGTH;

    int tvBgNormal = R.drawable.shape_et_code_bg;
    int tvBgFocus = R.drawable.verification_code_et_bg_focus;

    public KeyboardUtil(Activity activity, KeyboardView keyboardView,
                        LinearLayout inputLl,
                        ValueChangedListener valueChangedListener) {
        this.mKeyboardView = keyboardView;
        this.activity = activity;

        this.valueChangedListener = valueChangedListener;

        createTextViews(inputLl);

        keyboardNum = new Keyboard(activity, R.xml.keyboard_number_2);
        keyboardEng = new Keyboard(activity, R.xml.keyboard_english_2);

        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        // English is the starting layout, matching what setCurrentIndex picks for positions 0, 1,
        // 10 and 11.
        keyboardView.setKeyboard(keyboardEng);
        keyboardView.setOnKeyboardActionListener(this);
    }

    private void createTextViews(LinearLayout inputLayout) {
        this.inputLl = inputLayout;

        TextViewForKeyboard textView;

        for (int i = 0; i < childCount; i++) {
            textView = new TextViewForKeyboard(activity, i);
            textView.setOnClickListener(this);
            inputLayout.addView(textView);
        }
    }

    /**
     * 显示自定义键盘
     */
    private void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // Opens only from GONE or INVISIBLE, so moving focus between boxes while the keyboard is
        // shown does not replay the slide-in.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            open();
        }
    }

    public void hideKeyboard() {
        if (mKeyboardView.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    private void close() {
        int height = mKeyboardView.getHeight();
        // Slides down by its own height over 100 ms; GONE is set only when the animation ends, so
        // the slide stays visible.
        ObjectAnimator oa = ObjectAnimator.ofFloat(mKeyboardView, "translationY", 0, height);
        oa.setDuration(100);
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mKeyboardView.setVisibility(View.GONE);
            }
        });
        oa.start();
    }

    private void open() {
        // Made visible before the animator starts so the slide from its height offset up to 0 is
        // drawn.
        mKeyboardView.setVisibility(View.VISIBLE);
        int height = mKeyboardView.getHeight();
        ObjectAnimator oa = ObjectAnimator.ofFloat(mKeyboardView, "translationY", height, 0);
        oa.setDuration(100);
        oa.start();
    }

    private void setCurrentIndex(int index) {
        //先将处于输入状态的背景恢复
        for (int i = 0; i < inputLl.getChildCount(); i++) {
            getTextView(i).setBackgroundResource(tvBgNormal);
        }

        this.currentIndex = index;

        // A negative index, which onKey sends after the last box or on close, leaves every box
        // unfocused and hides the keyboard. The upper bound is not checked here, so callers keep
        // index within 0..childCount-1.
        if (index < 0) {
            hideKeyboard();
            return;
        }

        inputLl.getChildAt(index).setBackgroundResource(tvBgFocus);

        // Eight positions, 2 through 9, use the numeric layout; for example, index 2 shows numbers
        // and index 10 shows English.
        if (index>=2 && index<=9) {
            mKeyboardView.setKeyboard(keyboardNum);
        } else {
            mKeyboardView.setKeyboard(keyboardEng);
        }

        showKeyboard();
    }

    private TextViewForKeyboard getTextView(int i) {
        return (TextViewForKeyboard) inputLl.getChildAt(i);
    }

    private void setValue() {
        String newValue = "";

        for (int i = 0; i < inputLl.getChildCount(); i++) {
            TextViewForKeyboard textView = getTextView(i);
            // Trimmed texts are joined, so empty boxes are skipped and later characters shift
            // left: boxes "A", "", "3" give "A3".
            newValue += textView.getText().toString().trim();
        }

        String oldValue = value;
        // Unchanged text sends no notification, so the listener only sees real edits.
        if (oldValue.equals(newValue)) {
            return;
        }

        this.value = newValue;

        valueChangedListener.valueChanged(oldValue, value);
    }

    public String getValue() {
        return value;
    }

    public boolean isAllFilled() {
        // Compares the length only; "A3" from the example above has length 2 and is not filled.
        return value.length() == TEXT_LENGTH;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextViewForKeyboard) {
            setCurrentIndex(((TextViewForKeyboard)v).index);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        int index = this.currentIndex;
        // Code 210 is dropped while a box at position 2..9 is focused, and code 220 is dropped
        // elsewhere; both return before setValue.
        if (index>=2 && index<=9) {
            if (primaryCode == 210) {
                return;
            }
        } else {
            if (primaryCode == 220) {
                return;
            }
        }


        // -1 ends input: the focus clears and the keyboard hides, but box contents stay.
        if (primaryCode == -1) {
            setCurrentIndex(-1);
        }
        else if (primaryCode == -3) {

            // -3 clears the focused box and moves the focus back one; at index 0 it clears but the
            // focus stays, and with no focus it does nothing.
            if (index>=0) {
                getTextView(index).setText("");
                if (this.currentIndex>0) {
                    index = this.currentIndex -1;
                    this.currentIndex = index;

                    setCurrentIndex(index);
                }
            }

        }
        else {
            int maxIndex = inputLl.getChildCount()-1;

            index = this.currentIndex;
            if (index >= 0 && index <= maxIndex) {
                // Any other code is cast to a char and written to the focused box; for example, 65
                // writes "A".
                getTextView(index).setText(Character.toString((char) primaryCode));

                // After the last box (index 11) input ends; otherwise the focus moves on, which
                // may switch layouts, as from index 1 to 2.
                if (this.currentIndex == maxIndex) {
                    setCurrentIndex(-1);
                }
                else{
                    index = this.currentIndex +1;
                    this.currentIndex = index;

                    setCurrentIndex(index);
                }
            }

        }

        // Runs after each handled key so the listener receives the rebuilt text.
        setValue();
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }
}
