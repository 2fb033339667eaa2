// Stand-in for the game SDK's event reporting: no analytics server, each event is logged with the
// reporter's tag.
package com.ss.union.login.sdk.event;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.open.aweme.share.Share;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    public static final String TAG = "EventReporter";
    private final String tag;

    public static class DouYinErrorEvents {
        public static final Map<Integer, String> CODE_TO_EVENT = Collections.singletonMap(
                Share.ERROR_MEDIA_MISSING, "douyin_error_media_missing");
    }

    public EventReporter(String tag) {
        this.tag = tag;
    }

    public void report(Context context, String event, String key) {
        onEvent(context, event, key);
    }

    public void report(Context context, String event, String key, int code) {
        onEvent(context, event, key, code);
    }

    public void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public void onEvent(Context context, String event, String key) {
        onEvent(context, event, key, 0);
    }

    public void onEvent(Context context, String event, String key, int code) {
        onEvent(context, event, key, code, 0L, new HashMap<String, Object>());
    }

    public void onEvent(Context context, String event, String key, int code, long costTime, Map<String, Object> extra) {
        Log.i(TAG, tag + " " + event + " key:" + key + " code:" + code + " cost:" + costTime + " extra:" + extra);
    }
}
