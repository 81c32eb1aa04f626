package com.zalnotra.tools;

import android.view.View;

/**
 * Moves a view up out of the keyboard's way and back.
 */
public class AnimationUtil {

    private static final long DURATION = 200;

    private static AnimationUtil mInstance;

    public static synchronized AnimationUtil getInstance() {
        if (mInstance == null) {
            mInstance = new AnimationUtil();
        }
        return mInstance;
    }

    /**
     * Translates the view up by height pixels.
     */
    public void rolemoveUpView(View view, int height) {
        view.animate().translationY(-height).setDuration(DURATION).start();
    }

    /**
     * Returns the view to where its layout puts it.
     */
    public void roleBackView(View view) {
        view.animate().translationY(0).setDuration(DURATION).start();
    }
}
