/*
 * Runs on the IntentService worker thread. It gets a GCM token for the sender ID held in resources
 * and reports progress through local broadcasts: REGISTRATION_GENERATING before the request, and
 * REGISTRATION_COMPLETE with a token extra afterwards, which MyBroadCastReceiver reads.
 */
package com.calledor.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calledor.constant.Constant;
import com.calledor.ok114.R;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(new Intent(Constant.REGISTRATION_GENERATING));
        InstanceID instanceID = InstanceID.getInstance(this);
        // Stays null if getToken throws IOException; the completion broadcast below is still sent,
        // with a null extra.
        String token = null;
        try {
            // TAG is one constant string, so every instance of this service locks the same object
            // and token requests run one at a time.
            synchronized (TAG) {
                String default_senderID = getString(R.string.gcm_defaultSenderId);
                String scope = "GCM";
                token = instanceID.getToken(default_senderID, scope, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent reg_complete = new Intent(Constant.REGISTRATION_COMPLETE);
        Log.v("HSJ", "토큰생성   : " + token);

        reg_complete.putExtra("token" ,  token );
        localBroadcastManager.sendBroadcast(reg_complete);
    }
}
