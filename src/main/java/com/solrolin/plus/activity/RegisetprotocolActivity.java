/*
 * Shows one of two web pages according to the "type" string extra. "1" loads the registration
 * agreement and sets its title. Any other value, including a missing extra, loads the privacy
 * policy. initView reads the extra and wires the title bar's back button before initData
 * configures the WebView and loads the page.
 */
package com.solrolin.plus.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solrolin.plus.R;
import com.solrolin.plus.base.BaseActivity;

public class RegisetprotocolActivity extends BaseActivity {
    private String type;
    private WebView regisetWv;

    @Override
    public int intiLayout() {
        return R.layout.activity_regisetprotocol;
    }

    @Override
    public void initView() {
        regisetWv = findViewById(R.id.regiset_wv);
        type = getIntent().getStringExtra("type");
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
        //支持javascript
        final WebSettings settings = regisetWv.getSettings();
        // JavaScript, window opening and DOM storage are enabled for the page's scripts, and
        // caching is disabled.
        settings.setJavaScriptEnabled(true);
        // 支持viewport
        settings.setUseWideViewPort(true);
        // 以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        // 启用内置缩放
        settings.setBuiltInZoomControls(true);
        // 支持缩放
        settings.setSupportZoom(true);
        // 不显示缩放控件
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //允许javascript打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用DOM存储API
        settings.setDomStorageEnabled(true);
        //缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //文件访问权限
        settings.setAllowFileAccess(false);
        // Together with setAllowFileAccess(false), these stop file URLs from reading local files
        // or other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Comparing with "1".equals avoids an exception when the extra is absent.
        if ("1".equals(type)) {
            regisetWv.loadUrl("https://m.learning-site.example/appRegister");
            mTitleBar.setTitle("用户注册协议");
        } else {
            regisetWv.loadUrl("https://m.learning-site.example/appSecret");
            mTitleBar.setTitle("隐私政策");
        }
    }

}
