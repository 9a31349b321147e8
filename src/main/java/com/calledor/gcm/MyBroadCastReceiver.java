/*
 * Handles the registration-complete broadcast by keeping its token extra in a public field and
 * ignores every other action.
 */
package com.calledor.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calledor.constant.Constant;

public class MyBroadCastReceiver extends BroadcastReceiver {

    /**
     * Holds the last token received. It can be null, because the service sends the completion
     * broadcast even when getToken fails.
     */
    public String token;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equals(Constant.REGISTRATION_COMPLETE)) {
            token = intent.getStringExtra("token");
            Log.v("HSJ", "홍홍    token    :" + token);
		}
	}
}
