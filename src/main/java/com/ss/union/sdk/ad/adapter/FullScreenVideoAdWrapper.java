/*
 * Adapts a loaded TTFullScreenVideoAd to the LGFullScreenVideoAd interface so callers deal only
 * with the LG callback types. The two setters install SDK listeners that forward every event
 * one-to-one to the caller's callback, while the other methods read or drive the held ad directly.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;
import android.support.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;

public class FullScreenVideoAdWrapper implements LGFullScreenVideoAd {
    /**
     * The loaded SDK ad; both setters and getInteractionType check it for null first, then do
     * nothing or report UNKNOWN.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    /**
     * Package-private, so instances come from within this package, such as from AdManagerAdapter's
     * full-screen load.
     */
    FullScreenVideoAdWrapper(TTFullScreenVideoAd ad) {
        this.fullScreenVideoAd = ad;
    }


    @Override
    public void setInteractionCallback(final LGFullScreenVideoAd.InteractionCallback callback) {
        if (fullScreenVideoAd == null) {
            return;
        }
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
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
            public void onSkippedVideo() {
                callback.onSkippedVideo();
            }
        });

    }

    @Override
    public void setDownloadCallback(final LGAppDownloadCallback callback) {
        // Leaves the SDK ad untouched when either the ad or the callback is null.
        if (fullScreenVideoAd == null || callback == null) {
            return;
        }

        fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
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
        if (fullScreenVideoAd == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        // Converts the SDK's integer interaction type into the LGBaseAd enum through
        // InteractionType.getType.
        return LGBaseAd.InteractionType.getType(fullScreenVideoAd.getInteractionType());
    }

    /**
     * Must be called on the main thread, as annotated; the Activity is handed to the SDK ad to
     * show the video.
     */
    @MainThread
    @Override
    public void showFullScreenVideoAd(Activity activity) {
        fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void setShowDownLoadBar(boolean show) {
        // Passed straight to the SDK ad, which decides whether the download bar appears.
        fullScreenVideoAd.setShowDownLoadBar(show);

    }
}
