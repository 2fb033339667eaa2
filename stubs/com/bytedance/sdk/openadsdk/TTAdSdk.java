// Stand-in for the Pangle ad SDK entry point: no ad network is reached.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    static final String TAG = "TTAdSdk";
    private static final TTAdManager adManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.i(TAG, "init appId:" + config.appId + " appName:" + config.appName);
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
