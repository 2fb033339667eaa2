/*
 * Robolectric tests of screen recording started from JS through DouYinSDK, with free space,
 * capture consent and app importance faked through shadows. Each test calls record, which starts a
 * recording and answers the capture request that MobileActivity launches. Outcomes are read from
 * the JS bridge log, the RecordService log, the files in the record folder and the count of worker
 * threads. Because ShareManager keeps one recorder for the whole process, release must run after
 * every test.
 */
package com.ss.union.sdk.videoshare;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.videoshare.storage.StoragePaths;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.DouYinSDK;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * AppActivity.
     */
    private final ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
    /**
     * File names are appended to this path directly, so it ends with a separator.
     */
    private final String dir = StoragePaths.getRecordDir();
    /**
     * Held as a field because the lambda in record assigns it, and a lambda cannot assign a local
     * variable.
     */
    private Intent launch;

    @After
    public void release() {
        // Ends a recording a failed test left running, then drops the held manager.
        DouYinSDK.stopScreenRecord();
        // Runs the stop work queued on the main looper before the manager is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        ShareManager.getInstance().reset();
    }

    @Test
    public void recordsTheScreenAndGivesJsTheSavedVideo() throws Exception {
        assertTrue(DouYinSDK.checkSupScreenReocrd());
        record(1000, Activity.RESULT_OK);
        assertTrue(new File(dir, "screen_record_video.temp").exists());
        // The recording is written to a .temp file; its duration is faked at 5000 ms, above the 3
        // s minimum, before stopping.
        ShadowMediaMetadataRetriever.addMetadata(dir + "screen_record_video.temp", METADATA_KEY_DURATION, "5000");
        DouYinSDK.stopScreenRecord();
        // JS receives the .mp4 path, the name under which the temp file is saved.
        assertTrue(js("onScreenRecordFinish('" + dir + "screen_record_video.mp4')"));
        assertTrue(new File(dir, "screen_record_video.mp4").exists());
    }

    @Test
    public void deletesARecordShorterThan3s() throws Exception {
        record(1000, Activity.RESULT_OK);
        // 2999 ms is just under 3 s, so afterwards neither the temp file nor an mp4 may remain.
        ShadowMediaMetadataRetriever.addMetadata(dir + "screen_record_video.temp", METADATA_KEY_DURATION, "2999");
        DouYinSDK.stopScreenRecord();
        assertTrue(js("onScreenRecordError('录屏时间过短，不足3秒')"));
        assertFalse(new File(dir, "screen_record_video.temp").exists());
        assertFalse(new File(dir, "screen_record_video.mp4").exists());
    }

    @Test
    public void refusesToRecordWith10MbFree() throws Exception {
        // 10 MB free is refused; record also skips waiting for encoding at this size.
        record(10, Activity.RESULT_OK);
        assertTrue(js("onScreenRecordError('存储空间不足')"));
    }

    @Test
    public void reportsARefusedCaptureAndLetsGoOfTheRecorder() throws Exception {
        // Counts the worker threads and the registered lifecycle callbacks beforehand, so the test
        // can check that a refused capture leaves neither behind.
        long threads = handlerThreads();
        List<?> listeners = ReflectionHelpers.getField(app.get().getApplication(), "mActivityLifecycleCallbacks");
        int listening = listeners.size();
        record(1000, Activity.RESULT_CANCELED);
        assertTrue(js("onScreenRecordError('没有获得录屏授权')"));
        // Threads end asynchronously, so the count is polled.
        assertTrue(await(() -> handlerThreads() == threads));
        assertEquals(listening, listeners.size());
    }

    @Test
    public void reportsARecordFolderThatCannotBeMadeWithoutCrashing() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions from every thread, because a crash on the recorder's worker thread
        // would not fail the test by itself.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            long threads = handlerThreads();
            File folder = new File(dir);
            // Replaces the record folder's parent with a plain file so the folder cannot be
            // recreated. The chained && makes the assert fail if either folder is not removable or
            // the file cannot be made.
            assertTrue(folder.delete() && folder.getParentFile().delete() && folder.getParentFile().createNewFile());
            record(1000, Activity.RESULT_OK);
            assertTrue(js("onScreenRecordError('录屏失败，请稍后再试')"));
            assertTrue(await(() -> handlerThreads() == threads));
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the previous handler so later tests see real crashes.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void pausesInTheBackgroundAndResumesInTheForeground() throws Exception {
        record(1000, Activity.RESULT_OK);
        // The process is marked cached before the activity stops, and the test expects the
        // recorder to log pause:; with foreground importance and a restart, it expects resume:.
        foreground(false);
        app.pause().stop();
        assertTrue(await(() -> logged("RecordService", "pause:")));
        foreground(true);
        app.restart();
        assertTrue(await(() -> logged("RecordService", "resume:")));
    }

    /** Starts recording from JS and answers the capture request; with OK it waits until recording runs. */
    private void record(int freeMb, int result) throws Exception {
        // With the shadow's 4096-byte blocks, 256 blocks make 1 MB, so freeMb sets the total, free
        // and available space alike.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeMb * 256, freeMb * 256, freeMb * 256);
        // Drains the GLActivity launch from setup so that the poll below finds the launch caused
        // by this start.
        shadowOf(app.get()).getNextStartedActivity();
        DouYinSDK.startScreenRecord();
        // Advances the main looper 200 ms so delayed start work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(await(() -> (launch = shadowOf(app.get()).getNextStartedActivity()) != null));
        Activity mobile = Robolectric.buildActivity(MobileActivity.class, launch).setup().get();
        // Delivers the answer to the activity that MobileActivity started for result, with a
        // Binder under the media projection extra.
        shadowOf(mobile).receiveResult(shadowOf(mobile).getNextStartedActivityForResult().intent, result,
                new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", (IBinder) new Binder()));
        // Waits for encodeVideo only when recording can really begin: consent given, more than 10
        // MB free, and the folder present.
        if (result == Activity.RESULT_OK && freeMb > 10 && new File(dir).isDirectory()) {
            assertTrue(await(() -> logged("RecordService", "encodeVideo")));
        }
    }

    private void foreground(boolean yes) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.get().getPackageName(), 1, null);
        info.importance = yes ? IMPORTANCE_FOREGROUND : IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
    }

    private static long handlerThreads() {
        // Counts live threads by the worker's name.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("tt_game_handler_thread")).count();
    }

    private static boolean js(String call) throws InterruptedException {
        // Every JS call is logged under the bridge tag with the DouYinMgr. prefix.
        return await(() -> logged(Cocos2dxJavascriptJavaBridge.TAG, "DouYinMgr." + call));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds, idling the main looper each
     * round so that work posted from background threads runs.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
