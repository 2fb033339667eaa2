// Stand-in for the Douyin open SDK's API factory.
package com.bytedance.sdk.open.aweme.impl;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {

    public static TiktokOpenApi create(Activity activity) {
        return new TiktokOpenApi(activity);
    }
}
