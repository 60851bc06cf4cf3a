/*
 * A screen that puts the "title" extra in its title view and loads the "url" extra in a WebView;
 * the back view finishes it.
 */
package com.calbevik.common.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calbevik.common.R;
import com.calbevik.common.base.BaseActivity;

/**
 * Shows the "url" extra in a WebView under the "title" extra.
 */
public class WebActivity extends BaseActivity {
    @Override
    protected int setLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void setView() {
        setBack(() -> finish());
    }

    @Override
    protected void setData() {
        TextView tvTitle = fvbi(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));
        WebView webView = fvbi(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setClick() {
    }

    @Override
    protected String getPlacementId() {
        return "热启动开屏1";
    }

    @Override
    protected String getScenarioId() {
        return "热启动开屏1";
    }

    /**
     * Returning false keeps BaseActivity.onStart from ever showing the hot-start splash over this
     * screen.
     */
    @Override
    protected boolean isShowAd() {
        return false;
    }
}
