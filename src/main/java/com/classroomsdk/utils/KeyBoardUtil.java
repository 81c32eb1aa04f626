/*
 * Converts density-independent pixels to whole pixels, rounding to the nearest; at density 2.0,
 * 10.3dp gives 21.
 */
package com.classroomsdk.utils;

import android.content.Context;

/**
 * Unit conversion for layout code.
 */
public class KeyBoardUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
