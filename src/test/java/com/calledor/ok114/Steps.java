/*
 * Helpers shared by the activity tests: pressing dialog buttons, faking location with GPS on or
 * off, checking the loading dialog, checking intent: links, and waiting. Steps that make the app
 * act then drain the main looper, so callbacks it posted have run before the asserts. waitUntil
 * polls with a wall-clock limit, for results that arrive from other threads.
 */
package com.calledor.ok114;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.constant.Constant;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Steps the tests share, and waiting: work the main looper until the app has answered. */
final class Steps {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private Steps() {
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        // Running the main looper lets work posted by the click, such as starting an activity,
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // GPS on and location granted; the page asks, then the device reports lat/lng
    static void locate(Runnable pageAsks, double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted, so the app's permission check passes
        // whichever one it tests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The page asks before a fix exists, so the app's location request is in place when
        // simulateLocation delivers the fix. For example, locate(ask, 37.5, 127.0) reports a GPS
        // fix at those coordinates.
        pageAsks.run();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    // GPS off: the page asks, the ask_gps_on_off dialog shows and "예" opens the location settings for the GPS request code
    static void gpsOffOffersSettings(Runnable pageAsks, Activity activity) {
        // Location mode off makes the device report location as disabled, which is what brings up
        // the ask_gps_on_off dialog.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        pageAsks.run();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ask_gps_on_off), shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The settings screen must be started for a result, so the request code can be checked
        // along with the action.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(Constant.REQUEST_CODE_CHECK_GPS, settings.requestCode);
    }

    // the page's loading dialog shows, then stops
    static void showAndStopDialog(Runnable show, Runnable stop) {
        show.run();
        // getLatestDialog returns the most recent dialog of any kind, so show must be what creates
        // the loading dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        stop.run();
        assertFalse(dialog.isShowing());
    }

    // an intent: link opens its app; with no app, the store page of its package
    static void intentLinkOpensAppElseStore(WebViewClient client, WebView web, String url, Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        // The first pass runs with activity checking off, so the app intent is started whether or
        // not an app can take it.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        assertEquals("kakaolink://send?msg=1", shadowOf(activity).getNextStartedActivity().getDataString());
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        // A Play Store activity that handles VIEW intents with the market scheme is registered.
        // That leaves the market intent, and only it, with something to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        // With checking on, starting an intent no activity resolves fails. So the kakaolink intent
        // fails and the app falls back to the store page of the package.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        assertEquals("market://details?id=com.kakao.talk", shadowOf(activity).getNextStartedActivity().getDataString());
        // Checking is switched back off so later steps in the same test start intents freely.
        shadowOf(app).checkActivities(false);
    }

    static void waitUntil(BooleanSupplier done) {
        // Fifteen seconds of wall-clock time before the wait fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Each pass runs the main looper, so results that background work posted to the main
            // thread get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the other threads time to make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure rather than a silent return.
                throw new AssertionError(e);
            }
        }
    }
}
