// Stand-in for a loaded Pangle rewarded video: showing it plays the whole ad at once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    private final AdSlot adSlot;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.adSlot = adSlot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Nothing is shown here: every callback fires at once, unlike Pangle, which plays the video
     * full screen.
     */
    public void showRewardVideoAd(Activity activity) {
        Log.i(TTAdSdk.TAG, "show reward video " + adSlot.codeId + " for " + adSlot.userID);
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, adSlot.rewardName);
        listener.onAdClose();
    }
}
