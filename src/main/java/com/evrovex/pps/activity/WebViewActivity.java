/*
 * Reuses the user-center web page unchanged, adding launch, which puts the URL into the "html"
 * extra that the parent reads.
 */
package com.evrovex.pps.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 网页：显示extra "html"中的地址，页面同用户中心的WebViewActivity
 */
public class WebViewActivity extends com.evrovex.library.usercenter.activity.WebViewActivity {

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("html", url);
        context.startActivity(intent);
    }
}
