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
import com.calledor.ok114.R;
import com.calledor.widget.CircularProgress;

/**
 * Same routing and progress handling as CustomWebViewClientSchema, for the detail screen. It also
 * runs the page's map script after the company detail loads. Its constants are separate copies.
 */
public class DetailWebViewClientSchema extends WebViewClient {
    private Context mContext;
    private WebView mWebView;
    private CircularProgress mDetailCircularProgress;
    public static final String INTENT_PROTOCOL_START = "intent:";
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

    private Handler mHandler = new Handler();
    private Runnable mRunnable;
    {
        // Closes the progress dialog if the load has not finished 6 seconds after it started.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(mDetailCircularProgress!=null&&mDetailCircularProgress.isShowing()){
                    mDetailCircularProgress.dismiss();
                }
            }
        };
    }

    private String mUrl;
    private Activity mActivity;

    public DetailWebViewClientSchema(Context context, WebView activityWebView, CircularProgress circularProgress, Activity activity) {
        mContext = context;
        mWebView = activityWebView;
        mActivity = activity;
        mDetailCircularProgress = circularProgress;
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
                // Without "#Intent;" the URL is left to WebView.
                return false;
            }
            else
            {
                final String scheme = CustomWebViewClientSchema.getIntentParameter(url, "scheme");
                final String customUrl = (scheme == null ? "" : scheme + ":") + url.substring(customUrlStartIndex, customUrlEndIndex);

                try
                {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                }
                catch (ActivityNotFoundException e)
                {
                    final int packageStartIndex = customUrlEndIndex + INTENT_PROTOCOL_INTENT.length();
                    final int packageEndIndex = url.indexOf(INTENT_PROTOCOL_END);

                    final String packageParameter = CustomWebViewClientSchema.getIntentParameter(url, "package");
                    // Without a package= parameter, the text between "#Intent;" and ";end;" (or
                    // the end of the URL) is taken as the package name.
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

                // Consumed even if neither the app nor the store opened.
                return true;
            }
        }
        else
        {   // 일반적인 url 스키마인 경우
            final Intent excutableIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // BROWSABLE restricts matches to link-handling activities. The application id extra
            // lets a browser reuse one tab for this app.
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
            // No handler was found, so the WebView loads the URL itself.
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.v("HSJ","홍홍 onPageStarted  : " + url);
        mUrl = url;
        // No dialog is shown on a finishing activity. The 6 second timeout is posted only when the
        // dialog was not already up.
        if(!mActivity.isFinishing()){

            if(!mDetailCircularProgress.isShowing()){
                mDetailCircularProgress.show();
                mHandler.postDelayed(mRunnable,6000);
            }
        }
    }

    /**
     * The null token clears every pending post on this handler, including the timeout.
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

        // The timeout is cancelled together with the dismissal.
        if(mDetailCircularProgress!=null&&mDetailCircularProgress.isShowing()){
            mDetailCircularProgress.dismiss();
            removeCallbacksAndMessages();
        }
        if(view!=null){
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies of the current page URL go into the same pref_cookies entry that the main
            // screen uses. Empty values are not stored.
            String CookieValue = cookieManager.getCookie(view.getUrl());
            if(!TextUtils.isEmpty(CookieValue)){
                PrefUtils.putString(mContext,R.string.pref_cookies,CookieValue);
            }
        }
        if (url.contains("searchCompanyDetail.json")) {
            // Runs on the WebView given to the constructor, not on view. The page must define
            // mapShow().
            mWebView.loadUrl("javascript:mapShow()");
        }
        // Persists cookies right away.
        flushCookies();
    }

    /**
     * Last URL seen in onPageStarted; null before any load.
     */
    public String getmUrl(){
        return mUrl;
    }

    private void flushCookies(){
        CookieManager.getInstance().flush();
    }


}
