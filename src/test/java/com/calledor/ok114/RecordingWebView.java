/*
 * A Robolectric shadow that tests read through urls(WebView), which extracts the shadow and casts
 * it, so it works only while this class is the registered WebView shadow.
 */
package com.calledor.ok114;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Keeps every url a WebView was asked to load or post, in order, as the page would receive them. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    final List<String> urls = new ArrayList<>();
    /**
     * Boxed and static, so null means the flag was never set; nothing here resets it between
     * tests.
     */
    static Boolean debugging;

    static List<String> urls(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).urls;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // The body is decoded as UTF-8, giving one entry of the form "POST url body".
        urls.add("POST " + url + " " + new String(postData, StandardCharsets.UTF_8));
    }
}
