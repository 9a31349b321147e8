/*
 * Answers three questions about the app's environment using the context passed to the constructor:
 * whether a package is installed, this app's own version code, and whether a given activity class
 * is the base of one of this app's tasks. Each method reads that context when it is called, so it
 * must be non-null before any call.
 */
package com.calledor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class ActivityUtil {
    private Context mContext = null;
    private String TAG = "ActivityUtil";

    public ActivityUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns true when the package manager finds the trimmed name. A lookup failure is caught,
     * logged and reported as false, so callers never see NameNotFoundException.
     */
    public boolean isExistPackage(String PackageName) {
        try {
            PackageManager mPackageManager = mContext.getPackageManager();
            mPackageManager.getPackageInfo(PackageName.trim(), PackageManager.GET_META_DATA);
            Log.d(TAG,"패키지가 설치 되어 있습니다.");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"패키지가 설치 되어 있지 않습니다.");
            return false;
        }
    }

    /**
     * Returns this app's versionCode, or 0 when the lookup of its own package fails.
     */
    public int getAppVersionCode(){
        int version = 0;
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Checks only on API 23 (M) and above; below that it returns false without looking. The name
     * must match a task's base activity class name exactly, fully qualified. A task with no base
     * activity compares as "", so it never matches a non-empty name.
     */
    public boolean runningActivity(String findClassName){
        ActivityManager activitymanager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            for(ActivityManager.AppTask task : activitymanager.getAppTasks()){
                String className = task.getTaskInfo().baseActivity != null ? task.getTaskInfo().baseActivity.getClassName() : "";

                if(findClassName.equals(className)){
                    return true;
                }
            }
        }

        return false;
    }
}
