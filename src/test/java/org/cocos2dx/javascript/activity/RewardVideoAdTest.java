/*
 * Runs TTAdverManager's rewarded-video flow and checks the JavaScript callbacks it sends. A load
 * must send the ad-loaded, shown and reward-true calls, and a second load must send them again.
 * After a play, the test takes the ad's listener by reflection and replays close, error and click
 * events to check that only a completed video rewards. An empty user id must report an error to JS
 * and log its reason, and a preload must show no ad. show must raise a toast with the given text
 * and duration.
 */
package org.cocos2dx.javascript.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    /**
     * showRewardVideoAd fires show, complete, reward and close in one call, so a played ad yields
     * exactly these three calls, with true for the reward.
     */
    private static final List<String> PLAYED = Arrays.asList("AdvertMgr.adLoadedCallback();",
            "AdvertMgr.showAdverCallBack();", "AdvertMgr.normalAdverCallBack(true);");
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static List<String> js() {
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    @Test
    public void loadAdPlaysTheAdAndRewardsOnce() {
        TTAdverManager.loadAd("金币", "user-1", "934380240");
        assertEquals(PLAYED, js());
        ShadowLog.clear();
        // A second load must play again rather than stay in the finished state of the first.
        TTAdverManager.loadAd("金币", "user-1", "934380240");
        assertEquals(PLAYED, js());
    }

    @Test
    public void closeWithoutACompletedVideoSendsNoReward() throws Exception {
        TTAdverManager.loadAd("金币", "user-1", "934380240");
        // Called only to idle the looper, so the posted load and play finish before the log is
        // cleared.
        js();
        ShadowLog.clear();
        // The loaded ad sits in a private static field, read with get(null), and its listener in
        // the ad's private listener field.
        Field adField = TTAdverManager.class.getDeclaredField("mttRewardVideoAd");
        adField.setAccessible(true);
        Field listenerField = TTRewardVideoAd.class.getDeclaredField("listener");
        listenerField.setAccessible(true);
        TTRewardVideoAd.RewardAdInteractionListener ad =
                (TTRewardVideoAd.RewardAdInteractionListener) listenerField.get(adField.get(null));

        ad.onAdClose(); // after the completed video: nothing more
        ad.onVideoError();
        ad.onAdClose(); // after the error
        ad.onAdClose(); // early close
        ad.onAdVideoBarClick();
        // The error gives errorAdverCallBack, and each close without a completed video gives
        // normalAdverCallBack(false). The bar click gives clickAdverCallback.
        assertEquals(Arrays.asList("AdvertMgr.errorAdverCallBack();", "AdvertMgr.normalAdverCallBack(false);",
                "AdvertMgr.normalAdverCallBack(false);", "AdvertMgr.clickAdverCallback();"), js());
    }

    @Test
    public void refusedLoadTellsJsAndPreloadSendsNothing() {
        // An empty user id makes the loader answer onError. That must reach JS as
        // errorAdverCallBack and be logged with its reason under jswrapper.
        TTAdverManager.loadAd("金币", "", "934380240");
        TTAdverManager.preLoadAd("user-1");
        assertEquals(Arrays.asList("AdvertMgr.errorAdverCallBack();"), js());
        assertTrue(logs("jswrapper").contains("TTAd code id and user id are required"));
        // No TTAdSdk line may start with show, so neither the refused load nor the preload may
        // play an ad.
        assertTrue(logs("TTAdSdk").stream().noneMatch(m -> m.startsWith("show")));
    }

    @Test
    public void showToastsTheMessage() {
        TTAdverManager.show(activity, "下载中", Toast.LENGTH_LONG);
        assertEquals("下载中", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
