package com.calledor.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.module.PrefUtils;
import com.calledor.ok114.MainActivity;
import com.calledor.ok114.R;
import com.calledor.widget.CircularProgress;

/**
 * Routes page navigation: the site's own domain stays in this WebView, "intent:" links open an app
 * or its store page, and anything else is offered to outside apps. It also shows a progress dialog
 * per load, closed when the load finishes or after 6 seconds.
 */
public class CustomWebViewClientSchema extends WebViewClient {
    private Context mContext;
    private WebView mWebView;
    private CircularProgress mCircularProgress;
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    {
        // Timeout fallback so a stalled load never leaves the progress dialog up.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(mCircularProgress!=null&&mCircularProgress.isShowing()){
                    mCircularProgress.dismiss();
                }
            }
        };
    }

    private String mUrl;
    private Activity mActivity;

    public CustomWebViewClientSchema(Context context, WebView activityWebView, CircularProgress circularProgress, Activity activity) {
        mContext = context;
        mWebView = activityWebView;
        mActivity = activity;
        mCircularProgress = circularProgress;
    }

    /**
     * Give the host application a chance to take over the control when a new
     * url is about to be loaded in the current WebView. If WebViewClient is not
     * provided, by default WebView will ask Activity Manager to choose the
     * proper handler for the url. If WebViewClient is provided, return true
     * means the host application handles the url, while return false means the
     * current WebView handles the url.
     * This method is not called for requests using the POST "method".
     * @param view The WebView that is initiating the callback and asking if it should load a url.
     * @param url The url to be loaded.
     * @return True if the host application wants to leave the current WebView
     * and handle the url itself, otherwise return false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the URL is lowercased, so the domain resource must be lowercase to match.
        if(url.toLowerCase().startsWith(mContext.getString(R.string.ok114_domain))){
            view.loadUrl(url);
            return true;
        }
        if (url.startsWith(INTENT_PROTOCOL_START))
        {   // 특수 스키마인 경우
            final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
            final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);

            if (customUrlEndIndex < 0)
            {
                // Without the "#Intent;" marker the URL is not parsed, and false lets WebView
                // handle it.
                return false;
            }
            else
            {
                final String scheme = getIntentParameter(url, "scheme");
                final String customUrl = (scheme == null ? "" : scheme + ":") + url.substring(customUrlStartIndex, customUrlEndIndex);

                try
                {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                }
                catch (ActivityNotFoundException e)
                {
                    // Without a package= parameter, all text between "#Intent;" and ";end;" is
                    // taken as the package. For example, "#Intent;com.example.app;end;" gives
                    // "com.example.app".
                    final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                    final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

                    final String packageParameter = getIntentParameter(url, "package");
                    final String packageName = packageParameter != null ? packageParameter : url.substring(packageStartIndex, packageEndIndex < 0 ? url.length() : packageEndIndex);

                    try
                    {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                    }
                    catch (ActivityNotFoundException storeNotFound)
                    {
                        storeNotFound.printStackTrace();
                    }
                }

                // The intent link is always consumed, even when neither the app nor the store
                // opens.
                return true;
            }
        }
        else
        {   // 일반적인 url 스키마인 경우
            final Intent excutableIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE limits matches to activities that accept links from a browser. The
            // application id extra lets a browser reuse one tab for this app.
            excutableIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            excutableIntent.putExtra("com.android.browser.application_id", mContext.getPackageName());
            try
            {
                mContext.startActivity(excutableIntent);
                return true;
            }
            catch (ActivityNotFoundException e)
            {
                e.printStackTrace();
            }
            // No app can handle the URL, so the WebView tries to load it itself.
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Runs on every page start whose URL contains the login path. mContext must be a
        // MainActivity, or the cast throws ClassCastException.
        if(url.contains(mContext.getString(R.string.login_webView_url))){
            ((MainActivity) mContext).initGcm();
        }

        Log.v("HSJ","홍홍 onPageStarted  : " + url);
        mUrl = url;
        // Showing a dialog on a finishing activity can fail, so the dialog and its timeout are
        // skipped then. Overlapping loads post only one timeout.
        if(!mActivity.isFinishing()){

            if(!mCircularProgress.isShowing()){
                mCircularProgress.show();
                mHandler.postDelayed(mRunnable,6000);
            }
        }
    }
    /**
     * The null token removes every pending callback on this handler, not only the timeout.
     */
    public void removeCallbacksAndMessages(){
        if(mHandler!=null&&mRunnable!=null){
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Notify the host application that a page has finished loading. This method is called
     * only for main frame. When onPageFinished() is called, the rendering picture may not
     * be updated yet.
     * @param view The WebView that initiated the callback.
     * @param url The url of the page.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // The timeout is cancelled only while the dialog is still showing. Once the timeout has
        // fired, nothing is left to cancel.
        if(mCircularProgress!=null&&mCircularProgress.isShowing()){
            mCircularProgress.dismiss();
            removeCallbacksAndMessages();
        }

        if(view!=null){
            CookieManager cookieManager = CookieManager.getInstance();
            // Reads the cookies for the WebView's current URL, which can differ from url after
            // redirects. An empty value never overwrites the stored one.
            String CookieValue = cookieManager.getCookie(view.getUrl());
            if(!TextUtils.isEmpty(CookieValue)){
                PrefUtils.putString(mContext,R.string.pref_cookies,CookieValue);
            }
        }

        // mActivity must be a MainActivity here.
        if (url.contains("frameMobileBase.crz")) {
            ((MainActivity) mActivity).checkGps();
        }
        // Writes cookies to storage now rather than on CookieManager's own schedule, so they
        // survive the process being killed right after the load.
        flushCookies();
    }

    // "#Intent;" 뒤 파라미터 목록(scheme=...;package=...;end)에서 name 의 값을 찾는다, 없으면 null
    public static String getIntentParameter(String url, String name) {
        // Callers check for "#Intent;" first; if it were missing, indexOf's -1 would start the
        // search at index 7. The first "name=" segment wins; for example, "scheme" in
        // "#Intent;scheme=myapp;end" gives "myapp".
        for (String parameter : url.substring(url.indexOf(INTENT_PROTOCOL_INTENT) + INTENT_PROTOCOL_INTENT.length()).split(";")) {
            if (parameter.startsWith(name + "=")) {
                return parameter.substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Last URL seen in onPageStarted; null before the first load.
     */
    public String getmUrl(){
        return mUrl;
    }

    private void flushCookies(){
        CookieManager.getInstance().flush();
    }


}
