// Stand-in for the KTPlay community SDK: no community server; the community is logged and its
// listeners are kept so that community events can reach them.
package com.ktplay.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class KTPlay {
    static final String TAG = "KTPlay";
    private static boolean enabled;

    public static OnSoundStartListener soundStartListener;
    public static OnSoundStopListener soundStopListener;
    public static OnActivityStatusChangedListener activityStatusChangedListener;

    public interface OnSoundStartListener {
        void onSoundStart();
    }

    public interface OnSoundStopListener {
        void onSoundStop();
    }

    public interface OnActivityStatusChangedListener {
        void onActivityChanged(boolean hasNewMsg);
    }

    public interface OnInterstitialNotificationEventListener {
        void onInterstitialNotificationEvent(String notificationSign, int event);
    }

    public static void startWithAppKey(Context context, String appKey, String appSecret) {
        enabled = true;
        Log.i(TAG, "start appKey:" + appKey);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void show() {
        Log.i(TAG, "show community");
    }

    public static void setOnSoundStartListener(OnSoundStartListener listener) {
        soundStartListener = listener;
    }

    public static void setOnSoundStopListener(OnSoundStopListener listener) {
        soundStopListener = listener;
    }

    public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
        activityStatusChangedListener = listener;
    }

    /**
     * The listener is dropped here and never receives an interstitial event, while KTPlay reports
     * the notification's events to it.
     */
    public static void showInterstitialNotification(String notificationSign, OnInterstitialNotificationEventListener listener) {
        Log.i(TAG, "showInterstitialNotification:" + notificationSign);
    }

    public static void setNotificationEnabled(boolean enabled) {
        Log.i(TAG, "setNotificationEnabled:" + enabled);
    }

    public static void openDeepLink(String link) {
        Log.i(TAG, "openDeepLink:" + link);
    }
}
