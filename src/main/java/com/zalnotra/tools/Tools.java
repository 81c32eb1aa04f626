package com.zalnotra.tools;

import android.content.Context;

/**
 * Device checks.
 */
public class Tools {

    /**
     * True on a tablet-sized screen.
     */
    public static boolean isPad(Context context) {
        return com.classroomsdk.utils.Tools.isTablet(context);
    }
}
