/*
 * Hosts the app's main WebView, exposes a JavaScript bridge named Android to the page, and feeds
 * native results back by loading javascript: URLs into the same WebView. Location flows from
 * checkGps through the permission checks, requestPermission, setLocation and getLocation to
 * postWebView, which hands coordinates and address to the page's setLocation function. Image
 * picking flows from galleryCall through the storage permission checks to ImageSelectActivity, and
 * onActivityResult shrinks each picked photo until its base64 text fits under a size limit. The
 * page and native code share state through fields such as isAddrDivVisible, which onBackPressed
 * uses to decide whether a back press closes a page layer, exits or navigates.
 */
package com.calledor.ok114;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calledor.constant.Constant;
import com.calledor.gcm.MyBroadCastReceiver;
import com.calledor.gcm.RegistrationIntentService;
import com.calledor.model.ImageData;
import com.calledor.model.ImagePath;
import com.calledor.module.CustomHttpClient;
import com.calledor.module.LocationFT;
import com.calledor.module.PrefUtils;
import com.calledor.util.EventUtil;
import com.calledor.util.Photo;
import com.calledor.web.CustomWebChromeClientSchema;
import com.calledor.web.CustomWebViewClientSchema;
import com.calledor.web.JSMain;
import com.calledor.widget.CircularProgress;
import com.calledor.widget.NoSuggestionsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Static reference to the most recent MainActivity, set in init; checkPermission and the
     * Geocoder on newer APIs read it instead of this.
     */
    public static Context mContext;
    /**
     * mProgress is created in init and handed to the WebViewClient; lProgress is replaced by each
     * showDialog call and cleared by stopDialog.
     */
    private static CircularProgress mProgress, lProgress;
    private NoSuggestionsWebView main_webView;
    private LocationFT mLocationFT;
    /**
     * Filled by the location callback in getLocation and read by postWebView; if still null there,
     * String.valueOf turns them into the text "null".
     */
    private Double mLat, mLng;
    private String mAddr;
    /**
     * The company name, phone number and code are stored by phoneCallWithPermission for later
     * dialog and network callbacks. isAddrDivVisible is a String flag; onBackPressed only reacts
     * to the exact value "true".
     */
    private String mCompanyName, mPhoneNumber, mMasterCode, isAddrDivVisible = "false";
    /**
     * isCreated makes checkGps act once per instance; isExitActivity marks the short window after
     * a first back press on an exit URL; isRunningLocation is false while a location lookup is in
     * flight.
     */
    private boolean isCreated = false,
                    isExitActivity,
                    isRunningLocation = true;
    private CustomWebViewClientSchema customWebViewClientSchema;
    private JSMain javaScriptInterface;
    private MyBroadCastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for ImageSelectActivity; its result is handled in the PICK_PHOTO branch of
     * onActivityResult.
     */
    private static final int PICK_PHOTO = 100;
    /**
     * Selection limits stored by galleryCall and passed as extras by selectImage, which may run
     * later after a permission prompt.
     */
    private int maxSelect;
    private int minSelect;

    /**
     * Receives the delayed REQUEST_ACTIVITY_EXIT message sent by onBackPressed and closes the exit
     * window, so a back press after Constant.EXIT_APP_TIME no longer exits.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Constant.REQUEST_ACTIVITY_EXIT :
                    isExitActivity = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init must run first because initWebView uses main_webView and mProgress, which init
        // creates.
        init();
        initWebView();
    }

    private void init(){
        // Sets the static context before any permission or geocoder code reads it.
        mContext = this;
        setContentView(R.layout.activity_main);
        main_webView = findViewById(R.id.main_webView);
        mProgress = new CircularProgress(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initWebView() {

        // The WebViewClient gets this activity, the WebView and the shared progress view;
        // onDestroy later clears its pending callbacks.
        customWebViewClientSchema = new CustomWebViewClientSchema(this, main_webView, mProgress, this);
        javaScriptInterface = new JSMain(this, main_webView);

        main_webView.setWebViewClient(customWebViewClientSchema);
        // LOAD_DEFAULT is in effect when the first loadUrl is issued; later navigations run under
        // the LOAD_NO_CACHE mode set right after it.
        main_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  //웹뷰 캐싱 설정
        main_webView.getSettings().setJavaScriptEnabled(true);
        main_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        main_webView.getSettings().setSupportMultipleWindows(true);
        main_webView.setWebChromeClient(new CustomWebChromeClientSchema(this));
        main_webView.setHorizontalScrollBarEnabled(false); //가로 스크롤 막기
        main_webView.setVerticalScrollBarEnabled(true);
        // The page reaches JSMain as window.Android; calls from the page come back into this
        // activity through methods such as galleryCall, phoneCallWithPermission and
        // setIsAddrDivVisible.
        main_webView.addJavascriptInterface(javaScriptInterface, "Android");
        main_webView.getSettings().setDomStorageEnabled(true);

        // Default start page: the domain string followed by the main page path.
        String url = getString(R.string.ok114_domain) + getString(R.string.main_webView_url);

        // Receive Intent
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();

        // A VIEW intent with data can replace the start page through its url query parameter. The
        // parameter must be non-empty and begin with the domain string: indexOf must return 0, so
        // a value with the domain only later in the text, like other+domain, is ignored and the
        // default stays.
        if ( Intent.ACTION_VIEW.equals(action) && uri != null ) {
            String param = uri.getQueryParameter("url");
            // 자체 도메인으로 시작하는 url 만 연다
            if ( !TextUtils.isEmpty(param) && param.indexOf(getString(R.string.ok114_domain)) == 0 ) {
                url = param;
            }
        }

        main_webView.loadUrl(url);
        main_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //캐싱 무 설정

        // Remote debugging of page content is turned on only when the installed app is debuggable.
        NoSuggestionsWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * Runs its body once per activity instance. With GPS off it shows the settings dialog,
     * otherwise it starts the fine-location permission flow; isCreated is set either way, so
     * declining the dialog is not asked again by this method.
     */
    public void checkGps(){
        if ( !isCreated ) {
            if ( !EventUtil.chkGpsService(this) ) {
                setGps();
            } else {
                cheakPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }

            isCreated = true;
        }
    }

    /**
     * Array form used for storage before Android Q. It acts only for the storage request code; if
     * any listed permission is denied, all are requested together, and if none is denied it goes
     * straight to selectImage through requestPermission.
     */
    public void checkPermission(String[] permissions, int code) {
        if ( code == Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE ) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, permissions, code);
                    return;
                }
            }

            requestPermission(code);
        }
    }

    @Override
    protected void onDestroy() {

        // Clears the WebViewClient's pending messages before the activity is torn down.
        if(customWebViewClientSchema != null) customWebViewClientSchema.removeCallbacksAndMessages();

        super.onDestroy();
    }

    /**
     * For each known request code: if the permission is missing, it either shows a rationale
     * dialog whose yes button requests it, or requests it directly; if the permission is held, it
     * goes on to the action. The location case counts the permission as held when either fine or
     * coarse is granted, since it asks only when both are missing.
     */
    public void cheakPermission(final String permission, final int requestCode) {

        switch ( requestCode ) {
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION :
                if ( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED ) {

                    if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ) {

                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rationale path asks for fine and coarse together, while the
                                // direct request below asks only for the passed permission.
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                        requestCode);
                            }
                        };
                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        EventUtil.dialogSimple(this, getString(R.string.ask_gps_on_off), yesListener, noListener,
                                R.string.text_yes, R.string.text_no, 2);
                    } else {
                        // Answers arrive in onRequestPermissionsResult with the same requestCode.
                        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                    }
                } else {
                    requestPermission(requestCode);
                }
                break;
            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE :
                if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ) {

                    if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ) {
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        requestCode);
                            }
                        };
                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        EventUtil.dialogSimple(this, getString(R.string.ask_read_storage), yesListener, noListener,
                                R.string.text_yes, R.string.text_no, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                    }
                } else {
                    requestPermission(requestCode);
                }
                break;
            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL :
                if ( ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED ) {

                    if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission) ) {
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{
                                                Manifest.permission.CALL_PHONE},
                                        requestCode);
                            }
                        };
                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };
                        EventUtil.dialogSimple(this, getString(R.string.ask_phone_call), yesListener, noListener,
                                R.string.text_yes, R.string.text_no, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                    }
                } else {
                    // Same effect as requestPermission for this code; goes straight to the call
                    // confirmation dialog.
                    phoneCall();
                }
                break;
        }
    }

    /**
     * Runs the action for a request code once its permission is held; unknown codes do nothing.
     */
    private void requestPermission(int requestCode) {

        switch ( requestCode ) {
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                setLocation();
                break;

            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                selectImage();
                break;

            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL:
                phoneCall();
                break;
        }
    }

    /**
     * The picker's result comes back to onActivityResult under PICK_PHOTO with the chosen images.
     */
    public void selectImage() {
        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.putExtra("max_select", maxSelect);
        intent.putExtra("min_select", minSelect);
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * Creates LocationFT lazily from the application context; postWebView sets it back to null, so
     * each lookup gets a fresh instance.
     */
    private void setLocation() {
        if ( EventUtil.chkGpsService(getApplicationContext()) ) {
            if ( mLocationFT == null ) {
                mLocationFT = new LocationFT(getApplicationContext());
            }
            getLocation();
        } else {
            setGps();
        }
    }

    /**
     * isRunningLocation stops a second lookup from starting while one is in flight; only
     * postWebView sets it back to true, so if the callback never fires, later calls do nothing.
     */
    private void getLocation() {
        if ( isRunningLocation ) {
            isRunningLocation = false;
            mLocationFT.setLocation(new LocationFT.OnMyLocation() {
                @Override
                public void myLocation(Location loc) {
                    mLat = loc.getLatitude();
                    mLng = loc.getLongitude();

                    // From API 33 the Geocoder answers through a listener with up to two
                    // addresses; older versions get the address through LocationFT in the same
                    // callback.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Geocoder geocoder = new Geocoder(mContext, Locale.KOREA);
                        int maxResults = 2;
                        geocoder.getFromLocation(mLat, mLng, maxResults, new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(List<Address> addresses) {
                                // getAddress runs before postWebView, which is the point where
                                // mLocationFT is stopped and set to null.
                                mAddr = mLocationFT.getAddress(addresses);
                                postWebView();
                            }
                        });
                    } else {
                        mAddr = mLocationFT.getLatLngToAddr(MainActivity.this, mLat, mLng);
                        postWebView();
                    }
                }
            });
        }
    }

    /**
     * Posts to the WebView's thread because the location and geocoder callbacks may not run on it.
     * The last coordinates and address are saved to preferences as strings, then passed to the
     * page.
     */
    private void postWebView(){
        main_webView.post(new Runnable() {
            @Override
            public void run() {
                PrefUtils.putString(MainActivity.this, R.string.pref_lat, String.valueOf(mLat));
                PrefUtils.putString(MainActivity.this, R.string.pref_lng, String.valueOf(mLng));
                PrefUtils.putString(MainActivity.this, R.string.pref_addr, String.valueOf(mAddr));

                // Latitude and longitude go in as number text; only the address is escaped, since
                // it can contain quotes.
                String url = "javascript:setLocation('" + String.valueOf(mLat) + "','" + String.valueOf(mLng) + "','" + EventUtil.escapeJs(mAddr)  + "')";
                main_webView.loadUrl(url);
                // Asks the page to reload its banner slider after the location has been set.
                main_webView.loadUrl("javascript:getBanner('.ad-slider')");

                // Stops updates and drops the instance, then re-enables getLocation by setting
                // isRunningLocation back to true.
                if ( mLocationFT != null ) {
                    mLocationFT.onStop();
                }

                mLocationFT = null;
                isRunningLocation = true;
            }
        });
    }

    /**
     * Each case checks only grantResults[0]. For a location request that asked for fine and coarse
     * together, index 0 is fine location, so granting only coarse starts no lookup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch ( requestCode ) {
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {

                    // Same steps as setLocation: with GPS on, create LocationFT if needed and look
                    // up; with GPS off, show the settings dialog.
                    if ( EventUtil.chkGpsService(getApplicationContext()) ) {
                        if ( mLocationFT == null ) {
                            mLocationFT = new LocationFT(getApplicationContext());
                        }
                        getLocation();
                    } else {
                        setGps();
                    }
                }
                break;

            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                break;

            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL :
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    phoneCall();
                }
                break;

            // A granted microphone permission starts voice search through the bridge; a denial
            // stops it and offers the app's settings screen.
            case Constant.MY_PERMISSIONS_REQUEST_RECORD_AUDIO :
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    javaScriptInterface.requstVoiceSearch();
                } else{
                    javaScriptInterface.stopVoiceSearch();
                    AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("권한 설정")
                        .setMessage("음섬 검색을 위해 마이크입력권한을 허용해주세요.")
                        .setPositiveButton("권한 설정하러 가기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.parse("package:"+getPackageName()));
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                        })
                        .setNegativeButton("취소하기", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                    dialog.show();
                }
                break;
        }
    }

    /**
     * GCM 등록 상태 수신기를 등록하고 토큰 발급을 요청한다.
     */
    public void initGcm() {

        // One receiver is registered for three actions; the single unregisterReceiver call in
        // onStop removes all three. getInstanceIdToken then starts the registration service only
        // when Play Services is available.
        mRegistrationBroadcastReceiver = new MyBroadCastReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Constant.REGISTRATION_READY));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Constant.REGISTRATION_GENERATING));

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Constant.REGISTRATION_COMPLETE));

        getInstanceIdToken();
    }

    /**
     * Stores the limits before the permission flow because selectImage reads them, possibly after
     * a prompt. From Android Q only read access is checked; older versions check read and write
     * together through the array form.
     */
    public void galleryCall(int min, int max) {

        minSelect = min;
        maxSelect = max;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cheakPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            String[] permission = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            checkPermission(permission, Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

    }

    /**
     * The yes button opens the system location settings with REQUEST_CODE_CHECK_GPS, and
     * onActivityResult checks the GPS service again on return.
     */
    private void setGps() {

        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivityForResult(intent, Constant.REQUEST_CODE_CHECK_GPS);
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        EventUtil.dialogSimple(this, getString(R.string.ask_gps_on_off), yesListener, noListener,
                R.string.text_yes, R.string.text_no, 2);
    }

    /**
     * The checks run in order. An open address layer is closed by the page. A press during the
     * exit window ends the activity. On a URL listed in prevent_back_urls, a first press opens the
     * exit window. Otherwise the WebView goes back in its history, or loads the domain root.
     */
    @Override
    public void onBackPressed() {

        // 주소창이 열려있을때 주소창 닫기
        if(isAddrDivVisible.equals("true")){
            main_webView.loadUrl("javascript:closeDaumPostcode()");
            isAddrDivVisible = "false";
            return;
        }

        // 앱 종료 하기
        if(isExitActivity) {
            super.onBackPressed();
            return;
        }

        // 종료 확인이 필요한 url 이면 종료 안내를 띄운다
        String url = main_webView.getUrl();
        String[] prevent_back_urls = getResources().getStringArray(R.array.prevent_back_urls);

        // With no current URL the press is consumed and nothing happens.
        if(TextUtils.isEmpty(url)) return;

        for(int i=0; i < prevent_back_urls.length; i++){
            if( prevent_back_urls[i].equals(url) ){
                // Example: on a listed URL, the first press sets isExitActivity and shows the
                // toast; a second press within EXIT_APP_TIME reaches the super call above; after
                // that delay the handler resets the flag.
                isExitActivity = true;
                Toast.makeText(this, R.string.ask_exit_activity, Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessageDelayed(Constant.REQUEST_ACTIVITY_EXIT, Constant.EXIT_APP_TIME);
                return;
            }
        }
        if (main_webView.canGoBack()) {
            main_webView.goBack();
        } else {
            main_webView.loadUrl(getString(R.string.ok114_domain));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // The settings screen's result code is ignored; only whether GPS is now on decides
            // whether the location permission flow runs.
            case Constant.REQUEST_CODE_CHECK_GPS:
                if ( EventUtil.chkGpsService(this) ) {
                    cheakPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                }
                break;

            case PICK_PHOTO:
                // On RESULT_OK the picker's data is used as is; the list of ImageData comes from
                // the EXTRA_TEXT extra.
                if ( resultCode == RESULT_OK) {
                    ArrayList<ImageData> photoList = data.getParcelableArrayListExtra(Intent.EXTRA_TEXT);
                    ArrayList<ImagePath> sendList = new ArrayList<ImagePath>();

                    for(ImageData imageData : photoList) {
                        // The content URI is built from the media store id of the image.
                        String uri = "content://media/external/images/media/" + Long.toString(imageData.getId());
                        int orientation = Photo._instance.GetExifOrientation(imageData.getPath());
                        boolean needLarge = true;
                        // scale starts at 1 and doubles on each pass: 1, 2, 4 and so on, until the
                        // base64 text is shorter than Constant.BASE64_STRING_MAX_LENGTH. JPEG
                        // quality stays at 100, so only the scale passed to decodeFile makes the
                        // output smaller.
                        int scale = 1;
                        String base64 = null;

                        // base64 결과가 2MB 미만이 될 때까지 축소 배율을 키운다
                        while(needLarge) {
                            // Each pass decodes the file again at the current scale and applies
                            // the EXIF orientation read once above.
                            Bitmap bmp = Photo._instance.GetRotatedBitmap(
                                    Photo._instance.decodeFile(imageData.getPath(), scale), orientation);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG,100, stream);
                            byte[] byteArr = stream.toByteArray();
                            base64 = Base64.encodeToString(byteArr, Base64.DEFAULT);

                            if(base64.length() < Constant.BASE64_STRING_MAX_LENGTH) {
                                needLarge = false;
                            } else {
                                scale *= 2;
                            }

                            // Each pass's bitmap is released after encoding, whether or not the
                            // loop continues.
                            bmp.recycle();
                        }

                        ImagePath send = new ImagePath(imageData.getId(), uri, imageData.getPath(), base64);
                        sendList.add(send);

                        // 이미지마다 따로 웹으로 전달한다
                        Type listType = new TypeToken<ArrayList<ImagePath>>(){}.getType();
                        Gson gson = new Gson();
                        String sendData = gson.toJson(sendList, listType);

                        String url = "javascript:galleryImageResultFromAndroid("+ sendData +")";
                        main_webView.loadUrl(url);
                        sendList.clear();
                    }
                }
                break;

            case Constant.REQUEST_CODE_FACEBOOK:
                // A null result is ignored. resultType "login" calls the page's joinWithFB; any
                // other value calls setJoinInfo, both with the escaped email and name.
                if(data!=null){
                    String email    = data.getStringExtra("email");
                    String name     = data.getStringExtra("name");
                    String gubun    = data.getStringExtra("resultType");
                    if(gubun.equals("login")) {
                        main_webView.loadUrl("javascript:joinWithFB('"+EventUtil.escapeJs(email)+"', '"+EventUtil.escapeJs(name)+"')");
                    } else {
                        String url = "javascript:setJoinInfo('"+EventUtil.escapeJs(email)+"', '"+EventUtil.escapeJs(name)+"')";
                        main_webView.loadUrl(url);
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {

        // Unregisters the receiver for all three actions. The field keeps its value, so getGcmId
        // can still read the token afterwards.
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }

        super.onStop();
    }//onStop

    /**
     * Reads the token held by the receiver; initGcm must have run first, or the receiver field is
     * still null.
     */
    public String getGcmId() {
        return mRegistrationBroadcastReceiver.token;
    }

    public void showDialog() {
        // Skipped while the activity is finishing. Each call creates a new progress view and
        // overwrites the static reference.
        if (!isFinishing()) {
            lProgress = new CircularProgress(this);
            lProgress.show();
        }
    }

    public void stopDialog() {
        // Dismisses only a view that is showing, then clears the reference so a second call does
        // nothing.
        if (lProgress != null && lProgress.isShowing()) {
            lProgress.dismiss();
            lProgress = null;
        }
    }

    //=========================================================================================================
    // Call Phone
    //=========================================================================================================
    public void phoneCallWithPermission(String companyname, String phonenumber, String mastercode) {
        // Stored before the permission flow because phoneCall and callPhoneCount read these fields
        // later from callbacks and a background thread.
        mCompanyName    = companyname;
        mPhoneNumber    = phonenumber;
        mMasterCode     = mastercode;

        cheakPermission(Manifest.permission.CALL_PHONE, Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL);
    }

    public void phoneCall() {
        // The confirmation's yes button checks CALL_PHONE again, reports the call to the server,
        // then dials mPhoneNumber directly with ACTION_CALL.
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ( ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED ) {

                    callPhoneCount();

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
                    startActivity(intent);
                }
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        // The dialog text is the company name followed by the confirmation string.
        EventUtil.dialogSimple(this, mCompanyName + " " + getString(R.string.sure_phone_call), yesListener, noListener,
                R.string.text_yes, R.string.text_no, 2);
    }

    private void callPhoneCount() {
        // The POST runs on a new thread so the network work stays off the main thread; its result
        // is not read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CustomHttpClient http = new CustomHttpClient();

                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("master_ucode", mMasterCode));
                params.add(new BasicNameValuePair("phone_number", mPhoneNumber));

                String url = getString(R.string.ok114_domain) + getString(R.string.phone_call_url);
                http.postData(url, params);
            }
        }).start();

    }

    /**
     * Set from the page; onBackPressed closes the address layer only when this is exactly "true",
     * then sets it back to "false".
     */
    public void setIsAddrDivVisible(String isAddrDivVisible) {
        this.isAddrDivVisible = isAddrDivVisible;
    }

    public void getInstanceIdToken() {
        // Without usable Play Services no registration service starts, and the receiver's token is
        // not filled by it.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // A non-success result either shows the error dialog, when the user can fix it, or is only
        // logged; both cases return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("LoginActivity", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the URL held by the WebViewClient.
     */
    public String getStartUrl(){
        return customWebViewClientSchema.getmUrl();
    }

    public void shareCommon(String content){
        // Opens the system chooser so the user can pick any app that accepts plain text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "업체 공유하기"));
    }
}//MainActivity
