/*
 * Displays the HTML passed in the "content" extra in a WebView, for item and platter details; the
 * back view finishes the activity.
 */
package com.lzx.jipeihao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * 显示传入的HTML内容（商品详情、拼盘详情）
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        // The HTML is decoded as UTF-8; with a null base URL, relative links and image paths in it
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
    }
}
