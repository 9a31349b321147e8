/*
 * Robolectric tests of SplashActivity's start-up. Each test optionally starts a local
 * StandInServer with a latest-version string and builds the activity. It then waits until the
 * activity either starts another screen or shows a dialog. The three cases are an up-to-date first
 * run, a newer version sent to the store, and no server, which ends in an error dialog. The server
 * is stopped after every test.
 */
package com.calledor.ok114;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;

import com.calledor.module.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Stays null in tests that run without a server, hence the null check in stopServer.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * A null version starts no server, so the activity's version check gets no answer. Otherwise
     * the server is started before the activity is built, so it is already listening during setup.
     */
    private SplashActivity start(String latestVersion) throws Exception {
        if (latestVersion != null) {
            server = new StandInServer(latestVersion, "", "");
            server.start();
        }
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private Intent waitForStart(SplashActivity activity) {
        // peekNextStartedActivity does not consume the intent, so waitForStart can still take it
        // with getNextStartedActivity. A dialog also ends the wait, in which case the returned
        // intent is null.
        Steps.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void upToDateFirstRunOpensPermissionScreen() throws Exception {
        SplashActivity activity = start("10");
        Intent next = waitForStart(activity);
        assertNotNull(next);
        System.out.println("Start: SplashActivity reached " + next.getComponent().getShortClassName());
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        // The search-history preference is stored as the string "true", not a boolean.
        assertEquals("true", PrefUtils.getString(activity, R.string.pref_search_history));
    }

    @Test
    public void newerVersionAsksForUpdateAndOpensStore() throws Exception {
        // "11" is treated as newer than the installed app, whereas "10" in the first test counts
        // as up to date.
        SplashActivity activity = start("11");
        waitForStart(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.please_app_update), shadowOf(dialog).getMessage().toString());
        Steps.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.calledor.ok114", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noAnswerAfterThreeTriesShowsErrorThenGoesOn() throws Exception {
        // Permission is saved beforehand, so once the error dialog is confirmed the splash opens
        // MainActivity rather than the permission screen.
        PrefUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "pref_permission", true);
        SplashActivity activity = start(null);
        // The returned intent is ignored here; the wait only has to end once the error dialog
        // appears.
        waitForStart(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_version_check_error_new), shadowOf(dialog).getMessage().toString());
        Steps.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
