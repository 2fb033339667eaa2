/*
 * Android application entry point that, at process start, initialises the JS bridge and
 * TalkingData analytics, then reads ad and channel settings from the manifest meta-data into
 * ChannelManager. The PLATFORM value picks how those IDs are read, and the JL_CHANNEL value can
 * switch off banner and interstitial display on the bridge.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.raldador.common.manager.ChannelManager;
import com.raldador.teagame.JSAndroidBradge;
import com.tendcloud.tenddata.TalkingDataGA;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        JSAndroidBradge.applicationInit(this);
        // sdk application 调用
        try {
            // GET_META_DATA is required; without it ApplicationInfo.metaData is not filled in.
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            TalkingDataGA.init(this, bundle.getString("TD_APP_ID"),
                    bundle.getString("TD_CHANNEL_ID"));
            String platform = bundle.getString("PLATFORM");
            Log.v("jswrapper", platform);
            // The chuanshanjia branch reads the IDs with getInt and turns them into strings, so
            // they must be numeric in the manifest; Bundle.getInt yields 0 for a missing key. The
            // topon branch reads the same keys as strings.
            if (platform.equals("chuanshanjia")){
                ChannelManager.getInstance().setParam(String.valueOf(bundle.getInt("APP_ID")),
                        String.valueOf(bundle.getInt("APP_KEY")), String.valueOf(bundle.getInt("UNIT_ID")),
                        String.valueOf(bundle.getInt("INTERSTITIAL_ID")), String.valueOf(bundle.getInt("BANNER_ID")),
                        String.valueOf(bundle.getInt("JL_APP_ID")), bundle.getString("JL_CHANNEL"),
                        String.valueOf(bundle.getInt("HAWKEYE_ID")));
            } else if (platform.equals("topon")){
                ChannelManager.getInstance().setParam(bundle.getString("APP_ID"), bundle.getString("APP_KEY"),
                        bundle.getString("UNIT_ID"), bundle.getString("INTERSTITIAL_ID"), bundle.getString("BANNER_ID"),
                        String.valueOf(bundle.getInt("JL_APP_ID")), bundle.getString("JL_CHANNEL"),
                        String.valueOf(bundle.getInt("HAWKEYE_ID")));
            }
            // For the taptap channel, setNotShowBannerAndIns is called on the bridge.
            if (bundle.getString("JL_CHANNEL").equals("taptap")) {
                JSAndroidBradge.setNotShowBannerAndIns();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught here: the error is logged and startup goes on to
            // super.onCreate().
            Log.e("MyApplication",
                    "Dear developer. Don't forget to configure <meta-data android:name=\"TD_APP_ID\" android:value=\"testValue\"/> in your AndroidManifest.xml file.");
        }
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The base context must be attached before MultiDex.install can load the secondary dex
        // files.
        super.attachBaseContext(context);
        //解决分包问题
        MultiDex.install(this);
    }
}
