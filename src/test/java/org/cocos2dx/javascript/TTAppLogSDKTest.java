/*
 * Checks that each TTAppLogSDK call becomes one analytics log line under LGLogManager.TAG, in call
 * order. The uid and the level header set first must be carried on later events. A JSON header
 * must replace the level header. Malformed JSON for an event or a header must log nothing.
 * getAbConfig must fall back to the default it is given.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.ss.union.game.sdk.LGLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTAppLogSDKTest {

    /**
     * Keeps only the message text, so the whole sequence can be compared as one list.
     */
    private static List<String> analytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LGLogManager.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void reportsEachCallWithItsValues() {
        Robolectric.buildActivity(AppActivity.class).setup();

        TTAppLogSDK.setUserUID("u1");
        TTAppLogSDK.setHeaderInfo(3);
        TTAppLogSDK.setRegister("phone");
        TTAppLogSDK.setLogin("phone");
        TTAppLogSDK.setUpdateLevel(7);
        TTAppLogSDK.setHeaderInfoWithJson("{\"vip\":2}");
        TTAppLogSDK.notifyCustomEvent("kill", "{\"gun\":\"ak\"}");
        // Neither malformed call may add a line: the expected list ends at the kill event.
        TTAppLogSDK.notifyCustomEvent("bad", "{gun");
        TTAppLogSDK.setHeaderInfoWithJson("not json");

        assertEquals(List.of("setUserUniqueID:u1",
                "setHeaderInfo:{lev=3}",
                "onEventV3:register params:{\"method\":\"phone\",\"is_success\":true} header:{lev=3} uid:u1",
                "onEventV3:login params:{\"method\":\"phone\",\"is_success\":true} header:{lev=3} uid:u1",
                "onEventV3:update_level params:{\"lev\":7,\"is_success\":true} header:{lev=3} uid:u1",
                "setHeaderInfo:{vip=2}",
                "onEventV3:kill params:{\"gun\":\"ak\"} header:{vip=2} uid:u1"), analytics());
        // With no configured value for k, the default d comes back.
        assertEquals("d", TTAppLogSDK.getAbConfig("k", "d"));
    }
}
