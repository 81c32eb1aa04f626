/*
 * Gives each home tab the same creation path: onCreateView inflates the subclass's layout into
 * mContentView, binds the title bar from it, then calls initView and initData before returning the
 * view. Because both run inside onCreateView, initView can use mContentView and mTitleBar, and
 * initData can rely on views that initView has bound. The progress dialog is created on the first
 * showProgress and reused after that, and a touch outside it does not dismiss it.
 */
package com.solrolin.plus.base;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrolin.plus.R;
import com.solrolin.plus.view.TitleBar;

/**
 * Base of the home tabs: inflates the layout, binds the title bar, then runs initView and
 * initData in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected View mContentView;
    protected TitleBar mTitleBar;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(setLayoutResourceID(), container, false);
        // mTitleBar stays null when the layout has no view with this id.
        mTitleBar = mContentView.findViewById(R.id.title_bar);
        initView();
        initData();
        return mContentView;
    }

    protected abstract int setLayoutResourceID();

    protected abstract void initView();

    protected abstract void initData();

    public View getContentView() {
        return mContentView;
    }

    public Context getMContext() {
        return getActivity();
    }

    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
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
