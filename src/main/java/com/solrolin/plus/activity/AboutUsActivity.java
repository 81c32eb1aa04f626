/*
 * Shows a static about-us screen. initView sets a titled bar with white text and a back icon whose
 * tap closes the activity. initData has nothing to load.
 */
package com.solrolin.plus.activity;

import android.view.View;

import com.solrolin.plus.R;
import com.solrolin.plus.base.BaseActivity;

public class AboutUsActivity extends BaseActivity{

    @Override
    public int intiLayout() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void initView() {
        mTitleBar.setTitle("关于我们");
        mTitleBar.setTitleColor(getResources().getColor(R.color.white));
        mTitleBar.setLeftImageResource(R.mipmap.iv_finish);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }


}
