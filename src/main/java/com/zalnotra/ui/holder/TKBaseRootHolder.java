package com.zalnotra.ui.holder;

import android.view.View;

/**
 * Base of the holders that bind a classroom layout's views.
 */
public class TKBaseRootHolder {

    protected View mRootView;

    protected void findView() {
    }
}
