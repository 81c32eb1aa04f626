/*
 * Builds a title bar entirely in code, without reading any XML attributes. It holds a horizontal
 * group on the left, with an icon followed by a text, and a single-line black title centred over
 * the whole bar. Each constructor runs init, which creates these child views, so the setters can
 * be called right after construction. Each setter forwards to exactly one of those children.
 */
package com.solrolin.plus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar built in code: a left area (an icon and a text) and a centred title.
 */
public class TitleBar extends RelativeLayout {
    private LinearLayout mLeftLayout;
    private ImageView mLeftImage;
    private TextView mLeftText;
    private TextView mTitleText;

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 12dp converted to pixels with the screen density, for example 36 px at density 3.0. It
        // is used as left and right padding so the tap area of the left group reaches past its
        // content.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLeftLayout.setPadding(padding, 0, padding, 0);
        mLeftImage = new ImageView(context);
        mLeftText = new TextView(context);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftLayout.addView(mLeftImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLeftLayout.addView(mLeftText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The left group spans the bar's full height, so a click anywhere in that vertical band
        // reaches the listener from setLeftClickListener.
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftLayout, leftParams);

        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setTextColor(Color.BLACK);
        mTitleText.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centred in the whole bar, not in the space to the right of the left group,
        // so a long title can be drawn over the left group.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(mTitleText, titleParams);
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        mLeftImage.setImageResource(resId);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        mLeftLayout.setOnClickListener(listener);
    }

    /**
     * Takes a colour resource id.
     */
    public void setLeftTextColor(int colorResId) {
        // The argument is resolved with getResources().getColor, so it must be a resource id and
        // not a colour value such as Color.RED.
        mLeftText.setTextColor(getResources().getColor(colorResId));
    }
}
