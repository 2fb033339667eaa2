/*
 * Static holders that other code reads: the context stored by applicationInit, and a one-way flag
 * that setNotShowBannerAndIns only ever sets to true.
 */
package com.raldador.teagame;

import android.annotation.SuppressLint;
import android.content.Context;

public class JSAndroidBradge {
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;
    // Banners and interstitials are not shown on this channel.
    public static boolean notShowBannerAndIns = false;

    public static void applicationInit(Context context) {
        applicationContext = context;
    }

    public static void setNotShowBannerAndIns() {
        notShowBannerAndIns = true;
    }
}
