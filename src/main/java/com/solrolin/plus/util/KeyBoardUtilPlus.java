/*
 * Hides the soft keyboard through the window token of the activity's decor view, so it does not
 * matter which view holds focus. With flags 0 the hide is not limited to an implicitly shown
 * keyboard.
 */
package com.solrolin.plus.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of an activity.
 */
public class KeyBoardUtilPlus {

    public static void hideInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
