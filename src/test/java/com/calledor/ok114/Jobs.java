package com.calledor.ok114;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Shared waiting for the tests: work the main looper until the app has answered. */
final class Jobs {
    private Jobs() {
    }

    static void click(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // GPS on and location granted; the page asks, then the device reports lat/lng
    static void locate(Runnable pageAsks, double lat, double lng) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        pageAsks.run();
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(location);
    }

    // GPS off: the page asks, the ask_gps_on_off dialog shows and "예" opens the location settings for result 3
    static void gpsOffOffersSettings(Runnable pageAsks, android.app.Activity activity) {
        android.provider.Settings.Secure.putInt(activity.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_OFF);
        pageAsks.run();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        org.junit.Assert.assertEquals(activity.getString(R.string.ask_gps_on_off), shadowOf(dialog).getMessage().toString());
        click(dialog, android.content.DialogInterface.BUTTON_POSITIVE);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        org.junit.Assert.assertEquals(3, settings.requestCode);
    }

    // the page's loading dialog shows, then stops
    static void showAndStopDialog(Runnable show, Runnable stop) {
        show.run();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(dialog.isShowing());
        stop.run();
        org.junit.Assert.assertFalse(dialog.isShowing());
    }

    // an intent: link opens its app; with no app, the store page of its package
    static void intentLinkOpensAppElseStore(android.webkit.WebViewClient client, android.webkit.WebView web, String url, android.app.Activity activity) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.junit.Assert.assertTrue(client.shouldOverrideUrlLoading(web, url));
        org.junit.Assert.assertEquals("kakaolink://send?msg=1", shadowOf(activity).getNextStartedActivity().getDataString());
        android.content.ComponentName store = new android.content.ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        shadowOf(app).checkActivities(true);
        org.junit.Assert.assertTrue(client.shouldOverrideUrlLoading(web, url));
        org.junit.Assert.assertEquals("market://details?id=com.kakao.talk", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(false);
    }

    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
