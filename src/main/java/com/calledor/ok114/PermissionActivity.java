/*
 * Lets the user either grant a set of runtime permissions or skip them, and leaves for
 * MainActivity only when one of those finishes the screen. The check button builds a permission
 * list that depends on the API level and hands it to the Permissions library. Only its onGranted
 * callback saves the pref_permission flag and navigates; onDenied keeps the user here with a
 * toast. The skip button saves the same flag without asking. SplashActivity reads that flag to
 * decide whether to show this screen at all.
 */
package com.calledor.ok114;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calledor.module.PrefUtils;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.util.ArrayList;

public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PermissionActivity";
    /**
     * Set to this activity in onCreate, before any click can arrive, so that the anonymous handler
     * and the toast have a context to use.
     */
    private Context mContext;

    private Button btnPermissionCheck, btnSkip;
    private boolean peremissionDenied = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        mContext = this;

        initLayout();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; this
     * activity handles both buttons in onClick.
     */
    private void initLayout() {
        btnPermissionCheck = findViewById(R.id.btnPermissionCheck);
        btnPermissionCheck.setOnClickListener(this);

        btnSkip = findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnPermissionCheck: {
                String[] permissions;
                // On Q and later the list drops WRITE_EXTERNAL_STORAGE, and on TIRAMISU and later
                // it asks for READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE. For example, API
                // 33 requests four entries (contacts, location, phone, images), while API 28 uses
                // the five-entry literal below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ArrayList<String> permissionArr = new ArrayList<>();
                    permissionArr.add(Manifest.permission.WRITE_CONTACTS);
                    permissionArr.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    permissionArr.add(Manifest.permission.CALL_PHONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionArr.add(Manifest.permission.READ_MEDIA_IMAGES);
                    } else {
                        permissionArr.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    permissions = permissionArr.toArray(new String[permissionArr.size()]);
                } else {
                    permissions = new String[]{
                            Manifest.permission.WRITE_CONTACTS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE,
                    };
                }
                // The two null arguments leave the library's optional extras unset; the handler's
                // callbacks decide what happens after the request.
                Permissions.check(mContext, permissions, null, null,
                        new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                // The flag is written before navigating so that the next launch of
                                // SplashActivity goes straight to MainActivity.
                                PrefUtils.putBoolean(mContext, getString(R.string.pref_permission), true);
                                startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                Toast.makeText(mContext, "권한을 모두 허용하시면 모든 기능을 이용할 수 있습니다.", Toast.LENGTH_SHORT).show();
                            }
                        });

                break;
            }

            // Skip stores the same flag as a full grant, so later launches don't return here even
            // though nothing was granted.
            case R.id.btnSkip:
                PrefUtils.putBoolean(mContext, getString(R.string.pref_permission), true);
                startActivity(new Intent(PermissionActivity.this, MainActivity.class));
                finish();
                break;
        }
    }
}
