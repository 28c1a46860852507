/*
 * Shows one web page in a WebView under a title bar. onCreate reads the address and title from the
 * "extra.url" and "extra.title" intent extras, configures JavaScript, zoom, caching and encoding,
 * and loads the page. WebPageClient shows the progress bar when a page starts and keeps followed
 * links inside this WebView. WebProgressClient feeds load progress into the bar and hides it at
 * 100. The back button closes the activity.
 */
package com.melberia.wxyydc.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melberia.wxyydc.R;

import app.util.DebugLog;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;

    public ProgressBar progressBar;

    public TextView titleView;

    public WebView webView;

    public WebSettings webSettings;

    public String url;
    public String title;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        this.backButton = findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);
        this.titleView = findViewById(R.id.tv_title);
        this.webView = findViewById(R.id.wb_webview);
        this.progressBar = findViewById(R.id.pb_progress);
        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.setWebChromeClient(new WebProgressClient(this));
        this.webView.setWebViewClient(new WebPageClient(this));
        WebSettings settings = this.webView.getSettings();
        this.webSettings = settings;
        settings.setJavaScriptEnabled(true);
        this.webSettings.setSupportZoom(true);
        this.webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webSettings.setDefaultTextEncodingName("utf-8");
        this.webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webSettings.setNeedInitialFocus(true);
        this.webSettings.setSavePassword(false);
        try {
            // If reading the extra throws, the activity closes before anything is loaded. A
            // missing extra yields null rather than an exception.
            this.url = getIntent().getStringExtra("extra.url");
        } catch (RuntimeException e) {
            finish();
            return;
        }
        DebugLog.hideLoading();
        this.title = getIntent().getStringExtra("extra.title");
        this.titleView.setText(this.title);
        this.webView.loadUrl(this.url);
    }

    public class WebPageClient extends WebViewClient {
        /**
         * The context argument is not stored; the client reaches the activity through its
         * enclosing instance.
         */
        public WebPageClient(Context context) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    public class WebProgressClient extends WebChromeClient {
        public WebProgressClient(Context context) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WebViewActivity.this.progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                WebViewActivity.this.progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
