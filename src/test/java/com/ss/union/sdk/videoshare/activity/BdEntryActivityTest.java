/*
 * Robolectric tests of how BdEntryActivity handles the answer to a share started from JS. answer
 * runs the share, builds BdEntryActivity from the given intent, and checks that it returns to
 * AppActivity, finishes and leaves ShareManager's callback cleared. assertReported then compares
 * the newest analytics event and the first JS call. The cases are success, a mapped error code, an
 * unmapped code, and an intent with no code, which is reported as -202.
 */
package com.ss.union.sdk.videoshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.login.sdk.event.EventReporter;
import com.ss.union.sdk.videoshare.ShareManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.DouYinSDK;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BdEntryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Shares a clip from the app, then lets BdEntryActivity receive the given intent instead of the answer. */
    private BdEntryActivity answer(Intent intent) throws Exception {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        DouYinSDK.douYinShare(folder.newFile("clip.mp4").getPath());
        shadowOf(app).getNextStartedActivity();
        // Clears earlier logs so that assertReported reads only what handling the answer produced.
        ShadowLog.clear();
        BdEntryActivity entry = Robolectric.buildActivity(BdEntryActivity.class, intent).setup().get();
        // Idling the main looper lets any JS call that BdEntryActivity queued be logged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // A null callback shows that the stored share was released after the answer.
        assertNull(ShareManager.getInstance().getShareCallback());
        return entry;
    }

    private void assertReported(String event, String script) {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(EventReporter.TAG);
        // Only the newest event is checked, and its text must start with Light_GAME and the event
        // name.
        assertTrue(events.get(events.size() - 1).msg.startsWith("Light_GAME " + event));
        // The first JS call after the log was cleared must be the finish call.
        assertEquals(script, ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).get(0).msg);
    }

    private Intent withCode(int code) {
        // Puts the code under the extra key that the open SDK uses for error codes.
        return new Intent().putExtra(TiktokOpenApi.EXTRA_ERROR_CODE, code);
    }

    @Test
    public void successReportsTheVideoShare() throws Exception {
        answer(withCode(0));
        assertReported("share_douyin key:douyin_share_type_video_success", "DouYinMgr.onDouYinShareFinish(null)");
    }

    @Test
    public void errorCodeReportsItsMappedEvent() throws Exception {
        // ERROR_MEDIA_MISSING has its own event key; the -3 in the expected text is its value.
        answer(withCode(Share.ERROR_MEDIA_MISSING));
        assertReported("share_douyin_error_code key:douyin_error_media_missing code:-3",
                "DouYinMgr.onDouYinShareFinish('分享的文件不存在')");
    }

    @Test
    public void unmappedErrorCodeReportsTheGenericEvent() throws Exception {
        // -99 maps to no key, so the generic douyin_error_other key is used and the raw code is
        // kept.
        answer(withCode(-99));
        assertReported("share_douyin_error_code key:douyin_error_other code:-99",
                "DouYinMgr.onDouYinShareFinish('分享失败，请稍后再试')");
    }

    @Test
    public void intentWithoutAnswerFailsWithMinus202() throws Exception {
        // An intent with no extras still reaches the handler and is reported as code -202.
        answer(new Intent());
        assertReported("share_douyin_error_code key:douyin_error_other code:-202",
                "DouYinMgr.onDouYinShareFinish('分享失败，请稍后再试')");
    }
}
