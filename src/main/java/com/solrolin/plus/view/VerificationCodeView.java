/*
 * Builds four equal-width numeric EditText boxes in a horizontal row, each limited to one
 * character by a LengthFilter. Each box has a TextWatcher that moves the focus forward after input
 * and an OnKeyListener that moves it back on delete. Both reach neighbouring boxes through the
 * shared mBoxes array using the index captured in the loop. Every text change rebuilds the code
 * from all four boxes and reports it to the single listener set by setOnCodeFinishListener.
 */
package com.solrolin.plus.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of four one-digit boxes. Typing a digit moves the focus to the next box; delete in an
 * empty box moves it back. The listener hears every change and, once all boxes are filled, the whole code.
 */
public class VerificationCodeView extends LinearLayout {
    private static final int COUNT = 4;
    private final EditText[] mBoxes = new EditText[COUNT];
    private OnCodeFinishListener mListener;

    public VerificationCodeView(Context context) {
        super(context);
        init(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < COUNT; i++) {
            // A final copy of the loop counter, so that the anonymous listeners can each capture
            // their own box's position.
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // Width 0 with weight 1 splits the row's width equally among the four boxes.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only a non-empty box moves the focus forward. The last box, index 3, has no
                    // next box, so the focus stays there. Clearing a box leaves the focus in place
                    // but still reports the change.
                    if (s.length() > 0 && index < COUNT - 1) {
                        mBoxes[index + 1].requestFocus();
                    }
                    onBoxChanged();
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Delete in an empty box clears the one before it and moves there.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && mBoxes[index].getText().length() == 0 && index > 0) {
                        // Emptying the previous box fires that box's TextWatcher. The listener
                        // therefore hears the shorter code before the focus moves, and the empty
                        // text does not push the focus forward again.
                        mBoxes[index - 1].setText("");
                        mBoxes[index - 1].requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            mBoxes[i] = box;
            addView(box, lp);
        }
    }

    private void onBoxChanged() {
        if (mListener == null) {
            return;
        }
        StringBuilder content = new StringBuilder();
        // For example, with boxes holding 1, 2, empty and 4, the content is "124" and full is
        // false, so only onTextChange runs. Both callbacks fire once all four boxes hold a digit.
        boolean full = true;
        for (EditText box : mBoxes) {
            content.append(box.getText().toString());
            if (box.getText().length() == 0) {
                full = false;
            }
        }
        mListener.onTextChange(this, content.toString());
        if (full) {
            mListener.onComplete(this, content.toString());
        }
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        mListener = listener;
    }

    /**
     * Clears every box and puts the focus on the first.
     */
    public void setEmpty() {
        for (EditText box : mBoxes) {
            // Each setText fires that box's watcher, so an attached listener gets one onTextChange
            // call per box.
            box.setText("");
        }
        mBoxes[0].requestFocus();
    }

    public interface OnCodeFinishListener {
        void onTextChange(View view, String content);

        void onComplete(View view, String content);
    }
}
