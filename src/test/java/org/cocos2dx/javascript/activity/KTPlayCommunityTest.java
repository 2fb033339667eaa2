/*
 * Exercises KTPlayManager and reads two logs: bridge calls to JavaScript, and the KTPlay tag's
 * record of community calls. Login with a user id must register sound and activity listeners that
 * pause and resume game music and fetch new forum messages. showForum must set a nickname of the
 * form name[id] and open the community whether or not a user is logged in. A null id must refuse
 * login. The listeners and the logged-in user sit in static fields, so each test clears the
 * listeners first and logs out at the end.
 */
package org.cocos2dx.javascript.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ktplay.open.KTPlay;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class KTPlayCommunityTest {

    @Before
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Without this reset, listeners registered by an earlier test would survive into this one
        // and hide a missing registration.
        KTPlay.soundStartListener = null;
        KTPlay.soundStopListener = null;
        KTPlay.activityStatusChangedListener = null;
        ShadowLog.clear();
    }

    @After
    public void logOut() {
        // Logging out clears the static current user, so one test's session does not carry into
        // the next.
        KTPlayManager.getInstance().logout();
    }

    private static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void loginRegistersTheCommunityEventsAndShowForumOpensIt() {
        KTPlayManager.loginKTPlay("42", "Player");
        KTPlay.soundStartListener.onSoundStart();
        KTPlay.soundStopListener.onSoundStop();
        KTPlay.activityStatusChangedListener.onActivityChanged(true);
        // Only the change to true reaches JS: the expected list holds a single getNewForumMsg.
        KTPlay.activityStatusChangedListener.onActivityChanged(false);
        assertEquals(Arrays.asList("KTPlayMgr.pauseGameMusic();", "KTPlayMgr.resumeGameMusic();",
                "KTPlayMgr.getNewForumMsg();"), logs(Cocos2dxJavascriptJavaBridge.TAG));

        KTPlayManager.showForum("A1", "PlayerOne");
        // PlayerOne appears as Player while Bob stays whole in the next test, so longer names are
        // shortened before the [id] part is added.
        assertEquals(Arrays.asList("loginWithGameUser:42", "updateProfile:Player[A1]", "show community"),
                logs("KTPlay"));
    }

    @Test
    public void nicknameKeepsShortOrMissingPartsAndTheForumOpensLoggedOut() {
        KTPlayManager.showForum(null, "Bob");
        KTPlayManager.showForum("A1", null);
        // Neither call logged in, yet both must update the profile and open the community; a
        // missing part is left empty inside name[id].
        assertEquals(Arrays.asList("updateProfile:Bob[]", "show community", "updateProfile:[A1]", "show community"),
                logs("KTPlay"));
    }

    @Test
    public void refusedLoginRegistersNoListenerAndAKeptSessionRegistersThem() {
        // The log line loginWithGameUser: with nothing after it shows the null id reaches the
        // account service as an empty string, which refuses it.
        KTPlayManager.loginKTPlay(null, "Player");
        assertNull(KTPlay.soundStartListener);

        KTPlayManager.loginKTPlay("42", "Player");
        KTPlay.soundStartListener = null; // a restart keeps the session but not the listeners
        KTPlay.activityStatusChangedListener = null;
        // The log has no loginWithGameUser:43, so a kept session must not log in again, yet it
        // must register both listeners again.
        KTPlayManager.loginKTPlay("43", "Player");
        KTPlay.soundStartListener.onSoundStart();
        KTPlay.activityStatusChangedListener.onActivityChanged(true);
        assertEquals(Arrays.asList("KTPlayMgr.pauseGameMusic();", "KTPlayMgr.getNewForumMsg();"),
                logs(Cocos2dxJavascriptJavaBridge.TAG));
        assertEquals(Arrays.asList("loginWithGameUser:", "loginWithGameUser:42"), logs("KTPlay"));
    }

    @Test
    public void communityCallsReachTheCommunityWithTheirValues() {
        KTPlayManager.showInterstitial("sign-1");
        KTPlayManager.setForumNotificationEnabled(false);
        KTPlayManager.showHeroDiscussInForum("https://hero/1");
        KTPlayManager.getInstance().logout();
        assertEquals(Arrays.asList("showInterstitialNotification:sign-1", "setNotificationEnabled:false",
                "openDeepLink:https://hero/1", "logout"), logs("KTPlay"));
    }
}
