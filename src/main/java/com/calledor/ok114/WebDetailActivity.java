/*
 * Opens a page under ok114_domain by POSTing the intent's "param" string to its "requestUrl" path
 * in a WebView. onCreate runs layout setup, then WebView configuration, then the POST. That order
 * matters, because the clients and the JavaScript bridge must be attached before the page starts
 * loading.
 */
package com.calledor.ok114;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.calledor.web.CustomWebChromeClientSchema;
import com.calledor.web.JSMain;
import com.calledor.web.DetailWebViewClientSchema;
import com.calledor.widget.CircularProgress;

import java.io.UnsupportedEncodingException;

public class WebDetailActivity extends AppCompatActivity {
    private WebView detail_webView;
    private DetailWebViewClientSchema customWebViewClientSchema;
    private JSMain javaScriptInterface;
    private CircularProgress mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initWebView();
        webViewPostData();
    }

    private void init() {
        setContentView(R.layout.activity_detail);
        detail_webView = findViewById(R.id.detail_webView);
        mProgress = new CircularProgress(this);

    }

    private void initWebView() {
        // The client receives the WebView, the progress indicator and this activity, so it can
        // drive loading feedback and act on the screen.
        customWebViewClientSchema = new DetailWebViewClientSchema(this, detail_webView, mProgress, this);
        detail_webView.setWebViewClient(customWebViewClientSchema);
        detail_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // JavaScript, DOM storage and script-opened windows are enabled for the loaded pages;
        // multiple windows are handled through the chrome client set below.
        detail_webView.getSettings().setJavaScriptEnabled(true);
        detail_webView.getSettings().setDomStorageEnabled(true);
        detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        detail_webView.getSettings().setSupportMultipleWindows(true);

        detail_webView.setWebChromeClient( new CustomWebChromeClientSchema(this) );
        detail_webView.setHorizontalScrollBarEnabled(false);
        detail_webView.setVerticalScrollBarEnabled(true);

        javaScriptInterface = new JSMain(this, detail_webView);
        // Exposes JSMain to page scripts under the global name "Android".
        detail_webView.addJavascriptInterface(javaScriptInterface, "Android");
    }

    private void webViewPostData() {
        Intent intent = getIntent();
        String requestUrl = intent.getStringExtra("requestUrl"); //webview 호출할 url
        String param = intent.getStringExtra("param"); //파라미터

        try {
            // WebView.postUrl sends the bytes as a form-encoded body, so param must already be in
            // key=value&key=value form; its UTF-8 encoding becomes the body unchanged.
            detail_webView.postUrl(getString(R.string.ok114_domain) + requestUrl, param.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on Android, so this branch only logs.
            e.printStackTrace();
        }
    }
}
