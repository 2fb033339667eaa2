/*
 * Tests DouYinSDK's save and plain share as JS calls them; each reply is read as the first JS
 * bridge log after the main looper is idled. startApp launches AppActivity, drains its GLActivity
 * launch and writes a three-byte clip. Save must make a timestamped copy with the same bytes, and
 * a missing source gives an empty result and null to JS. Share must launch BdEntryActivity, which
 * reports success, returns to AppActivity and finishes.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ss.union.sdk.videoshare.activity.BdEntryActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DouYinShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppActivity activity;
    private File clip;

    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
    }

    private String lastScript() {
        // Idles first so that any queued JS call has been logged.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).get(0).msg;
    }

    @Test
    public void savesATimestampedCopy() throws Exception {
        String copy = DouYinSDK.save(clip.getPath(), true);

        // The copy name is the source base name, an underscore, a 14-digit timestamp and .mp4.
        assertTrue(copy.matches(".*/clip_\\d{14}\\.mp4"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
        assertEquals("DouYinMgr.onSaveFinish('" + copy + "');", lastScript());
    }

    @Test
    public void saveOfAMissingFileAnswersNull() {
        // A missing source returns an empty string to Java while JS is told null.
        assertEquals("", DouYinSDK.save(folder.getRoot() + "/none.mp4", true));
        assertEquals("DouYinMgr.onSaveFinish(null);", lastScript());
    }

    @Test
    public void sharesTheCopyAndComesBack() {
        DouYinSDK.douYinShare(clip.getPath());

        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(BdEntryActivity.class.getName(), answer.getComponent().getClassName());
        BdEntryActivity entry = Robolectric.buildActivity(BdEntryActivity.class, answer).setup().get();

        assertEquals("DouYinMgr.onDouYinShareFinish(null)", lastScript());
        assertEquals(AppActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void shareOfAMissingFileFailsBeforeSharing() {
        DouYinSDK.douYinShare(folder.getRoot() + "/none.mp4");

        assertEquals("DouYinMgr.onDouYinShareFinish('保存文件失败，请稍后再试')", lastScript());
        // No activity is launched when saving the copy fails.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
