/*
 * Loads the Twitter authentication URL passed as "URL" and watches navigation for the app's
 * callback URL. On a match it takes the verifier query parameter, puts it into the launching
 * intent and returns that intent with result code 2, which TwitterActivity checks.
 */
package com.calledor.ok114;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TwitterWebActivity extends Activity {
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter_web);

        mIntent = getIntent();
        final String url = (String) mIntent.getExtras().get("URL");

        WebView webView = findViewById(R.id.twitter_web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a substring match; returning false lets the WebView load every other URL
                // normally.
                if (url.contains(getString(R.string.twitter_callback_url))) {
                    final Uri uri = Uri.parse(url);
                    String oauth_verifier = uri.getQueryParameter(getString(R.string.twitter_oauth_verifier));

                    // The incoming intent is reused as the result data.
                    mIntent.putExtra(getString(R.string.pref_oauth_verifier), oauth_verifier);
                    setResult(2, mIntent);
                    finish();
                    return true;
                } else
                    return false;
            }
        });

        webView.loadUrl(url);
    }
}
