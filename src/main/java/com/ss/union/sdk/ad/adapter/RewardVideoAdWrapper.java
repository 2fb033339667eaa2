/*
 * Adapts a loaded TTRewardVideoAd to the LGRewardVideoAd interface, forwarding SDK playback,
 * reward and download events one-to-one to the caller's LG callbacks. Its interaction listener
 * also relays video errors and the SDK's reward verification result. The show and download-bar
 * calls go straight to the held ad.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

public class RewardVideoAdWrapper implements LGRewardVideoAd {
    /**
     * The loaded SDK ad; setDownloadCallback and getInteractionType return early or report UNKNOWN
     * when it is null.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * Package-private, so instances come from within this package, such as from AdManagerAdapter's
     * reward video load.
     */
    RewardVideoAdWrapper(TTRewardVideoAd ad) {
        this.rewardVideoAd = ad;
    }

    @Override
    public void setInteractionCallback(final LGRewardVideoAd.InteractionCallback callback) {
        // Registers a listener that relays the six SDK events, from show to reward verification,
        // to callback.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                callback.onAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                callback.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                callback.onAdClose();
            }

            @Override
            public void onVideoComplete() {
                callback.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                callback.onVideoError();
            }

            @Override
            public void onRewardVerify(boolean isSuccess, int rewardAmount, String rewardName) {
                // Passes on the SDK's verification outcome together with the reward amount and
                // name it reports.
                callback.onRewardVerify(isSuccess, rewardAmount, rewardName);
            }

        });
    }

    @Override
    public void setDownloadCallback(final LGAppDownloadCallback callback) {
        // Leaves the SDK ad untouched when either the ad or the callback is null.
        if (rewardVideoAd == null || callback == null) {
            return;
        }

        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                callback.onIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                callback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                callback.onDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                callback.onInstalled(fileName, appName);
            }
        });

    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (rewardVideoAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        // Converts the SDK's integer interaction type into the LGBaseAd enum through
        // InteractionType.getType.
        return LGBaseAd.InteractionType.getType(rewardVideoAd.getInteractionType());
    }

    /**
     * Must be called on the main thread, as annotated; the Activity is handed to the SDK ad to
     * play the reward video.
     */
    @MainThread
    @Override
    public void showRewardVideoAd(Activity activity) {
        rewardVideoAd.showRewardVideoAd(activity);
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        // Passed straight to the SDK ad, which decides whether the download bar appears.
        rewardVideoAd.setShowDownLoadBar(show);
    }

}
