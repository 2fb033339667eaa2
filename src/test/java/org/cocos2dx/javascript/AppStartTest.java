/*
 * Checks that the process start takes its channel settings from the manifest: before any activity
 * exists, MyApplication, analytics init, the ChannelManager ids and the banner flag are already in
 * place. Launching AppActivity must then fill the SDK config, start ads and KTPlayManager, and
 * launch GLActivity.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raldador.common.manager.ChannelManager;
import com.raldador.teagame.JSAndroidBradge;
import com.ss.union.game.sdk.SdkManager;

import org.cocos2dx.javascript.activity.TTAdverManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheManifest() {
        // The ad SDK is initialised once per process, and test classes share one: start as a fresh process.
        ReflectionHelpers.setStaticField(TTAdverManager.class, "sInit", false);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // get(0) requires the init line to be the first log under that tag.
        assertTrue(ShadowLog.getLogsForTag("TalkingDataGA").get(0).msg.contains("init appId:td-app-id channelId:taptap"));
        assertEquals("5034380", ChannelManager.getInstance().appId);
        assertEquals("934380240", ChannelManager.getInstance().unitId);
        assertEquals("taptap", ChannelManager.getInstance().jlChannel);
        // Expected to be true for this manifest's channel.
        assertTrue(JSAndroidBradge.notShowBannerAndIns);

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertEquals("hlqz1", SdkManager.getInstance().getConfig().appName);
        // The ad SDK must receive the same appId that ChannelManager holds.
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").get(0).msg.contains("appId:5034380"));
        assertTrue(ShadowLog.getLogsForTag("KTPlay").get(0).msg.contains("start appKey"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GLActivity.class.getName(), started.getComponent().getClassName());
    }
}
