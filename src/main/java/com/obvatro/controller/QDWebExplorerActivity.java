/*
 * Opens one page in an in-app WebView: EXTRA_TITLE fills the header text, the back arrow closes
 * the screen, and a plain WebViewClient keeps followed links inside the WebView instead of passing
 * them to a browser.
 */
package com.obvatro.controller;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obvatro.R;

/**
 * A web page inside the app: EXTRA_URL is loaded, EXTRA_TITLE heads it.
 */
public class QDWebExplorerActivity extends BaseActivity {

    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_explorer);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
