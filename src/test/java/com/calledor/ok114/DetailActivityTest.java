/*
 * Robolectric tests for the company detail screen, driven through the JSDetail bridge that its
 * WebView registers as AndroidDetail. Each test begins with a detail for code C1, and start
 * rebuilds the activity and refreshes web and js when a test needs another intent.
 * RecordingWebView keeps every loaded URL, with posts logged as POST, address and body, so
 * assertions read the last one. Tests that report to the site start server, and stopServer shuts
 * it down after each test. Shared steps for dialogs, location, intent links and waiting live in
 * Steps.
 */
package com.calledor.ok114;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.calledor.web.JSDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class DetailActivityTest {
    private static final String DETAIL_URL = "https://www.ok114.co.kr/mobile/searchCompanyDetail.json";

    private final Application app = RuntimeEnvironment.getApplication();
    private DetailActivity detail;
    private WebView web;
    private JSDetail js;
    /**
     * Null unless a test starts it, which is why stopServer checks it.
     */
    private StandInServer server;

    @Before
    public void openDetail() {
        start(new Intent(app, DetailActivity.class).putExtra("code", "C1"));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so onCreate has
        // already loaded the page and registered the bridge.
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        web = detail.findViewById(R.id.detail_webView);
        // Null if the activity registers the bridge under another name, and then every js call in
        // the tests fails.
        js = (JSDetail) shadowOf(web).getJavascriptInterface("AndroidDetail");
    }

    private String lastUrl() {
        List<String> urls = RecordingWebView.urls(web);
        // Throws when no URL has been loaded yet, since the index is then -1.
        return urls.get(urls.size() - 1);
    }

    private void clickYes() {
        Steps.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    // a deep link opens the company, whose page shows its map; back opens main
    @Test
    public void deepLinkOpensCompanyShowsMapAndBackOpensMain() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ok114://detail?code=C9")));
        assertEquals(DETAIL_URL + "?master_ucode=C9", lastUrl());
        // Robolectric renders no page, so the finish callback is called by hand; that callback is
        // what triggers mapShow.
        shadowOf(web).getWebViewClient().onPageFinished(web, DETAIL_URL + "?master_ucode=C9");
        assertEquals("javascript:mapShow()", lastUrl());
        // Back from this deep-linked detail starts MainActivity and finishes the detail.
        detail.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    // an intent: link on the company page opens its app, else its store page
    @Test
    public void intentLinkOpensAppElseStorePage() {
        // Steps checks both the installed-app case and the store fallback for this standard intent
        // form.
        Steps.intentLinkOpensAppElseStore(shadowOf(web).getWebViewClient(), web, "intent://send?msg=1#Intent;scheme=kakaolink;package=com.kakao.talk;end", detail);
    }

    // GPS off offers the location settings; once on, the location goes to the page
    @Test
    public void locationWithGpsOffOffersSettingsThenGoesToPage() {
        // Both location permissions are granted, so the flow reaches the GPS check rather than a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Steps.gpsOffOffersSettings(js::getLocation, detail);
        Steps.locate(js::getLocation, 35.1, 129.0);
        // The location arrives asynchronously, hence the wait. The page call carries latitude,
        // longitude and an empty third value.
        Steps.waitUntil(() -> RecordingWebView.urls(web).contains("javascript:setLocation('35.1','129.0','')"));
    }

    @Test
    public void phoneCallIsCountedAndDialed() throws Exception {
        server = new StandInServer("10", "", "");
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Dialing needs the confirm dialog. After yes, the activity starts tel: dialing and
        // reports the call to server in the background, so the count is polled.
        js.callPhone("OK상사", "0511234567", "M200");
        clickYes();
        assertEquals("tel:0511234567", shadowOf(detail).getNextStartedActivity().getDataString());
        Steps.waitUntil(() -> server.callCount("M200", "0511234567") == 1);
    }

    @Test
    public void shareThroughChooserAndSms() {
        js.shareCommon("OK상사");
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals("OK상사", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The SMS intent has an empty recipient and carries the link in sms_body.
        js.sendSms("https://www.ok114.co.kr/c/1");
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("https://www.ok114.co.kr/c/1", sms.getStringExtra("sms_body"));
    }

    @Test
    public void facebookShareOpensSharePage() {
        // FaceBook takes its share branch here; only the link reaches the share address, and the
        // name does not.
        js.snsShareFacebook("https://www.ok114.co.kr/c/S1", "푸른약국");
        FaceBook fb = Robolectric.buildActivity(FaceBook.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode("https://www.ok114.co.kr/c/S1"),
                shadowOf((WebView) fb.findViewById(R.id.facebook_web_view)).getLastLoadedUrl());
    }

    // OAuth in TwitterWebActivity, then the status is posted
    @Test
    public void twitterShareSignsInAndPostsStatus() throws Exception {
        server = new StandInServer("10", "", "");
        server.start();
        js.snsShareTwitter("OK상사 https://www.ok114.co.kr/c/1");
        // TwitterActivity is started for a result. It then starts TwitterWebActivity for sign-in,
        // which the test builds from that request.
        TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        Steps.waitUntil(() -> shadowOf(twitter).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(twitter).getNextStartedActivityForResult().intent;
        TwitterWebActivity page = Robolectric.buildActivity(TwitterWebActivity.class, signIn).setup().get();
        WebView pageWeb = page.findViewById(R.id.twitter_web_view);
        HttpURLConnection auth = (HttpURLConnection) new URL(shadowOf(pageWeb).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read and handed to the page's
        // client the way a WebView redirect would reach it.
        auth.setInstanceFollowRedirects(false);
        assertTrue(shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, auth.getHeaderField("Location")));
        // The sign-in page's result is delivered to TwitterActivity as its activity result; it
        // then posts the status and finishes.
        shadowOf(twitter).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Steps.waitUntil(twitter::isFinishing);
        assertEquals("OK상사 https://www.ok114.co.kr/c/1", server.lastStatus);
    }

    @Test
    public void contactIsSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        js.addPhoneNumber("OK상사", "0212345678");
        assertEquals(app.getString(R.string.success_add_phone_number), ShadowToast.getTextOfLatestToast());
        String ops = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
        // The check looks for name and number anywhere in the operations' text, not in specific
        // fields.
        assertTrue(ops.contains("OK상사") && ops.contains("0212345678"));
    }

    // navigation apps, or their install
    @Test
    public void navigationOpensAppsOrOffersInstall() {
        js.kakaoNavi("kakaonavi://navigate?name=OK");
        clickYes();
        // The navigation app is not installed yet, so yes on the install dialog opens its store
        // page.
        assertEquals("market://details?id=com.locnall.KimGiSa", shadowOf(detail).getNextStartedActivity().getDataString());
        js.tmapNavi("OK상사/37.5/127.0");
        // The second dialog is posted to the main looper, so it exists only after the looper is
        // idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ask_install_tmap), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickYes();
        assertEquals("market://details?id=com.skt.tmap.ku", shadowOf(detail).getNextStartedActivity().getDataString());

        // Installing both packages makes the same calls take the launch path.
        for (String name : new String[]{"com.locnall.KimGiSa", "com.skt.tmap.ku"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        js.kakaoNavi("kakaonavi://navigate?name=OK");
        assertEquals("kakaonavi://navigate?name=OK", shadowOf(detail).getNextStartedActivity().getDataString());
        js.tmapNavi("OK상사/37.5/127.0");
        // This start goes through the application context, so it is read from the app shadow. The
        // argument splits on / into name, latitude and longitude, so 37.5 becomes goaly and 127.0
        // becomes goalx.
        Uri route = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("OK상사", route.getQueryParameter("goalname"));
        assertEquals("37.5", route.getQueryParameter("goaly"));
        assertEquals("127.0", route.getQueryParameter("goalx"));
    }

    // modal, reload, goBack, #-urls and leaving the detail
    @Test
    public void pageStateControlsBackReloadAndFinish() {
        // While the modal is open, back closes it through the page instead of leaving. Setting
        // closed ends that state for the later back presses.
        js.setModalState("true");
        detail.onBackPressed();
        assertEquals("javascript:midModalClose()", lastUrl());
        js.setModalState("closed");

        js.reload();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> urls = RecordingWebView.urls(web);
        // reload clears the page with about:blank and then loads the detail URL again; both loads
        // appear only after the posted work is idled.
        assertEquals("about:blank", urls.get(urls.size() - 2));
        assertEquals(DETAIL_URL + "?master_ucode=C1", lastUrl());

        js.goBack("C2");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // goBack with a code posts master_ucode=C2 to the detail address instead of stepping
        // through history.
        assertEquals("POST " + DETAIL_URL + " master_ucode=C2", lastUrl());

        web.loadUrl(DETAIL_URL + "#photo");
        shadowOf(web).setCanGoBack(true);
        // With history present and a # address loaded, back steps back in the WebView and leaves
        // the activity open.
        detail.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(detail.isFinishing());

        js.finishDetail();
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    // local JSON store
    @Test
    public void jsonInfoIsKeptPerKeyAndEmptyWhenMissing() {
        // A missing key reads as an empty string, not null, both in the database and through the
        // bridge. A second set for the same key replaces the first, and other keys stay empty.
        assertEquals("", new com.calledor.db.DataBaseHelper(app).getJson("recent"));
        assertEquals("", js.getJsonInfo("recent"));
        js.setJsonInfo("recent", "{\"a\":1}");
        js.setJsonInfo("recent", "{\"a\":2}");
        assertEquals("{\"a\":2}", js.getJsonInfo("recent"));
        assertEquals("", js.getJsonInfo("other"));
        assertEquals("", new com.calledor.db.DataBaseHelper(app).getJson("other"));
    }

    @Test
    public void pageShowsAndStopsLoadingDialog() {
        Steps.showAndStopDialog(js::showDialog, js::stopDialog);
    }
}
