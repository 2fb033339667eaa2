// Stand-in for the AppLog game event helper: each event goes to the analytics stand-in.
package com.bytedance.applog;

import com.ss.union.game.sdk.LGLogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        report("register", "method", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        report("login", "method", method, isSuccess);
    }

    public static void onEventUpdateLevel(int level) {
        report("update_level", "lev", level, true);
    }

    private static void report(String event, String key, Object value, boolean isSuccess) {
        try {
            LGLogManager.onEventV3(event, new JSONObject().put(key, value).put("is_success", isSuccess));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
