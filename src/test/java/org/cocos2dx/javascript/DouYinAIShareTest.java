package org.cocos2dx.javascript;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ss.union.sdk.videoshare.ShareManager;
import com.ss.union.sdk.videoshare.activity.BdEntryActivity;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DouYinAIShareTest {

    @Test
    public void editsAndSharesATwentySecondVideo() throws Exception {
        AppActivity app = start(true);
        String js = share(app, 20000);
        // Three effect files and three music files are expected to be unpacked under the app's
        // dy_share folder.
        String dir = app.getFilesDir() + "/ttgame/dy_share/", edits = logs("VEEditor");
        assertEquals(3, new File(dir, "effects").list().length);
        assertEquals(3, new File(dir, "music").list().length);
        // 20000 ms falls in the 2.0 speed band, and the edit works on a timestamped copy whose
        // name starts with clip_.
        assertTrue(edits.contains("/clip_") && edits.contains("speeds:[2.0]"));
        // At speed 2.0 the 20 s clip edits to 10 s, so two 5000 ms segments cover it.
        assertTrue(edits.contains("effect:0-5000 " + dir + "effects/"));
        assertTrue(edits.contains("effect:5001-10000 " + dir + "effects/"));
        assertTrue(edits.contains("audio:" + dir + "music/"));
        // The output goes to the share folder with an ai_edited_video_ prefix.
        assertTrue(edits.contains("compile:" + LGDouYinShareDTO.getShareFilePath() + "ai_edited_video_"));
        assertTrue(js.startsWith("DouYinMgr.onDouYinAISharePrecess("));
        // Progress must end at 100 just before the success finish with null.
        assertTrue(js.endsWith("Precess(100)\nDouYinMgr.onDouYinAIShareFinish(null)\n"));
        // A null DTO shows that the stored share was cleared after finishing.
        assertNull(ShareManager.getInstance().getShareDto());
    }

    /** Starts the app on a phone with its storage mounted, the storage permissions granted or not. */
    public static AppActivity start(boolean granted) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drains the GLActivity launch so that share sees only the launches it causes.
        shadowOf(app).getNextStartedActivity();
        return app;
    }

    /** Shares a video of ms from JS, answers Douyin's entry, and gives what JS received. */
    public static String share(AppActivity app, int ms) throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // The shadow retriever answers from faked metadata keyed by path, so the bytes only need
        // to exist.
        Files.write(video.toPath(), new byte[200000]);
        // The copy is named after the current second, so metadata is registered for this second
        // and the next two; a copy made up to about two seconds later still finds it.
        for (int s = 0; s < 3; s++) {
            String copy = video.getPath().replace(".mp4", new SimpleDateFormat("_yyyyMMddHHmmss'.mp4'", Locale.CHINA)
                    .format(new Date(System.currentTimeMillis() + s * 1000)));
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_HEIGHT, "720");
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_VIDEO_ROTATION, "0");
            // The duration in ms decides the speed band and the effect segments.
            ShadowMediaMetadataRetriever.addMetadata(copy, METADATA_KEY_DURATION, "" + ms);
        }
        // Clears logs so that logs() sees only this share.
        ShadowLog.clear();
        DouYinSDK.douYinAIShare(video.getPath());
        // Up to 1000 rounds with a 10 ms sleep, about ten seconds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent entry = shadowOf(app).getNextStartedActivity();
            // Any launched activity is answered by building BdEntryActivity from its intent.
            if (entry != null) {
                Robolectric.buildActivity(BdEntryActivity.class, entry).setup();
            }
            String js = logs(Cocos2dxJavascriptJavaBridge.TAG);
            // Stops at the first JS call whose text contains Finish.
            if (js.contains("Finish")) {
                return js;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no finish");
    }

    public static String logs(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            b.append(item.msg).append('\n');
        }
        return b.toString();
    }
}
