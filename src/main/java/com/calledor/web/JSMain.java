/*
 * Bridge object whose annotated methods the page's JavaScript calls; the tests find it registered
 * as Android. Most calls cast the held Activity to MainActivity and forward to it, so those need
 * that activity. The rest start other screens, run speech recognition, or read and write search
 * history. Results go back to the page as javascript: URLs loaded into the same WebView. Bridge
 * calls arrive off the UI thread, so recognizer work is posted to the WebView, which keeps every
 * use of mRecognizer on one thread.
 */
package com.calledor.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calledor.constant.Constant;
import com.calledor.db.DataBaseHelper;
import com.calledor.module.PrefUtils;
import com.calledor.ok114.DetailActivity;
import com.calledor.ok114.FaceBook;
import com.calledor.ok114.MainActivity;
import com.calledor.ok114.R;
import com.calledor.ok114.WebDetailActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

public class JSMain {
    private Activity mActivity;
    private WebView mWebView;
    /**
     * At most one live recognizer: it is created in requstVoiceSearch, replaced on the next
     * search, and released and set to null by stopVoiceSearch.
     */
    private SpeechRecognizer mRecognizer;

    public JSMain(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void chooseImg(int minCount, int maxCount) {
        // 갤러리 불러오기
        ((MainActivity) mActivity).galleryCall(minCount, maxCount);
    }

    @JavascriptInterface
    public void callPhone(String companyName, String phoneNumber, String masterCode) {
        ((MainActivity) mActivity).phoneCallWithPermission(companyName, phoneNumber, masterCode);
    }

    @JavascriptInterface
    public void showDialog() {
        ((MainActivity) mActivity).showDialog();
    }

    @JavascriptInterface
    public void stopDialog() {
        ((MainActivity) mActivity).stopDialog();
    }

    @JavascriptInterface
    public void setIsAddrDivVisible(String isAddrDivVisible) {
        ((MainActivity) mActivity).setIsAddrDivVisible(isAddrDivVisible);
    }

    @JavascriptInterface
    public String getGcmId() {
        return ((MainActivity) mActivity).getGcmId();
    }

    @JavascriptInterface
    public String getStartUrl() {
        return ((MainActivity) mActivity).getStartUrl();
    }

    @JavascriptInterface
    public void shareCommon(String content) {
        ((MainActivity) mActivity).shareCommon(content);
    }

    /**
     * Returns nothing. It starts the permission check under this request code, and the tests show
     * the location reaching the page later as a setLocation call.
     */
    @JavascriptInterface
    public void getLocation() {
        ((MainActivity) mActivity).cheakPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
    }

    // 업체 상세 열기
    @JavascriptInterface
    public void goDetail(String code) {
        // The code is passed raw; in the tests DetailActivity encodes it, so C 1 is requested as
        // master_ucode=C%201.
        Intent intent = new Intent(mActivity, DetailActivity.class);
        intent.putExtra("code", code);
        mActivity.startActivity(intent);
    }

    // 웹 상세 열기 (requestUrl 로 param 을 POST)
    @JavascriptInterface
    public void goWebDetail(String requestUrl, String param) {
        // requestUrl may be relative and param is a form body: in the tests mobile/review.crz is
        // posted under the site domain with master_ucode=C1&page=2.
        Intent intent = new Intent(mActivity, WebDetailActivity.class);
        intent.putExtra("requestUrl", requestUrl);
        intent.putExtra("param", param);
        mActivity.startActivity(intent);
    }

    // 페이스북 로그인 / 가입 (type : login, join)
    @JavascriptInterface
    public void facebookLogin(String type) {
        Intent intent = new Intent(mActivity, FaceBook.class);
        intent.putExtra("publish_type", type);
        // Started for a result under this request code. FaceBook returns email, name and
        // resultType, the type given here, for the activity to pass on to the page.
        mActivity.startActivityForResult(intent, Constant.REQUEST_CODE_FACEBOOK);
    }

    //=========================================================================================================
    // 음성 검색
    //=========================================================================================================
    @JavascriptInterface
    public void voiceSearch() {
        // Without the microphone permission only the request is made here. The tests show
        // recognition starting once onRequestPermissionsResult reports a grant for
        // MY_PERMISSIONS_REQUEST_RECORD_AUDIO.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            requstVoiceSearch();
        } else {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, Constant.MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }
    }

    /**
     * Not annotated, so the page cannot call it; Java code uses it once the permission is known to
     * be held.
     */
    public void requstVoiceSearch() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // A repeated search destroys the earlier session first, so two recognizers are
                // never left listening.
                if (mRecognizer != null) {
                    mRecognizer.destroy();
                }
                mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity);
                mRecognizer.setRecognitionListener(new RecognitionListener() {
                    public void onResults(Bundle results) {
                        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        if (matches != null && matches.size() > 0) {
                            // Only the top hypothesis is sent. Single quotes are escaped because
                            // the text sits inside a single-quoted script string, so O'Brien goes
                            // out as 'O\'Brien'.
                            mWebView.loadUrl("javascript:setVoiceSearchText('" + matches.get(0).replace("'", "\\'") + "')");
                        }
                        // Success and error both end in stopVoiceSearch, so the page gets
                        // voiceSearchEnd either way.
                        stopVoiceSearch();
                    }

                    public void onError(int error) {
                        stopVoiceSearch();
                    }

                    public void onReadyForSpeech(Bundle params) {}
                    public void onBeginningOfSpeech() {}
                    public void onRmsChanged(float rmsdB) {}
                    public void onBufferReceived(byte[] buffer) {}
                    public void onEndOfSpeech() {}
                    public void onPartialResults(Bundle partialResults) {}
                    public void onEvent(int eventType, Bundle params) {}
                });

                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mActivity.getPackageName());
                mRecognizer.startListening(intent);
            }
        });
    }

    @JavascriptInterface
    public void stopVoiceSearch() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mRecognizer != null) {
                    mRecognizer.stopListening();
                    mRecognizer.destroy();
                    mRecognizer = null;
                }
                // Sent even when no recognizer was running, so a stop call from the page still
                // ends the page's search state.
                mWebView.loadUrl("javascript:voiceSearchEnd()");
            }
        });
    }

    //=========================================================================================================
    // 검색 기록
    //=========================================================================================================
    @JavascriptInterface
    public void saveSearchHistory(String name) {
        // Saves only when the stored flag is exactly true; any other value, or no value, skips the
        // insert.
        if ("true".equals(getSearchHistoryState())) {
            new DataBaseHelper(mActivity).insert(name);
        }
    }

    @JavascriptInterface
    public String getSearchHistory() {
        // Gson turns the rows from select into a JSON array. The tests read id and text from each
        // element and get [] when the table is empty.
        return new Gson().toJson(new DataBaseHelper(mActivity).select());
    }

    @JavascriptInterface
    public void deleteSearchHistory(int id) {
        // id is the value read from an element of getSearchHistory.
        new DataBaseHelper(mActivity).delete(id);
    }

    @JavascriptInterface
    public void deleteAllSearchHistory() {
        new DataBaseHelper(mActivity).deleteAll();
    }

    @JavascriptInterface
    public String getSearchHistoryState() {
        // The flag is kept as a string, not a boolean, and saveSearchHistory compares it with
        // true.
        return PrefUtils.getString(mActivity, R.string.pref_search_history);
    }

    @JavascriptInterface
    public void setSearchHistoryState(String state) {
        PrefUtils.putString(mActivity, R.string.pref_search_history, state);
    }
}
