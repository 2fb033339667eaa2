// Stand-in for the game SDK's analytics: no analytics or A/B server; each event is logged with the
// header info and user id set before it.
package com.ss.union.game.sdk;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LGLogManager {
    public static final String TAG = "LGLogManager";
    private static String userUniqueID;
    private static Map<String, Object> headerInfo = new HashMap<>();

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
        Log.i(TAG, "setUserUniqueID:" + id);
    }

    public static void setHeaderInfo(HashMap<String, Object> info) {
        headerInfo = info;
        Log.i(TAG, "setHeaderInfo:" + info);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3:" + event + " params:" + params + " header:" + headerInfo + " uid:" + userUniqueID);
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }
}
