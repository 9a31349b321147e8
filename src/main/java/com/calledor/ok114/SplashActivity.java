/*
 * Shows the splash layout, seeds a search-history preference on first run, then fetches the
 * server's app version in a background AsyncTask. doInBackground makes up to
 * VERSION_CHECK_TRY_COUNT attempts. onPostExecute, on the main thread, compares the result with
 * the installed version code: a newer server version brings up a store-update dialog, and
 * otherwise openMainActivity runs. When no version arrives, a dialog lets the user carry on
 * anyway. openMainActivity picks MainActivity or PermissionActivity using the pref_permission flag
 * that PermissionActivity writes.
 */
package com.calledor.ok114;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.calledor.module.CustomHttpClient;
import com.calledor.module.PrefUtils;
import com.calledor.util.ActivityUtil;
import com.calledor.util.EventUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Extra pause in milliseconds after a successful response, so the splash stays visible
     * briefly.
     */
    private static final int SPLASH_TIME = 500;
    /**
     * Total number of attempts, including the first.
     */
    private static final int VERSION_CHECK_TRY_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        splashActivity();
    }

    private void init() {
        setContentView(R.layout.activity_splash);

        // Writes "true" only when the stored value is empty, so an existing value is kept.
        String search_history = PrefUtils.getString(getApplicationContext(), R.string.pref_search_history);
        if (TextUtils.isEmpty(search_history)) {
            PrefUtils.putString(getApplicationContext(), R.string.pref_search_history, "true");
        }
    }

    private void splashActivity() {
        new versionCheck().execute();
    }

    class versionCheck extends AsyncTask<Void, Void, String> {
        public int tryCount = 0;

        @Override
        protected String doInBackground(Void... voids) {
            String appVersion = null;
            CustomHttpClient client = new CustomHttpClient();
            ArrayList cookieList = new ArrayList<>();
            // The pre-increment lets attempts 1, 2 and 3 run and stops at 4. Example: the first
            // two responses are empty and the third returns appVersion "12", so the loop exits
            // with "12" after two 2000 ms waits.
            while (appVersion == null && ++tryCount <= VERSION_CHECK_TRY_COUNT) {
                try {
                    if (tryCount > 1) {
                        Thread.sleep(2000);
                    }

                    String str = client.postDataVer2(getString(R.string.ok114_domain) + getString(R.string.app_version_url), cookieList);
                    // An empty response just moves on to the next attempt; a JSON parse error or a
                    // missing key is caught below and also retried.
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        appVersion = jsonObject.getString("appVersion");
                        Thread.sleep(SPLASH_TIME);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return appVersion;
        }

        public void openMainActivity(){
            // Below Android M, permissions are granted at install, so the permission screen
            // appears only on M or later while the flag is unset.
            if(PrefUtils.getBoolean(getApplicationContext(), getString(R.string.pref_permission), false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            } else {
                startActivity(new Intent(SplashActivity.this, PermissionActivity.class));
            }
            // Finishing the splash keeps the back button from returning to it.
            finish();
        }

        @Override
        protected void onPostExecute(String appVersion) {
            if (!TextUtils.isEmpty(appVersion)) {
                ActivityUtil util = new ActivityUtil(getApplicationContext());
                // The server value is parsed as an integer and compared with the version code. For
                // example, installed 11 against server "12" shows the update dialog, while server
                // "11" proceeds.
                if (util.getAppVersionCode() < Integer.parseInt(appVersion)) {
                    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for this package through the market scheme and
                            // closes the splash.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            finish();
                        }
                    };

                    EventUtil.dialogSimple(SplashActivity.this, getString(R.string.please_app_update), positiveListener, null, R.string.text_yes, R.string.text_no, 1);
                } else {
                    openMainActivity();
                }
            } else {
                // Reached when every attempt failed; the positive button still lets the user
                // continue into the app.
                DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMainActivity();
                    }
                };

                EventUtil.dialogSimple(SplashActivity.this, getString(R.string.app_version_check_error_new), neutralListener, null, R.string.text_yes, R.string.text_no, 1);
            }
            super.onPostExecute(appVersion);
        }

    }

}
