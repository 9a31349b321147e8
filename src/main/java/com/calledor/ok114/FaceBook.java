/*
 * Runs Facebook sign-in or sharing inside a WebView, chosen by the publish_type extra. For login
 * or join, the WebView client waits for the configured redirect address and takes the access token
 * from its fragment. requestMe then reads the Graph /me JSON on a worker thread and finishes with
 * RESULT_OK and email, name and resultType extras, or with RESULT_CANCELED and no data if anything
 * throws. Every other type, including a missing one, loads the share page for the msg extra and
 * sets no result.
 */
package com.calledor.ok114;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Class		: FaceBook
 *
 * Content		: 페이스북 로그인 / 가입 (publish_type : login, join) 과 공유 (그 외, msg)
 */
public class FaceBook extends Activity {
    /**
     * Set once in onCreate and read again on the worker thread in requestMe, where it goes back as
     * resultType so the caller can tell login from join.
     */
    private String mPublishType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook);

        mPublishType = getIntent().getStringExtra("publish_type");
        WebView webView = findViewById(R.id.facebook_web_view);
        webView.getSettings().setJavaScriptEnabled(true);

        if ("login".equals(mPublishType) || "join".equals(mPublishType)) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A prefix match catches the redirect whatever fragment follows it, and
                    // returning true keeps the WebView from loading it. Example: the fragment
                    // access_token=abc&expires_in=60 becomes the query
                    // ?access_token=abc&expires_in=60, whose access_token parameter is abc.
                    if (url.startsWith(getString(R.string.facebook_redirect_url))) {
                        // 리다이렉트 주소의 #access_token=... 에서 토큰을 읽는다
                        String token = Uri.parse("?" + Uri.parse(url).getEncodedFragment()).getQueryParameter("access_token");
                        requestMe(token);
                        return true;
                    }
                    return false;
                }
            });
            // The app id is appended with no separator, so the oauth URL resource must end just
            // where the id value goes. The redirect address is encoded so that its own characters
            // stay inside the redirect_uri value.
            webView.loadUrl(getString(R.string.facebook_oauth_url) + getString(R.string.facebook_app_id)
                    + "&redirect_uri=" + Uri.encode(getString(R.string.facebook_redirect_url)));
        } else {
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getString(R.string.facebook_share_url) + Uri.encode(getIntent().getStringExtra("msg")));
        }
    }

    // Graph /me 에서 email, name 을 읽어 돌려준다
    private void requestMe(final String token) {
        // Android refuses network work on the main thread, so the request runs here and only the
        // result hand-off goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(getString(R.string.facebook_graph_me_url) + Uri.encode(token)).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    // optString gives an empty string for a missing field, so a reply without
                    // email still ends in RESULT_OK.
                    JSONObject me = new JSONObject(out.toString("UTF-8"));
                    result = new Intent();
                    result.putExtra("email", me.optString("email"));
                    result.putExtra("name", me.optString("name"));
                    result.putExtra("resultType", mPublishType);
                } catch (Exception e) {
                    Log.e("FaceBook", "requestMe : " + e.toString());
                }
                final Intent data = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(data != null ? RESULT_OK : RESULT_CANCELED, data);
                        finish();
                    }
                });
            }
        }).start();
    }
}
