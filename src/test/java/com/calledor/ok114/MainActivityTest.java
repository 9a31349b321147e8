/*
 * Robolectric tests for the main screen and the screens it opens, driven mostly through the JSMain
 * bridge that its WebView registers as Android. startMain builds a fresh MainActivity before each
 * test, and start rebuilds it with another intent and refreshes web and js. RecordingWebView logs
 * each loaded URL, so the page-side effect of a call is read from urls() or lastUrl(). Work that
 * crosses threads, such as location, push registration, call reports and speech, is awaited with
 * Steps.waitUntil. server is started only by tests that talk to the site, and Media serves gallery
 * rows to the image tests.
 */
package com.calledor.ok114;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.calledor.constant.Constant;
import com.calledor.gcm.RegistrationIntentService;
import com.calledor.module.LocationFT;
import com.calledor.module.PrefUtils;
import com.calledor.web.JSMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {
    private static final String DOMAIN = "https://www.ok114.co.kr/";
    /**
     * The page MainActivity loads on a plain start, and the one it falls back to when a deep link
     * is refused.
     */
    private static final String MAIN_URL = DOMAIN + "mobile/frameMobileBase.crz";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private WebView web;
    private JSMain js;
    /**
     * Null unless startServer ran, which is why stopServer checks it.
     */
    private StandInServer server;

    @Before
    public void startMain() {
        start(new Intent(app, MainActivity.class));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void start(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        web = main.findViewById(R.id.main_webView);
        js = (JSMain) shadowOf(web).getJavascriptInterface("Android");
    }

    private List<String> urls() {
        return RecordingWebView.urls(web);
    }

    private String lastUrl() {
        return urls().get(urls().size() - 1);
    }

    private void startServer() throws Exception {
        // The email and name given here come back as the /me answer in the Facebook login test.
        server = new StandInServer("10", "user@ok114.co.kr", "홍길동");
        server.start();
    }

    // the main page, a deep link to an own url, and a foreign one refused
    @Test
    public void mainPageLoadsAndDeepLinkOpensOnlyOwnUrls() {
        assertEquals(MAIN_URL, lastUrl());
        // WebView debugging stays off in this build.
        assertFalse(RecordingWebView.debugging);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ok114://main?url=" + Uri.encode(DOMAIN + "mobile/event.crz"))));
        assertEquals(DOMAIN + "mobile/event.crz", lastUrl());
        // The foreign address contains the site domain only in its path, so a substring check
        // would accept it. The activity refuses it, and the main page loads instead.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ok114://main?url=" + Uri.encode("https://evil.example/" + DOMAIN))));
        assertEquals(MAIN_URL, lastUrl());
    }

    @Test
    public void linksStayInsideOrGoOutAndIntentLinksFallBackToStore() throws Exception {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The own-domain check ignores case: the upper-case address is kept in the WebView, and
        // true means the client loaded it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "HTTPS://WWW.OK114.CO.KR/mobile/a.crz"));
        assertEquals("HTTPS://WWW.OK114.CO.KR/mobile/a.crz", lastUrl());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
        // Other hosts leave the app as a browsable ACTION_VIEW for that address.
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals("https://other.example/page", out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // This nonstandard intent: form puts the package straight after Intent; with no scheme= or
        // package= keys. Both forms must still open the app or its store page.
        String intentUrl = "intent:kakaolink://send?msg=1#Intent;com.kakao.talk;end;";
        Steps.intentLinkOpensAppElseStore(client, web, intentUrl, main);
        // the standard form, scheme and package given as parameters
        Steps.intentLinkOpensAppElseStore(client, web, "intent://send?msg=1#Intent;scheme=kakaolink;package=com.kakao.talk;end", main);
        // An intent URL that cannot be parsed is left to the WebView by returning false.
        assertFalse(client.shouldOverrideUrlLoading(web, "intent:broken"));
    }

    @Test
    public void pageLoadShowsProgressAndKeepsCookiesAndScriptDialogs() {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, MAIN_URL, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The cookie is set before the finish callback so the activity can copy it into
        // pref_cookies there.
        CookieManager.getInstance().setCookie(MAIN_URL, "JSESSIONID=abc");
        client.onPageFinished(web, DOMAIN + "mobile/list.crz");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("JSESSIONID=abc", PrefUtils.getString(main, R.string.pref_cookies));

        // onJsConfirm shows a native dialog with the page's message, and the negative button
        // closes it.
        android.webkit.JsResult result = new android.webkit.JsResult(null);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, MAIN_URL, "삭제할까요?", result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("삭제할까요?", shadowOf(dialog).getMessage().toString());
        Steps.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    // location to the page and the preferences
    @Test
    public void locationGoesToPageAndPreferences() {
        Steps.locate(js::getLocation, 37.5, 127.25);
        Steps.waitUntil(() -> urls().contains("javascript:setLocation('37.5','127.25','')"));
        // The coordinates are also kept in preferences as the same strings the page receives.
        assertEquals("37.5", PrefUtils.getString(main, R.string.pref_lat));
        assertEquals("127.25", PrefUtils.getString(main, R.string.pref_lng));
    }

    @Test
    public void gpsOffOnMainPageOffersLocationSettings() {
        // The GPS check runs when the main page finishes loading, so firing onPageFinished starts
        // it.
        Steps.gpsOffOffersSettings(() -> shadowOf(web).getWebViewClient().onPageFinished(web, MAIN_URL), main);
    }

    @Test
    public void addressIsTheFirstWithThreePartsElseTheFirst() {
        LocationFT ft = new LocationFT(app);
        Address two = address("서울특별시", null, "강남구", null);
        Address three = address("경기도", "성남시", "분당구", null);
        // The first address that has admin area, sub-admin area and locality all set wins. two
        // lacks a sub-admin area, so three is chosen and the later four-part address is never
        // reached. With only two, the first address is used and its null part is skipped. An empty
        // list gives an empty string.
        assertEquals("경기도 성남시 분당구", ft.getAddress(Arrays.asList(two, three, address("a", "b", "c", "d"))));
        assertEquals("서울특별시 강남구", ft.getAddress(Arrays.asList(two)));
        assertEquals("", ft.getAddress(Arrays.<Address>asList()));
        ft.onStop();
    }

    private static Address address(String admin, String subAdmin, String locality, String thoroughfare) {
        Address a = new Address(Locale.KOREA);
        a.setAdminArea(admin);
        a.setSubAdminArea(subAdmin);
        a.setLocality(locality);
        a.setThoroughfare(thoroughfare);
        return a;
    }

    // pick a photo, scaled until its base64 is under 2 MB, to the page
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsScaledBelowTwoMegabytesForPage() throws Exception {
        File file = new File(app.getCacheDir(), "noise.jpg");
        // Random noise saved at quality 100 keeps the JPEG large, so the image has to be scaled
        // down; seed 1 makes the file the same on every run.
        int[] pixels = new int[1500 * 1500];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0xffffff);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 1500, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // One gallery row, ID 7 and the file path. The provider takes the media authority, so the
        // app's image queries reach it.
        Media.rows = new Object[][]{{7L, file.getPath()}};
        Robolectric.setupContentProvider(Media.class, "media");
        // Storage permission is granted so the gallery request goes straight to
        // ImageSelectActivity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        js.chooseImg(1, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.image_list);
        // One row is checked and confirmed, which meets both the minimum and the maximum of 1.
        list.performItemClick(null, 0, 0);
        select.findViewById(R.id.btnSelectDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        String call = lastUrl();
        assertTrue(call.startsWith("javascript:galleryImageResultFromAndroid("));
        // The JSON array is the text between the first ( and the closing ), the single argument of
        // the page call.
        JSONObject sent = new JSONArray(call.substring(call.indexOf('(') + 1, call.length() - 1)).getJSONObject(0);
        assertEquals(7, sent.getLong("ID"));
        // The content URI is built from row ID 7, not from the file path.
        assertEquals("content://media/external/images/media/7", sent.getString("UriPath"));
        String base64 = sent.getString("Base64");
        assertTrue(base64.length() < Constant.BASE64_STRING_MAX_LENGTH);
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // 750 is 1500 halved; that is the size at which the base64 came in under the limit.
        assertEquals(750, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void imageSelectKeepsToMaximumAndRefusesBelowMinimum() {
        Media.rows = new Object[][]{{1L, "/a.jpg"}, {2L, "/b.jpg"}, {3L, "/c.jpg"}};
        Robolectric.setupContentProvider(Media.class, "media");
        Intent intent = new Intent(app, ImageSelectActivity.class).putExtra("max_select", 2).putExtra("min_select", 2);
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.image_list);
        list.performItemClick(null, 0, 0);
        select.findViewById(R.id.btnSelectDone).performClick();
        // One pick under a minimum of 2 is refused with a toast, and the screen stays open.
        assertEquals("사진을 2장 이상 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        list.performItemClick(null, 1, 1);
        // Row 0 is still checked, so with a maximum of 2 the click on row 2 is refused. The result
        // holds a.jpg then b.jpg, and index 1 is b.jpg.
        list.performItemClick(null, 2, 2);
        assertEquals(2, list.getCheckedItemCount());
        select.findViewById(R.id.btnSelectDone).performClick();
        List<com.calledor.model.ImageData> picked = shadowOf(select).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_TEXT);
        assertEquals("/b.jpg", picked.get(1).getPath());
    }

    /** The device's images, as MediaStore answers. */
    public static class Media extends ContentProvider {
        /**
         * Static so each test can set it before Robolectric creates the provider.
         */
        static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        /**
         * The tests only query, so the other operations just return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // call permission, confirm, call count to the site, dial
    @Test
    public void phoneCallIsConfirmedCountedAndDialed() throws Exception {
        startServer();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        js.callPhone("OK상사", "0212345678", "M100");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message is the company name, a space and the sure_phone_call text.
        assertEquals("OK상사 " + main.getString(R.string.sure_phone_call), shadowOf(dialog).getMessage().toString());
        Steps.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent call = shadowOf(main).getNextStartedActivity();
        // CALL_PHONE is granted, so the call is placed directly with ACTION_CALL instead of
        // through a dial screen.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0212345678", call.getDataString());
        // The call is reported to server off the main thread, hence the poll for exactly one
        // count.
        Steps.waitUntil(() -> server.callCount("M100", "0212345678") == 1);
    }

    // the login page checks Play services; the token from the service reaches the page
    @Test
    public void loginPageRegistersForPushAndPageReadsToken() {
        // Starting the login page shows the progress dialog and, in this test, also triggers the
        // push registration check.
        shadowOf(web).getWebViewClient().onPageStarted(web, DOMAIN + "mobile/login.crz", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The registration service is run by hand. Its token ends up where getGcmId reads it,
        // which is what the poll waits for.
        Robolectric.buildService(RegistrationIntentService.class).create().startCommand(0, 1);
        Steps.waitUntil(() -> js.getGcmId() != null);
        assertTrue(js.getGcmId().endsWith(":GCM:" + main.getString(R.string.gcm_defaultSenderId)));
    }

    // back closes the address popup, then asks before leaving the main page
    @Test
    public void backClosesAddressPopupThenAsksBeforeExit() {
        js.setIsAddrDivVisible("true");
        main.onBackPressed();
        // With the address popup marked visible, back closes it through the page and the screen
        // stays.
        assertEquals("javascript:closeDaumPostcode()", lastUrl());
        start(new Intent(app, MainActivity.class));
        main.onBackPressed();
        // On a fresh activity the first back only warns with a toast, and the second one finishes.
        assertEquals(main.getString(R.string.ask_exit_activity), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backGoesThroughHistoryThenHome() {
        web.loadUrl(DOMAIN + "mobile/list.crz");
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        // With no history left, back loads the domain root instead of finishing.
        assertEquals(DOMAIN, lastUrl());
    }

    // Facebook login from the page, email and name back to it
    @Test
    public void facebookLoginReturnsEmailAndNameToPage() throws Exception {
        startServer();
        js.facebookLogin("login");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_FACEBOOK, started.requestCode);
        Intent intent = started.intent;
        FaceBook fb = Robolectric.buildActivity(FaceBook.class, intent).setup().get();
        WebView fbWeb = fb.findViewById(R.id.facebook_web_view);
        // The login dialog is fetched without following redirects so its Location header, the
        // redirect address with the token fragment, can be handed to the client as the WebView
        // would.
        HttpURLConnection dialog = (HttpURLConnection) new URL(shadowOf(fbWeb).getLastLoadedUrl()).openConnection();
        dialog.setInstanceFollowRedirects(false);
        assertTrue(shadowOf(fbWeb).getWebViewClient().shouldOverrideUrlLoading(fbWeb, dialog.getHeaderField("Location")));
        // The Graph request runs on a worker thread, so the test waits for finish before reading
        // the result.
        Steps.waitUntil(fb::isFinishing);
        shadowOf(main).receiveResult(intent, shadowOf(fb).getResultCode(), shadowOf(fb).getResultIntent());
        // resultType login makes the activity call joinWithFB with the email and name.
        assertEquals("javascript:joinWithFB('user@ok114.co.kr', '홍길동')", lastUrl());

        // A hand-built result checks the join branch, setJoinInfo, without a second sign-in.
        Intent join = new Intent().putExtra("email", "a@b.c").putExtra("name", "김").putExtra("resultType", "join");
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, join);
        assertEquals("javascript:setJoinInfo('a@b.c', '김')", lastUrl());
        join.putExtra("name", "O'Brien").putExtra("resultType", "login");
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, join);
        // The apostrophe in the name is escaped inside the single-quoted script string.
        assertEquals("javascript:joinWithFB('a@b.c', 'O\\'Brien')", lastUrl());
    }

    // voice search asks for the microphone, then hands the text to the page
    @Test
    public void voiceSearchAsksMicrophoneThenSendsTextToPage() {
        js.voiceSearch();
        // With no microphone permission, voiceSearch only requests it under this code.
        assertEquals(Constant.MY_PERMISSIONS_REQUEST_RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.onRequestPermissionsResult(Constant.MY_PERMISSIONS_REQUEST_RECORD_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result starts recognition, which is posted to the WebView, so the recognizer
        // appears only after a wait.
        Steps.waitUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(Arrays.asList("치킨")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        Steps.waitUntil(() -> urls().contains("javascript:voiceSearchEnd()"));
        // The top result goes to setVoiceSearchText before stopVoiceSearch sends voiceSearchEnd.
        assertTrue(urls().contains("javascript:setVoiceSearchText('치킨')"));
    }

    @Test
    public void deniedMicrophoneStopsSearchAndOffersAppSettings() {
        // A denied result shows a dialog. Its positive button ends the page's search and opens
        // this app's details settings.
        main.onRequestPermissionsResult(Constant.MY_PERMISSIONS_REQUEST_RECORD_AUDIO, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.waitUntil(() -> urls().contains("javascript:voiceSearchEnd()"));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.calledor.ok114", settings.getDataString());
    }

    // search history
    @Test
    public void searchHistoryKeepsLastTenNewestFirstWithoutRepeats() throws Exception {
        PrefUtils.putString(main, R.string.pref_search_history, "true");
        // Eleven saves and then term5 again: the history holds ten, newest first, so term1 is gone
        // and term5 moves to the front instead of appearing twice, with term11 next.
        for (int i = 1; i <= 11; i++) js.saveSearchHistory("term" + i);
        js.saveSearchHistory("term5");
        JSONArray list = new JSONArray(js.getSearchHistory());
        assertEquals(10, list.length());
        assertEquals("term5", list.getJSONObject(0).getString("text"));
        assertEquals("term11", list.getJSONObject(1).getString("text"));
        assertFalse(js.getSearchHistory().matches(".*term5.*term5.*"));

        // Deleting by the id read from the JSON removes the term5 entry.
        js.deleteSearchHistory(list.getJSONObject(0).getInt("id"));
        assertFalse(js.getSearchHistory().contains("term5"));
        js.deleteAllSearchHistory();
        assertEquals("[]", js.getSearchHistory());

        js.setSearchHistoryState("false");
        assertEquals("false", js.getSearchHistoryState());
        // With the flag set to false, saving is skipped, so the list stays empty.
        js.saveSearchHistory("hidden");
        assertEquals("[]", js.getSearchHistory());
    }

    // company detail and web detail opened from the main page
    @Test
    public void pageOpensCompanyDetailAndWebDetail() {
        js.goDetail("C 1");
        Intent detail = shadowOf(main).getNextStartedActivity();
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // The space in the code is encoded as %20 in the detail URL.
        assertEquals(DOMAIN + "mobile/searchCompanyDetail.json?master_ucode=C%201",
                shadowOf((WebView) d.findViewById(R.id.detail_webView)).getLastLoadedUrl());

        js.goWebDetail("mobile/review.crz", "master_ucode=C1&page=2");
        WebDetailActivity w = Robolectric.buildActivity(WebDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView wWeb = w.findViewById(R.id.detail_webView);
        // The relative request URL is resolved against the domain, and the param string is sent as
        // the POST body. The web detail screen also exposes the Android bridge.
        assertEquals("POST " + DOMAIN + "mobile/review.crz master_ucode=C1&page=2", RecordingWebView.urls(wWeb).get(0));
        assertNotNull(shadowOf(wWeb).getJavascriptInterface("Android"));
    }

    // share through the common chooser
    @Test
    public void shareOpensChooserWithText() {
        js.shareCommon("OK상사 https://www.ok114.co.kr/c/1");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the sending intent, which carries the text as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("OK상사 https://www.ok114.co.kr/c/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // loading dialog from the page
    @Test
    public void pageShowsAndStopsLoadingDialog() {
        Steps.showAndStopDialog(js::showDialog, js::stopDialog);
    }
}
