/*
 * Holds the one-to-one screen's views, looked up once from the root view given to the constructor.
 * The constructor must set mRootView before calling findView, because the lookups read it.
 */
package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotra.R;

public class OneToOneRootHolder extends TKBaseRootHolder {

    public LinearLayout lin_menu;
    public RelativeLayout rlmain;
    public FrameLayout video_container;

    public OneToOneRootHolder(View mRootView) {
        this.mRootView = mRootView;
        findView();
    }

    @Override
    protected void findView() {
        super.findView();
        video_container = mRootView.findViewById(R.id.video_container);
        lin_menu = mRootView.findViewById(R.id.lin_menu);
    }
}
