package com.solrolin.plus.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.solrolin.plus.R;
import com.solrolin.plus.util.SpUtils;
import com.solrolin.plus.view.TitleBar;

/**
 * Base of every screen: sets up SpUtils, sets the layout, binds the title bar (null when the
 * layout has none), then runs initView and initData in that order.
 */
public abstract class BaseActivity extends Activity {
    protected String TAG = getClass().getSimpleName();
    protected TitleBar mTitleBar;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpUtils.init(getApplicationContext());
        setContentView(intiLayout());
        mTitleBar = findViewById(R.id.title_bar);
        initView();
        initData();
    }

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    public void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
