/*
 * Formats typed text into groups: three characters first, then groups of four, each group
 * separated by a single space. It also keeps the cursor in place across reformatting and offers a
 * tap-to-clear icon. Each edit passes through onTextChanged, which picks a target cursor index and
 * may undo a deleted space. afterTextChanged then rebuilds the spacing with addSpaceByCredit,
 * remembers it in lastString and writes it back if it changed. The clear icon shows only while the
 * field is focused and non-empty, and releasing a touch on it empties the text.
 */
package com.solrolin.plus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrolin.plus.R;

public class SpaceEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private TextChangeListener listener;
    /**
     * Cursor index computed in onTextChanged and applied in afterTextChanged, where it is clamped
     * to the new text length.
     */
    private int selectPosition;
    private Drawable mClearDrawable;
    /**
     * Mirrors the view's focus so typing shows the clear icon only while focused.
     */
    private boolean hasFoucs;
    private OnFocusListener onFocusListener;
    /**
     * Last formatted text; on a deletion it tells whether only a space was removed.
     */
    private String lastString;

    public void setOnFocusListener(OnFocusListener onFocusListener) {
        this.onFocusListener = onFocusListener;
    }

    public SpaceEditText(Context context) {
        super(context);
        initView();
    }

    public SpaceEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SpaceEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Index 2 is the right drawable, so an icon set in the layout is used in place of the
        // default one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.mipmap.icon_clear);
        }
        // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws with the drawable's own bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
        if (s.length() > 0) {
            if (onFocusListener != null) {
                // Reports whether the field holds text, not whether it has focus.
                onFocusListener.onFouce(true);
            }
        } else {
            if (onFocusListener != null) {
                onFocusListener.onFouce(false);
            }
        }
        // A multi-character insert at position 0 while the cursor is at 0 leaves selectPosition as
        // it was.
        if (start == 0 && count > 1 && getSelectionStart() == 0) {
            return;
        }
        String s1 = s.toString().replaceAll(" ", "");
        if (!TextUtils.isEmpty(s1)) {
            if (before > 0 && count == 0) {
                //點刪除鍵時
                selectPosition = start;
                // Equal digit strings mean the backspace removed only a space, so the digit before
                // it is deleted from the old text instead: lastString "123 4" with the space at
                // index 3 removed gives start 3, index 2 goes, and "12 4" is reformatted to "124".
                if (!TextUtils.isEmpty(lastString) && s1.equals(lastString.replaceAll(" ", ""))) {
                    StringBuilder stringBuilder = new StringBuilder(lastString);
                    stringBuilder.deleteCharAt(start - 1);
                    selectPosition = start - 1;
                    setText(stringBuilder.toString());
                }
            } else if ((start + count) == 4) {
                // the cursor moves past the inserted space
                selectPosition = start + count + 1;
            } else if ((start + count) > 4 && (start + count - 4) % 5 == 0) {
                selectPosition = start + count + 1;
            } else {
                selectPosition = start + count;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // setText below re-enters this watcher, but the second pass finds the text already
        // formatted and does not set it again.
        String etContent = getText().toString();
        if (TextUtils.isEmpty(etContent)) {
            if (listener != null) {
                listener.textChange("");
            }
        } else {
            String newContent = addSpaceByCredit(etContent);
            lastString=newContent;
            if (!newContent.equals(etContent)) {
                setText(newContent);
                // Clamped because the computed index can exceed the length, for example after a
                // trailing space is dropped.
                setSelection(selectPosition > newContent.length() ? newContent.length() : selectPosition);
            }
            if (listener != null) {
                listener.textChange(newContent);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clears only when the release lands horizontally inside the right drawable's area,
        // between the total right padding edge and the plain right padding; the event still
        // reaches the superclass.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The right drawable is present only while setClearIconVisible(true) is in effect, so
            // a hidden icon cannot be tapped.
            if (getCompoundDrawables()[2] != null) {
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The left, top and bottom drawables are passed back unchanged so only the right one
        // toggles.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right,
                getCompoundDrawables()[3]);
    }

    /**
     * Strips all spaces, then writes a space after the 3rd character and after every 4th one after
     * that (positions 7, 11, 15…), never after the last: "12345678" gives "123 4567 8", and
     * "1234567" gives "123 4567".
     */
    public String addSpaceByCredit(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        } else {
            String replaceAll = content.replaceAll(" ", "");
            if (TextUtils.isEmpty(replaceAll)) {
                return "";
            } else {
                StringBuilder newString = new StringBuilder();
                for (int i = 1; i <= replaceAll.length(); i++) {
                    if (i == 3 ) {
                        if (i != replaceAll.length()) {
                            newString.append(replaceAll.charAt(i - 1) + " ");
                        } else {
                            newString.append(replaceAll.charAt(i - 1));
                        }
                    } else if (i > 3) {
                        if (((i - 3) % 4 == 0) && i != replaceAll.length()) {
                            newString.append(replaceAll.charAt(i - 1) + " ");
                        } else {
                            newString.append(replaceAll.charAt(i - 1));
                        }
                    } else {
                        newString.append(replaceAll.charAt(i - 1));
                    }
                }
                return newString.toString();
            }
        }
    }

    public interface TextChangeListener {
        void textChange(String str);
    }

    public interface OnFocusListener {
        void onFouce(boolean hasFocus);
    }

}
