/*
 * When the instance ID token is refreshed, starts RegistrationIntentService so that a new token is
 * requested and broadcast.
 */
package com.calledor.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
