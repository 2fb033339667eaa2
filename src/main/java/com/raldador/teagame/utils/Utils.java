/*
 * Static helpers for the JS bridge: the device model, the "environment" meta-data value from the
 * app manifest, and posting JS code to the GL thread for evaluation.
 */
package com.raldador.teagame.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Utils {
    private static final String TAG = "jswrapper";

    /**
     * * 获取系统型号
     *
     * @return 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getEnvironment(Context context) {
        String environment = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Returns "" if the package lookup fails, and null if the manifest has no
            // "environment" entry.
            environment = appInfo.metaData.getString("environment");
            Log.i(TAG, "environment:" + (environment != null ? environment : "null"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return environment;
    }

    public static void evalString(AppActivity activity, final String jsCodeStr) {
        // The JS code runs later on the Cocos GL thread, and this method returns right away
        // without waiting for a result.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jsCodeStr);
            }
        });
    }
}
