/*
 * Robolectric tests of PermissionActivity's three outcomes: every permission granted, every
 * permission denied, and the skip button. The two permission tests press the check button and
 * follow the started intent into the library's PermissionsActivity. They feed that activity one
 * uniform answer, then check the saved permission preference, the toast and the next started
 * screen.
 */
package com.calledor.ok114;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calledor.module.PrefUtils;
import com.nabinbhandari.android.permissions.PermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * setup() creates, starts and resumes the activity before any test clicks a button.
     */
    private final PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();

    private boolean permissionSaved() {
        // A preference that was never written reads as false, so only an explicit save makes this
        // true.
        return PrefUtils.getBoolean(activity, activity.getString(R.string.pref_permission), false);
    }

    // "check" asks the whole set; the answer decides
    private void answerCheck(int grant) {
        activity.findViewById(R.id.btnPermissionCheck).performClick();
        // getNextStartedActivity also consumes the intent, so the later check in a test sees the
        // screen opened after the answer.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionsActivity system = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // The requested permissions are read back from the shadow, so the results array below
        // matches their count and order.
        String[] asked = shadowOf(system).getLastRequestedPermission().requestedPermissions;
        // containsAll rather than equality, so further permissions in the request still pass.
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_MEDIA_IMAGES)));
        int[] results = new int[asked.length];
        Arrays.fill(results, grant);
        // Calling the callback directly plays the system's answer; the activity finishes and hands
        // the stored handler the result.
        system.onRequestPermissionsResult(1, asked, results);
    }

    @Test
    public void allGrantedSavesAndOpensMain() {
        answerCheck(PackageManager.PERMISSION_GRANTED);
        assertTrue(permissionSaved());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anyDeniedShowsToastAndStays() {
        answerCheck(PackageManager.PERMISSION_DENIED);
        assertEquals("권한을 모두 허용하시면 모든 기능을 이용할 수 있습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(permissionSaved());
        // A denial leaves the user on this screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void skipSavesAndOpensMain() {
        // Skip saves the preference without asking for any permission.
        activity.findViewById(R.id.btnSkip).performClick();
        assertTrue(permissionSaved());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
