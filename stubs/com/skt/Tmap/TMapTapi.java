/*
 * Stand-in for SK's TMap API library, which no registry serves: it hands the
 * route to the TMap app with a route intent, and names TMap's store pages.
 */
package com.skt.Tmap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class TMapTapi {
    private final Context mContext;
    private String mApiKey;

    public TMapTapi(Context context) {
        mContext = context;
    }

    public void setSKTMapAuthentication(String apiKey) {
        mApiKey = apiKey;
    }

    public boolean invokeRoute(String name, float lat, float lng) {
        Uri uri = new Uri.Builder().scheme("tmap").authority("route")
                .appendQueryParameter("appKey", mApiKey)
                .appendQueryParameter("goalname", name)
                .appendQueryParameter("goaly", String.valueOf(lat))
                .appendQueryParameter("goalx", String.valueOf(lng)).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage("com.skt.tmap.ku");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    // 0: Google Play, 1: SK 텔레콤 가입자용 원스토어
    public ArrayList<String> getTMapDownUrl() {
        ArrayList<String> urls = new ArrayList<>();
        urls.add("market://details?id=com.skt.tmap.ku");
        urls.add("onestore://common/product/bg_update?pid=com.skt.tmap.ku");
        return urls;
    }
}
