package com.classroomsdk.tools;

import android.content.res.Resources;

/**
 * Size of the device screen in pixels.
 */
public class ScreenScale {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
