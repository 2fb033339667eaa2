// Stand-in for the Douyin open SDK's API. The Douyin app is not here: share answers at once by
// starting the request's entry activity with the answer in the intent.
package com.bytedance.sdk.open.aweme.api;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.account.common.api.BDApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;

public class TiktokOpenApi {
    public static final String EXTRA_ERROR_CODE = "douyin_share_error_code";
    private final Activity activity;

    public TiktokOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean share(Share.Request request) {
        int errorCode = 0;
        for (String path : request.mediaPaths) {
            if (!new File(path).exists()) {
                errorCode = Share.ERROR_MEDIA_MISSING;
            }
        }
        activity.startActivity(new Intent().setClassName(activity, request.callerLocalEntry)
                .putExtra(EXTRA_ERROR_CODE, errorCode));
        return true;
    }

    public boolean handleIntent(Intent intent, BDApiEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        handler.onResp(response);
        return true;
    }
}
