/*
 * Exposes an object to the detail page's JavaScript. Most @JavascriptInterface methods cast the
 * hosting activity to DetailActivity and forward the call. finishDetail decides whether to reopen
 * the main screen first. goBack re-posts the detail page on the WebView's thread. kakaoNavi either
 * opens a link or offers an install. getJsonInfo and setJsonInfo read and write key/value strings
 * through DataBaseHelper. Bridge calls arrive off the UI thread, so WebView work is posted to the
 * view.
 */
package com.calledor.web;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calledor.constant.Constant;
import com.calledor.db.DataBaseHelper;
import com.calledor.ok114.DetailActivity;
import com.calledor.ok114.MainActivity;
import com.calledor.ok114.R;
import com.calledor.util.ActivityUtil;
import com.calledor.util.EventUtil;

import java.io.UnsupportedEncodingException;

public class JSDetail {
    /**
     * Most methods cast this to DetailActivity, so the hosting activity must be one for those
     * calls to work.
     */
    private Activity mActivity;
    private WebView mWebView;

    public JSDetail(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void chooseImg(int minCount, int maxCount) {
        // 갤러리 불러오기
        ((DetailActivity) mActivity).galleryCall(minCount, maxCount);
    }
    @JavascriptInterface
    public void addPhoneNumber(String name, String contactNumber){
        // 주소록에 연락처 추가
        ((DetailActivity) mActivity).addContact(name, contactNumber);
    }

    /**
     * The arguments are forwarded in swapped order: the page passes (url, title), and
     * shareFaceBook receives (title, url).
     */
    @JavascriptInterface
    public void snsShareFacebook(String url, String title) {
        ((DetailActivity) mActivity).shareFaceBook(title, url);
    }

    @JavascriptInterface
    public void sendSms(String link) {
        ((DetailActivity) mActivity).sendSMS(link);
    }

    @JavascriptInterface
    public void snsShareTwitter(String url) {
        ((DetailActivity) mActivity).shareTwitter(url);
    }

    /**
     * If MainActivity is not the base of any of this app's tasks, it is started before finishing,
     * so closing the detail screen lands on the main screen. Because runningActivity returns false
     * below API 23, MainActivity is always started on those versions.
     */
    @JavascriptInterface
    public void finishDetail() {
        DetailActivity activity = ((DetailActivity) mActivity);
        ActivityUtil mActivityUtil = new ActivityUtil(activity);

        if(mActivityUtil.runningActivity("com.calledor.ok114.MainActivity") == false){

            Intent intent = new Intent(mActivity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        else{
            activity.finish();
        }
    }

    @JavascriptInterface
    public void reload() {
        ((DetailActivity) mActivity).refreshDetailPage();
    }

    @JavascriptInterface
    public void showDialog() {
        ((DetailActivity) mActivity).showDialog();
    }

    @JavascriptInterface
    public void stopDialog() {
        ((DetailActivity) mActivity).stopDialog();
    }

    /**
     * WebView methods must run on its own thread while bridge calls do not, hence the post. The
     * body is "master_ucode=" followed by the code, encoded as UTF-8 bytes.
     */
    @JavascriptInterface
    public void goBack(final String code) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String postData = "master_ucode=" + code;
                Log.v("HSJ","postData    :  " + postData);
                try {
                    // The target is the ok114_domain string with detail_webView_url appended.
                    String ok114_url = mActivity.getString(R.string.ok114_domain) + mActivity.getString(R.string.detail_webView_url);
                    mWebView.postUrl(ok114_url, postData.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void callPhone(String companyName, String phoneNumber, String masterCode) {
        ((DetailActivity) mActivity).phoneCallWithPermission(companyName,phoneNumber,masterCode);
    }

    @JavascriptInterface
    public void setModalState(String status) {
        ((DetailActivity) mActivity).setmModalOpen(status);
    }

    @JavascriptInterface
    public void kakaoNavi(final String url) {
        // When the package named by Constant.KAKAO_NAVY_PACKAGE_NAME is installed, the url opens
        // with ACTION_VIEW. Otherwise a two-button dialog offers that package's store page, and
        // the no button only dismisses the dialog.
        if (new ActivityUtil(mActivity).isExistPackage(Constant.KAKAO_NAVY_PACKAGE_NAME)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } else {
            EventUtil.dialogSimple(mActivity, mActivity.getString(R.string.ask_install_kakao_navy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The store prefix plus the package name forms the market link for that
                    // package.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DetailWebViewClientSchema.GOOGLE_PLAY_STORE_PREFIX + Constant.KAKAO_NAVY_PACKAGE_NAME)));
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, R.string.text_yes, R.string.text_no, 2);
        }
    }

    @JavascriptInterface
    public void tmapNavi(String name){
        ((DetailActivity) mActivity).tmapNavi(name);
    }
    /**
     * The location request goes through the activity's permission check with the fine-location
     * request code.
     */
    @JavascriptInterface
    public void getLocation(){
        ((DetailActivity) mActivity).cheakPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }
    @JavascriptInterface
    public void shareCommon(String msg){
        ((DetailActivity) mActivity).shareCommon(msg);
    }
    /**
     * Any exception from opening the database or reading the key yields "" instead of being thrown
     * back into the page; a value from getJson is returned unchanged.
     */
    @JavascriptInterface
    public String getJsonInfo(String key){
        String result = "";
        try{
            DataBaseHelper db = new DataBaseHelper(mActivity);
            result = db.getJson(key);
        }catch(Exception e){
            result = "";
        }
        return result;
    }
    // 로컬에 json 저장
    @JavascriptInterface
    public void setJsonInfo(String key, String value){
        // A new helper is built for each call, and unlike getJsonInfo, exceptions are not caught
        // here.
        DataBaseHelper db = new DataBaseHelper(mActivity);
        db.setJson(key, value);
    }
}
