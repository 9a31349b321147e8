/*
 * Shows one listing's detail page in a WebView and carries out the device actions that page needs.
 * init picks the listing code from an intent extra or from a VIEW link's "code" parameter,
 * initWebView configures the view and registers a JSDetail object under the script name
 * AndroidDetail, and webViewPostData loads the page with that code in the query. Public methods
 * here, such as sharing, saving a contact, calling, choosing images, locating and navigating,
 * first store their arguments in fields and then pass a request code through cheakPermission or
 * checkPermission. Once the permission is held, requestPermission or onRequestPermissionsResult
 * runs the action. Location and image results go back to the page as javascript: URLs, and page
 * state in mModalOpen, together with directView and the URL fragment, decides what Back does.
 */
package com.calledor.ok114;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calledor.constant.Constant;
import com.calledor.model.ImageData;
import com.calledor.model.ImagePath;
import com.calledor.module.CustomHttpClient;
import com.calledor.module.LocationFT;
import com.calledor.util.ActivityUtil;
import com.calledor.util.EventUtil;
import com.calledor.util.Photo;
import com.calledor.web.CustomWebChromeClientSchema;
import com.calledor.web.DetailWebViewClientSchema;
import com.calledor.web.JSDetail;
import com.calledor.widget.CircularProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skt.Tmap.TMapTapi;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivity extends AppCompatActivity {
    /**
     * Request code for ImageSelectActivity; onActivityResult handles only this code with RESULT_OK
     * and passes every other result to the superclass.
     */
    private static final int PICK_PHOTO = 100;
    private WebView detail_webView;
    private Context mContext;
    private DetailWebViewClientSchema customWebViewClientSchema;
    private CircularProgress mProgress;
    /**
     * Static, so it is shared by every instance: showDialog overwrites it and stopDialog
     * dereferences it without a null check, so stopDialog has to follow a showDialog call.
     */
    private static CircularProgress lProgress;
    private JSDetail javaScriptInterface;
    /**
     * Holds the already-encoded query, for example "master_ucode=A1", which webViewPostData
     * appends after "?" each time the page loads.
     */
    private String postData;
    private String loadUrl;

    /**
     * Compared by exact string: only "true" makes Back close the page's modal, and any other value
     * set through setmModalOpen counts as closed.
     */
    private String mModalOpen = "closed";
    /**
     * These bounds are stored by galleryCall and read later by selectImage, which may run only
     * after a permission dialog, so they must be kept in fields rather than passed through.
     */
    private int minSelect;
    private int maxSelect;
    /**
     * Kept from addContact until the contacts permission is settled; both grant paths read these
     * fields.
     */
    private String mName;
    private String mNumber;

    /**
     * Filled by phoneCallWithPermission and read by phoneCall and callPhoneCount, which may run
     * after a permission dialog returns.
     */
    private String mPhoneNumber;
    private String mCompanyName;
    private String mMasterCode;

    private boolean isCertification = false; // 미사용
    /**
     * True when the caller asked for it or when a scheme link carried a code; onBackPressed then
     * makes sure MainActivity exists before this screen closes.
     */
    private boolean directView = false;

    /**
     * Created lazily in setLocation or onRequestPermissionsResult, and stopped and dropped in
     * postLocation, so each location request starts with a fresh instance.
     */
    private LocationFT mLocationFT;
    private String mAddr;
    /**
     * Boxed and null until the first fix; postLocation turns them into text with String.valueOf,
     * so 37.5 becomes '37.5' in the script call.
     */
    private Double mLat, mLng;
    /**
     * True means no location request is in progress; getLocation clears it and only postLocation
     * sets it back.
     */
    private boolean isRunningLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: init sets the view, progress and query, initWebView needs that view, and
        // webViewPostData needs both the query and the configured view.
        mContext = this;
        init();
        initWebView();
        webViewPostData();
    }

    void init() {
        setContentView(R.layout.activity_detail);

        detail_webView = findViewById(R.id.detail_webView);
        mProgress = new CircularProgress(this);

        Intent intent = getIntent();
        String code = intent.getStringExtra("code");

        directView = intent.getBooleanExtra("directView", false);
        // Encoding keeps characters such as '&' or spaces in the code from breaking the query
        // string.
        postData = "master_ucode="+ Uri.encode(code);


        // 스키마
        String action = intent.getAction();
        Uri uri = intent.getData();

        // A link's code replaces the extra only when it is non-empty. For example, a VIEW intent
        // whose data ends in "?code=A1" yields postData "master_ucode=A1" and directView true,
        // while a link with no code keeps the values taken from the extras.
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {

            String sch_code = uri.getQueryParameter("code");

            if (TextUtils.isEmpty(sch_code) == false){
                directView = true;
                postData = "master_ucode=" + Uri.encode(sch_code);
            }
        }
        // 스키마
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
        // The client receives the view, the progress widget and this activity, so page loading can
        // drive the spinner and call back here.
        customWebViewClientSchema = new DetailWebViewClientSchema(this, detail_webView, mProgress, this);
        javaScriptInterface = new JSDetail(this, detail_webView);

        detail_webView.setWebViewClient(customWebViewClientSchema);
        detail_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        detail_webView.getSettings().setJavaScriptEnabled(true);
        detail_webView.getSettings().setDomStorageEnabled(true);
        detail_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        detail_webView.getSettings().setSupportMultipleWindows(true);
        // This later call replaces the LOAD_DEFAULT set above, so pages load with LOAD_NO_CACHE.
        detail_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        detail_webView.getSettings().setAllowFileAccess(true);
        // Multiple-window support enabled above relies on a chrome client being set; this one is
        // given the activity.
        detail_webView.setWebChromeClient(new CustomWebChromeClientSchema(this));
        detail_webView.setHorizontalScrollBarEnabled(false);
        detail_webView.setVerticalScrollBarEnabled(true);

        // Page script reaches the bridge object under the name "AndroidDetail", so renaming it
        // means changing the page as well.
        detail_webView.addJavascriptInterface(javaScriptInterface, "AndroidDetail");
    }

    @Override
    protected void onDestroy() {
        // 웹뷰 클라이언트의 모든 이벤트들 정지
        if (customWebViewClientSchema != null) {
            // The client is told to drop its pending callbacks before the activity is torn down.
            customWebViewClientSchema.removeCallbacksAndMessages();
        }
        super.onDestroy();
    }

    private void webViewPostData() {
        // Both parts come from string resources; with the query appended the final URL is domain +
        // detail path + "?master_ucode=A1", requested with GET despite the method's name.
        this.loadUrl = getString(R.string.ok114_domain)+ getString(R.string.detail_webView_url);

        detail_webView.loadUrl(loadUrl + "?" + postData);
    }

    public void shareFaceBook(String title, String url) {
        // The FaceBook screen receives the title under "publish_type" and the link under "msg".
        Intent redirectFacebook = new Intent(this, FaceBook.class);
        redirectFacebook.putExtra("publish_type", title);
        redirectFacebook.putExtra("msg", url);
        startActivity(redirectFacebook);
    }

    public void sendSMS(String data) {
        // The "smsto:" URI has no recipient, so the messaging app asks for one and prefills the
        // body from "sms_body".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", data);
        startActivity(intent);
    }

    public void shareTwitter(String msg) {
        Intent intent = new Intent(this,TwitterActivity.class);
        intent.putExtra("msg", msg);
        startActivity(intent);
    }

    /**
     * The name and number are stored first because the save may happen later, in
     * onRequestPermissionsResult.
     */
    public void addContact(String name, String number) {
        mName = name;
        mNumber = number;
        cheakPermission(Manifest.permission.WRITE_CONTACTS, Constant.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS);
    }

    /**
     * Takes several permissions at once; only the storage code does anything, and the other listed
     * codes just break. If any listed permission is denied, all of them are requested together; if
     * all are granted, the action runs at once.
     */
    public void checkPermission(String[] permission, int code){
        switch (code){
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
            case Constant.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL:
                break;
            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                boolean allGranted = true;
                for (String per : permission){
                    if (ContextCompat.checkSelfPermission(mContext, per) == PackageManager.PERMISSION_DENIED){
                        // 권한 체크
                        allGranted = false;
                        break;
                    }
                }

                if (allGranted){
                    requestPermission(code);
                }else{
                    ActivityCompat.requestPermissions(this, permission, code);
                }
                break;
        }
    }

    /**
     * Takes one permission per request code. When it is missing, it shows an explanation dialog if
     * the system asks for one, otherwise it requests the permission directly; when it is held, the
     * action runs right away.
     */
    public void cheakPermission(String permission, final int code) {
        switch (code){
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Either fine or coarse location already granted is enough to skip the request and
                // go straight to requestPermission.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the explanation, fine and coarse location are requested
                                // together, although the direct path below asks only for the
                                // permission passed in.
                                ActivityCompat.requestPermissions(DetailActivity.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        code);
                            }
                        };

                        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        EventUtil.dialogSimple(this, getString(R.string.ask_gps_on_off), ok, no, R.string.text_yes, R.string.text_no, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
                    }
                } else {
                    // 권한 체크
                    requestPermission(code);
                }
                break;
            case Constant.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // 마시멜로 미만에서는 호출되지 않음.
                        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(DetailActivity.this,
                                        new String[]{permission},
                                        code);
                            }
                        };

                        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        EventUtil.dialogSimple(this, getString(R.string.ask_save_phone_number), ok, no, R.string.text_yes, R.string.text_no, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
                    }
                } else {
                    requestPermission(code);
                }
                break;
            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // 마시멜로 미만에서는 호출되지 않음.
                        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(DetailActivity.this,
                                        new String[]{permission},
                                        code);
                            }
                        };

                        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        EventUtil.dialogSimple(this, getString(R.string.ask_read_storage), ok, no, R.string.text_yes, R.string.text_no, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
                    }
                } else {
                    requestPermission(code);
                }
                break;
            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL:

                // This branch checks CALL_PHONE itself rather than the argument, and when it is
                // granted it calls phoneCall directly, as requestPermission would.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // 마시멜로 미만에서는 호출되지 않음.
                        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(DetailActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        code);
                            }
                        };

                        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        EventUtil.dialogSimple(this, getString(R.string.ask_phone_call), ok, no, R.string.text_yes, R.string.text_no, 2);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
                    }
                } else {
                    phoneCall();
                }
                break;
        }
    }

    private void setLocation() {
        // With location services off, no fix is attempted; setGps offers the system settings
        // screen instead.
        if (EventUtil.chkGpsService(getApplicationContext())) {
            if (mLocationFT == null) {
                mLocationFT = new LocationFT(getApplicationContext());
            }
            getLocation();
        } else {
            // 설정화면 띄워준다
            setGps();
        }
    }

    /**
     * Runs the action behind each request code once its permission is held.
     * onRequestPermissionsResult repeats the same actions for the grant path, so adding a code
     * means updating both switches.
     */
    private void requestPermission(int code) {
        switch (code) {
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                setLocation();
                break;
            case Constant.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                EventUtil.addPhoneNumber(getApplicationContext(), mName, mNumber);
                break;
            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                selectImage();
                break;
            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL:
                phoneCall();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constant.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION:
                // Only grantResults[0] decides the outcome. For the two-permission location
                // request that is the fine-location entry; a denial does nothing and shows no
                // message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (EventUtil.chkGpsService(getApplicationContext())) {
                        if (mLocationFT == null) {
                            mLocationFT = new LocationFT(getApplicationContext());
                        }
                        getLocation();
                    } else {
                        // 설정화면 띄워준다
                        setGps();
                    }
                }
                // Each case returns after handling, so unknown codes just fall out of the switch
                // after the superclass call.
                return;
            case Constant.MY_PERMISSIONS_REQUEST_WRITE_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventUtil.addPhoneNumber(getApplicationContext(), mName, mNumber);
                }
                return;
            case Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                return;
            case Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    phoneCall();
                }
                return;
        }

    }

    private void setGps() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // This result code is not PICK_PHOTO, so onActivityResult hands it to the
                // superclass and does not resume the location request.
                startActivityForResult(intent, Constant.REQUEST_CODE_CHECK_GPS);
                return;
            }
        };

        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        EventUtil.dialogSimple(this, getString(R.string.ask_gps_on_off), yesListener, noListener, R.string.text_yes, R.string.text_no, 2);
    }

    private void getLocation() {
        // Stops overlapping requests. If no fix ever arrives, the flag stays false and later calls
        // do nothing until postLocation runs.
        if (isRunningLocation) {
            isRunningLocation = false;
            mLocationFT.setLocation(new LocationFT.OnMyLocation() {
                @Override
                public void myLocation(Location location) {
                    mLat = location.getLatitude();
                    mLng = location.getLongitude();

                    // From API 33 the non-blocking Geocoder call with a listener is used; older
                    // versions resolve the address through LocationFT in the location callback
                    // itself.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
                        Geocoder geocoder  = new Geocoder(mContext, Locale.KOREA);
                        // Asks for up to two Korean-locale addresses, which LocationFT.getAddress
                        // reduces to the one string sent to the page.
                        geocoder.getFromLocation(mLat, mLng,  2, new Geocoder.GeocodeListener() {
                            @Override
                            public void onGeocode(@NonNull List<Address> addressList) {
                                mAddr = mLocationFT.getAddress(addressList);
                                postLocation();
                            }
                        });
                    } else {
                        mAddr = mLocationFT.getLatLngToAddr(DetailActivity.this, mLat, mLng);
                        postLocation();
                    }
                }
            });
        }
    }

    public void postLocation() {
        // Posting runs loadUrl on the view's UI thread, whichever thread delivered the geocoding
        // result.
        detail_webView.post(new Runnable() {
            @Override
            public void run() {
                // The address goes through escapeJs so quotes inside it cannot end the
                // single-quoted script literal; latitude and longitude are plain numbers.
                detail_webView.loadUrl("javascript:setLocation('" + String.valueOf(mLat) + "','" + String.valueOf(mLng) + "','" + EventUtil.escapeJs(mAddr) + "')");

                // Stopping and dropping the helper and resetting the flag together let the next
                // getLocation start a new request.
                if (mLocationFT != null) {
                    mLocationFT.onStop();
                }
                mLocationFT = null;
                isRunningLocation = true;
            }
        });
    }

    public void phoneCall() {
        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Permission is checked again at click time, since it can change while the dialog
                // is open.
                if (ContextCompat.checkSelfPermission(DetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // The call is counted on a background thread first, then the dialer is started
                    // with the stored number.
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

        // The confirmation text starts with the stored company name, so phoneCallWithPermission
        // must run before this.
        EventUtil.dialogSimple(this, mCompanyName + " " + getString(R.string.sure_phone_call), yesListener, noListener, R.string.text_yes, R.string.text_no, 2);
    }

    private void callPhoneCount() {
        // The HTTP post runs off the main thread because Android rejects network access on the UI
        // thread; postData's result is not used.
        Thread tr = new Thread(new Runnable() {
            @Override
            public void run() {
                CustomHttpClient customHttpClient = new CustomHttpClient();
                List<NameValuePair> postData = new ArrayList<>();
                postData.add(new BasicNameValuePair("master_ucode", mMasterCode));
                postData.add(new BasicNameValuePair("phone_number", mPhoneNumber));
                // The URL is the same domain resource joined with the call-count path.
                customHttpClient.postData(getString(R.string.ok114_domain)+getString(R.string.phone_call_url), postData);
            }
        });

        tr.start();
    }

    public void galleryCall(int minSelect, int maxSelect) {
        this.minSelect = minSelect;
        this.maxSelect = maxSelect;


        // From Android Q only READ_EXTERNAL_STORAGE is requested through the single-permission
        // path; older versions request read and write together through the array path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            cheakPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }else{
            String[] permission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            checkPermission(permission, Constant.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }

    }

    /**
     * Opens the picker with the stored bounds; the result comes back to onActivityResult under
     * PICK_PHOTO.
     */
    public void selectImage() {
        Intent intent = new Intent(DetailActivity.this, ImageSelectActivity.class);
        intent.putExtra("max_select", maxSelect);
        intent.putExtra("min_select", minSelect);
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * Stores the call details before the permission check, because the call may start only after
     * the grant callback.
     */
    public void phoneCallWithPermission(String companyName, String phoneNumber, String masterCode) {
        mCompanyName = companyName;
        mPhoneNumber = phoneNumber;
        mMasterCode = masterCode;
        cheakPermission(Manifest.permission.CALL_PHONE, Constant.MY_PERMISSIONS_REQUEST_PHONE_CALL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a successful pick is handled here, and the code assumes data carries the list.
        if(requestCode == PICK_PHOTO && resultCode == RESULT_OK){
            // The picker returns its selection as a parcelable list stored under EXTRA_TEXT.
            ArrayList<ImageData> photoList = data.getParcelableArrayListExtra(Intent.EXTRA_TEXT);
            ArrayList<ImagePath> sendList = new ArrayList<>();

            for (ImageData imageData : photoList) {

                String realExternalUri = "content://media/external/images/media/"
                        + Long.toString(imageData.getId());
                /*** bitmap to base64 : start ***/
                String base64 = null;

                // EXIF orientation is read once per image and applied after each decode, so every
                // retry is upright.
                int angle = Photo._instance.GetExifOrientation(imageData.getPath());

                // Loop: decode at sampleSize, rotate, compress to JPEG at quality 100, then
                // Base64. If the string is still at or above BASE64_STRING_MAX_LENGTH, sampleSize
                // doubles (1, 2, 4, ...), each step decoding about a quarter of the pixels of the
                // last.
                int sampleSize = 1;
                boolean reSizeFlag = true;

                // 인코딩 결과가 제한 크기 미만이 될 때까지 샘플 크기를 두 배씩 늘린다
                while (reSizeFlag) {

                    Bitmap myBitmap = Photo._instance.decodeFile(
                            imageData.getPath(), sampleSize);

                    // A null decode ends the loop. On the first pass base64 stays null and the
                    // error path below runs; on a later pass base64 keeps the last encoding, which
                    // is then sent.
                    if (myBitmap == null) break;

                    myBitmap = Photo._instance.GetRotatedBitmap(myBitmap, angle);


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    base64 = Base64.encodeToString(b, Base64.DEFAULT);

                    // Passing this check is the only other way out of the loop, besides a failed
                    // decode.
                    if (base64.length() < Constant.BASE64_STRING_MAX_LENGTH) {
                        reSizeFlag = false;
                    } else {
                        sampleSize = sampleSize * 2;
                    }

                    // The bitmap is recycled after its string is made, so each retry frees the
                    // previous pixels.
                    myBitmap.recycle();
                }

                if (base64 == null) {
                    EventUtil.dialogSimple(mContext, getString(R.string.dialog_msg_image_error), null, null, R.string.text_yes, R.string.text_no, 1);
                    // Returning ends the whole method: images handled earlier were already sent to
                    // the page, and the rest of the selection is skipped.
                    return;
                }

                // The list holds one image at a time, so the page function is called once per
                // image with a one-element array, and then the list is cleared.
                sendList.add(new ImagePath(imageData.getId(), realExternalUri, imageData.getPath(), base64));

                // TypeToken keeps the generic element type so Gson serializes ImagePath fields in
                // a JSON array.
                Type listType = new TypeToken<ArrayList<ImagePath>>() {
                }.getType();

                String posePhotoArray = new Gson().toJson(sendList, listType);

                // The JSON array is placed directly in the script as the function's argument
                // literal.
                detail_webView.loadUrl("javascript:galleryImageResultFromAndroid(" + posePhotoArray + ")");

                sendList.clear();
            }

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void refreshDetailPage() {
        detail_webView.post(new Runnable() {
            @Override
            public void run() {
                // Loading about:blank first clears the current page, then the same detail URL and
                // query load fresh; posting keeps both calls on the UI thread.
                detail_webView.loadUrl("about:blank");
                webViewPostData();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // With a modal open, Back only asks the page to close it and the activity stays.
        if (mModalOpen.equals("true")) {
            detail_webView.loadUrl("javascript:midModalClose()");
        } else if (directView ){
            ActivityUtil useAct = new ActivityUtil(mContext);
            // When opened directly and MainActivity is not running, it is started so that leaving
            // this screen still lands inside the app.
            if (!useAct.runningActivity("com.calledor.ok114.MainActivity")) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

            super.onBackPressed();
        } else {
            String url = detail_webView.getUrl();

            // getUrl can be null before any page loads, so it is replaced by "" before splitting.
            if (TextUtils.isEmpty(url)) url = "";

            // A fragment means an in-page step to undo: ".../detail?master_ucode=A1#review" splits
            // into two parts and the WebView goes back, while a URL without '#' gives one part and
            // the activity closes.
            String[] list = url.split("#");

            if(list.length >= 2){
                detail_webView.goBack();
            }else{
                super.onBackPressed();
            }
        }
    }

    public void showDialog() {
        // Each call replaces the shared static spinner, so with nested calls only the latest one
        // can be dismissed.
        lProgress = new CircularProgress(this);
        lProgress.show();
    }
    public void stopDialog() {
        lProgress.dismiss();
        lProgress = null;
    }


    /**
     * Returns the modal state last stored by setmModalOpen, "closed" by default.
     */
    public String getmModalOpen() {
        return mModalOpen;
    }

    /**
     * Any string is stored as given; onBackPressed treats only "true" as open.
     */
    public void setmModalOpen(String mModalOpen) {
        this.mModalOpen = mModalOpen;
    }

    public void tmapNavi(String code) {
        // The API key comes from string resources and is applied before the search path needs the
        // download URLs.
        TMapTapi api = new TMapTapi(getApplicationContext());
        api.setSKTMapAuthentication(getString(R.string.tmap_api_key));
        goTmapSearch(api, code);
    }

    public void goTmapSearch(final TMapTapi tMapTapi, String code) {
        ActivityUtil actUtil = new ActivityUtil(this);
        // With the navigation app installed the code is passed to EventUtil.tmapSearch; otherwise
        // an install prompt is shown.
        if (actUtil.isExistPackage(Constant.TMAP_PACKAGE_NAME)) {
            EventUtil.tmapSearch(this, code);
        } else {
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String pName = "";
                    String OperatorName = EventUtil.getOperatorName(DetailActivity.this);
                    // Uses index 1 of the download URL list when the operator name equals the
                    // checked string and index 0 otherwise, so the first branch needs at least two
                    // entries.
                    ArrayList<String> arrUrls = tMapTapi.getTMapDownUrl();
                    if (OperatorName != null && OperatorName.equals("SKTelecom")) {
                        pName = arrUrls.get(1);
                    } else {
                        pName = arrUrls.get(0);
                    }

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pName)));
                }
            };

            DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

            // Sending an empty message to a main-looper Handler runs handleMessage on the main
            // thread, so the dialog is shown there whichever thread called this.
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    EventUtil.dialogSimple(DetailActivity.this, getString(R.string.ask_install_tmap), yesListener, noListener, R.string.text_yes, R.string.text_no, 2);
                }
            }.sendEmptyMessage(0);
        }
    }

    public void shareCommon(String msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        // A chooser lets the user pick any app that accepts plain text, with a fixed Korean title.
        Intent shareIntent = Intent.createChooser(intent, "업체 공유하기");
        startActivity(shareIntent);
    }
}
