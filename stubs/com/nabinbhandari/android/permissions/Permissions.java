/*
 * Stand-in for the nabinbhandari Android-Permissions library, which no registry
 * serves: asks the system for the permissions not yet granted, through
 * PermissionsActivity, and tells the handler the answer.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {
    static PermissionHandler sHandler;

    /**
     * Unlike the library, this stub ignores rationale and options; the library can show the
     * rationale first.
     */
    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionHandler handler) {
        ArrayList<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            handler.onGranted();
            return;
        }
        sHandler = handler;
        context.startActivity(new Intent(context, PermissionsActivity.class)
                .putExtra("permissions", needed.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
