/*
 * Caps its height after the normal measure pass. mMaxHeight is a public field a caller sets, and a
 * value of 0 or less leaves the ScrollView unchanged.
 */
package com.solrolin.plus.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView whose height is capped at mMaxHeight pixels when that is above 0.
 */
public class MaxHeightScrollView extends ScrollView {
    public int mMaxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height is cut and the width is kept. With mMaxHeight 300 and content measuring
        // 500, the view reports 300 and scrolls the rest.
        if (mMaxHeight > 0 && getMeasuredHeight() > mMaxHeight) {
            setMeasuredDimension(getMeasuredWidth(), mMaxHeight);
        }
    }
}
