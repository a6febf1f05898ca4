/*
 * Screen that loads the URL from the launching intent's "url" extra into a WebView with JavaScript
 * on, and closes from the back image unless PublicClass judges the tap too fast.
 */
package com.galvafen.android.dressup.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;

/**
 * 商城网页
 */
public class WebviewShopActivity extends Activity {
    private ImageView fanhui;
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_shop);
        fanhui = (ImageView) findViewById(R.id.fanhui);
        webview = (WebView) findViewById(R.id.webview);
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring rapid repeat taps keeps a double tap from finishing more than intended.
                if (!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
