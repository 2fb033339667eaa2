/*
 * Robolectric tests of the AI video edit, driven through the start, share and logs helpers in
 * DouYinAIShareTest and checked against the VEEditor log. They pin how clip length picks the
 * playback speed, how the effect segments are cut, and which errno JS gets for a clip that is too
 * short or for missing storage permission.
 */
package com.ss.union.sdk.videoshare;

import static org.cocos2dx.javascript.DouYinAIShareTest.*;
import static org.junit.Assert.*;

import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AiVideoEditorShareHelperTest {

    @Test
    public void speedFactorFollowsTheLength() throws Exception {
        AppActivity app = start(true);
        // 15000 ms still gets 1.0 and 30000 still gets 2.0, while 30001 already gets 3.0, so the
        // upper bound of each band is inclusive.
        int[] ms = {15000, 30000, 30001};
        String[] speeds = {"1.0", "2.0", "3.0"};
        for (int i = 0; i < ms.length; i++) {
            share(app, ms[i]);
            assertTrue(ms[i] + "", logs("VEEditor").contains("speeds:[" + speeds[i] + "]"));
        }
    }

    @Test
    public void effectSegmentsCoverTheEditedLength() throws Exception {
        AppActivity app = start(true);
        int[] ms = {3000, 14999, 45000};
        // Segments are 5000 ms wide, and each next one starts 1 ms later. 3000 gives one short
        // segment, and 14999 ends the second segment at the clip length. 45000 at speed 3.0 edits
        // to 15000, so it ends at the third segment.
        String[] segments = {"0-3000 ", "0-5000 5001-14999 ", "0-5000 5001-10000 10001-15000 "};
        for (int i = 0; i < ms.length; i++) {
            share(app, ms[i]);
            Matcher m = Pattern.compile("effect:(\\S+) (\\S+)").matcher(logs("VEEditor"));
            String found = "", last = "";
            while (m.find()) {
                found += m.group(1) + " ";
                assertNotEquals("neighbours share an effect", last, m.group(2));
                last = m.group(2);
            }
            assertEquals(segments[i], found);
        }
    }

    @Test
    public void shortVideoIsRefusedBeforeEditing() throws Exception {
        assertEquals(finish(-3001), share(start(true), 2999));
        // Only init and reset lines may appear, so the length check must fail before any edit step
        // runs.
        assertEquals("", logs("VEEditor").replaceAll("(init|reset).*\n", ""));
    }

    @Test
    public void missingStoragePermissionFails() throws Exception {
        assertEquals(finish(-3005), share(start(false), 20000));
        // Without permission, not even init is logged.
        assertEquals("", logs("VEEditor"));
    }

    /**
     * Builds the expected JS line from the result class's own message for this errno, so the test
     * does not hard-code the text.
     */
    private static String finish(int errno) {
        LGAIVideoEditorShareResult result = new LGAIVideoEditorShareResult();
        result.setErrno(errno);
        return "DouYinMgr.onDouYinAIShareFinish('" + result.getErrMsg() + "')\n";
    }
}
