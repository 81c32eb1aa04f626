package com.zalnotra.tools;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device checks.
 */
public class Tools {

    /**
     * True when the screen layout size is large or extra large.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
