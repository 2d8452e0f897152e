/*
 * Shows a web page whose address comes from the "html" extra, using the page title as the screen
 * title. The WebView is owned by this screen: back presses walk its history first, and it is
 * destroyed with the activity.
 */
package com.evrovex.library.usercenter.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evrovex.library.usercenter.R;

import swipeback.app.SwipeBaseActivity;

/**
 * 网页：显示extra "html"中的地址（用户协议、隐私政策）
 */
public class WebViewActivity extends SwipeBaseActivity {

    private WebView mWebView;
    private TextView mTitleTV;

    @Override
    public int getLayoutId() {
        return R.layout.uc_webview_activity;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setStatusTextColorDark(true);
        mTitleTV = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        mWebView = (WebView) findViewById(R.id.webView);
        // JavaScript is turned on for the loaded pages, so scripted pages render fully.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页打开，标题取网页标题
        mWebView.setWebViewClient(new WebViewClient());
        // onReceivedTitle fires after loads and navigations, so the title bar follows whichever
        // page is current.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitleTV.setText(title);
            }
        });

        // If the extra is missing, nothing is loaded and the page stays blank.
        String url = getIntent().getStringExtra("html");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's own history first, and closes the screen only when
        // there is no page left to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still being torn
        // down.
        mWebView.destroy();
        super.onDestroy();
    }
}
