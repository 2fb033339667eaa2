/*
 * Drives one screen-recording session: it checks device support, asks for screen-capture
 * permission, runs the recorder through start, pause, resume and stop, and reports the outcome to
 * a callback. Public operations come in through onOperate and are passed as messages to a
 * background HandlerThread, so all recorder calls are made on that one thread. User-facing
 * callbacks, toasts and the permission screen are posted to the main thread through mainHandler.
 * Activity lifecycle callbacks pause recording when the app leaves the foreground, resume it on
 * return and stop it when the recording activity is destroyed. Every success or failure path ends
 * in release.
 */
package com.ss.union.sdk.videoshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ss.union.game.sdk.FeatureChecker;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.storage.StoragePaths;
import com.ss.union.sdk.videoshare.record.RecordService;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

import java.util.HashMap;

/**
 * As a WeakHandler.Callback, this class receives the messages that mainHandler delivers on the
 * main looper, in handleMsg.
 */
public class ScreenRecordManager implements WeakHandler.Callback {

    /**
     * Fixed at LIGHT, so initTracker always picks the "Light_GAME" logger.
     */
    public static final SdkMode mode = SdkMode.LIGHT;
    private static final String TAG = "SR_Manager";

    /**
     * The "what" codes for messages on the background handler; MSG_FAIL is handled only by
     * handleMsg on mainHandler.
     */
    private static final int MSG_START = 101;
    private static final int MSG_GRANTED = 102;
    private static final int MSG_PAUSE = 103;
    private static final int MSG_RESUME = 104;
    private static final int MSG_MONITOR_STATE = 106;
    private static final int MSG_FAIL = 1001;
    /**
     * Request code passed to MobileActivity.launch when asking for screen-capture permission.
     */
    private static final int CODE_MEDIA_PROJECTION = 16;

    private static final String CATEGORY_EVENT_SCREEN_RECORD = "screen_record";
    private static final String PHASE_EVENT_SCREEN_RECORD_START = "screen_record_start";
    private static final String PHASE_EVENT_SCREEN_RECORD_PAUSE = "screen_record_pause";
    private static final String PHASE_EVENT_SCREEN_RECORD_RESUME = "screen_record_resume";
    private static final String PHASE_EVENT_SCREEN_RECORD_END = "screen_record_end";
    private static final String PHASE_EVENT_SCREEN_RECORD_SAVE = "screen_record_save";
    private static final String PHASE_EVENT_SCREEN_RECORD_ERROR = "screen_record_error";

    private Activity activity;

    private LGScreenRecordCallback callback;
    private Handler handler;
    private RecordService recorder;
    private LGScreenRecordResult recordResult;

    // Set when recording was paused because the app went to the background (-2009).
    private boolean autoResume;

    /**
     * Replaced by initTracker during construction, so this initial value is never used.
     */
    private EventLogger eventLogger = new EventLogger("Light_GAME");

    private boolean showToast;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;


    private WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper(), this);

    public enum SdkMode {
        LIGHT, UNION
    }


    /**
     * Package-private. Construction registers application-wide lifecycle callbacks and starts a
     * thread, so each instance needs release to undo both.
     */
    ScreenRecordManager(Activity activity, LGScreenRecordCallback callback, boolean showToast) {
        this.activity = activity;
        this.callback = callback;
        this.showToast = showToast;
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        initTracker();

        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Lifecycle callbacks fire for every activity in the app, so the check is app-wide
                // foreground state, not just this activity.
                if (!DeviceUtils.isAppForeground(activity)) {
                    return;
                }

                // Only pauses caused by backgrounding set autoResume, so a pause requested by the
                // user is not undone when the app comes back.
                if (recorder != null && recorder.getState() == RecordService.RecordState.PUASED
                        && autoResume) {
                    resume(0);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // An activity switch inside the app keeps it in the foreground and returns here;
                // only a real move to the background pauses recording.
                if (DeviceUtils.isAppForeground(activity)) {
                    return;
                }

                if (recorder != null && recorder.getState() == RecordService.RecordState.RECORDING) {
                    pauseWithReason(-2009);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (DeviceUtils.isAppForeground(activity)) {
                    return;
                }

                if (recorder != null && (recorder.getState() == RecordService.RecordState.RECORDING || recorder.getState() == RecordService.RecordState.PUASED)) {
                    // Other activities being destroyed are ignored; only the activity that owns
                    // this session stops the recording.
                    if (ScreenRecordManager.this.activity == activity) {
                        stop();
                    }
                }
            }
        };
        ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // All recorder calls run on this single thread, in the order their messages were queued.
        final HandlerThread handlerThread = new HandlerThread("tt_game_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Logger.d(TAG, "handleMessage" + msg.what);
                switch (msg.what) {
                    case MSG_START:
                        // The state is checked again here because the 200 ms delay in start lets
                        // another operation run first.
                        if (recorder.getState() != RecordService.RecordState.END) {
                            return;
                        }

                        // The permission activity must be launched from the main thread, so the
                        // launch is posted to mainHandler.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MobileActivity.launch(activity, CODE_MEDIA_PROJECTION);
                            }
                        });
                        break;
                    case MSG_GRANTED:
                        MediaProjection mediaProjection = (MediaProjection) msg.obj;
                        recorder.setMediaProjection(mediaProjection);
                        recorder.start();
                        // The storage poll starts only after the recorder has started.
                        scheduleStateCheck();
                        break;
                    case MSG_PAUSE:
                        recorder.pause();
                        break;
                    case MSG_RESUME:
                        recorder.resume();
                        break;
                    case MSG_MONITOR_STATE:
                        checkRecordState();
                        break;
                    default:
                        break;
                }
            }
        };

        initRecorder();
    }

    private void initTracker() {
        if (mode == SdkMode.LIGHT) {
            eventLogger = new EventLogger("Light_GAME");
        } else {
            eventLogger = new EventLogger("SDK_GAME");
        }
    }

    private void initRecorder() {
        recordResult = new LGScreenRecordResult();
        // The listener calls route errors two ways: onErrorCode goes through finish, so a partial
        // file is still checked and saved, while onFailed reports -202 without stopping the
        // recorder.
        recorder = new RecordService(activity, new RecordService.RecordListener() {
            @Override
            public void onErrorCode(int errCode) {
                // finish may overwrite this code with -2008 when the file is under 3 seconds.
                recordResult.setErrno(errCode);
                finish(recordResult);
            }

            @Override
            public void onFailed() {
                Logger.d(TAG, "onFail");
                recordResult.setErrno(-202);
                notifyFailure(recordResult);
            }
        });
    }

    /**
     * Each operation is accepted only from one state and otherwise dropped silently. START needs
     * END, PAUSE needs RECORDING and RESUME needs PUASED. STOP is accepted from any state except
     * END. The delay is used only by RESUME.
     */
    void onOperate(LGScreenRecordOperate operate, int delay) {
        switch (operate) {
            case START:
                if (recorder.getState() != RecordService.RecordState.END) {
                    return;
                }
                start();
                break;
            case PAUSE:
                if (recorder.getState() != RecordService.RecordState.RECORDING) {
                    return;
                }
                pause();
                break;
            case RESUME:
                if (recorder.getState() != RecordService.RecordState.PUASED) {
                    return;
                }
                resume(delay);
                break;
            case STOP:
                if (recorder.getState() == RecordService.RecordState.END) {
                    return;
                }

                stop();
                break;
            default:
                break;
        }
    }

    private void start() {
        eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_START);
        // Replaces the shared recordResult, so a new session does not carry over the error code
        // from an earlier run.
        recordResult = ScreenRecordManager.checkSupport(activity);
        if (recordResult.getErrNo() != 0) {
            notifyFailure(recordResult);
            return;
        }
        // The permission request is deferred by 200 ms on the background thread instead of being
        // issued right away.
        handler.sendEmptyMessageDelayed(MSG_START, 200L);
    }

    void onProjectionGranted(MediaProjection mediaProjection) {
        // Refuses to start when 10 MB or less is free, before the recorder is touched. For
        // example, 10 MB free gives -2006.
        if (DeviceUtils.getAvailableStorageMb() <= 10L) {
            recordResult.setErrno(-2006);
            notifyFailure(recordResult);
            return;
        }

        // The projection is handed to the background thread inside the message's obj.
        Message msg = handler.obtainMessage(MSG_GRANTED);
        msg.obj = mediaProjection;
        handler.sendMessage(msg);
    }

    private void pause() {
        pauseWithReason(0);
    }

    private void pauseWithReason(int reason) {
        // A later plain pause (reason 0) clears the flag, so only the most recent pause decides
        // whether auto-resume happens.
        autoResume = reason == -2009;
        handler.sendEmptyMessage(MSG_PAUSE);
        this.eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_PAUSE, reason);
    }

    private void resume(final int delay) {
        final Message msg = handler.obtainMessage(MSG_RESUME);
        // The lifecycle path passes 0, so it resumes as soon as the queue reaches the message;
        // onOperate passes the caller's delay in milliseconds.
        handler.sendMessageDelayed(msg, delay);
        this.eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_RESUME);
    }

    private void stop() {
        // A user stop is reported as errno 0 unless finish finds the recording too short.
        recordResult.setErrno(0);
        finish(recordResult);
    }

    private void finish(LGScreenRecordResult result) {
        // The recorder is stopped first so the output file is complete before its duration is
        // read.
        recorder.stop();

        if (isShortRecord(recorder.getOutputPath())) {
            FileUtils.deleteFile(recorder.getOutputPath());
            result.setErrno(-2008);
            eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_END, result.getErrNo());
            notifyFailure(result);
        } else {
            StoragePaths.VideoFileInfo info =
                    StoragePaths.getVideoInfo(recorder.getOutputPath());
            HashMap<String, Object> map = new HashMap<>();
            // Duration is sent in whole seconds by integer division. For example, 7450 ms is
            // logged as 7.
            map.put("record_time", (info.durationMs / 1000L));
            eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_END, result.getErrNo(), 0L, map);
            notifySuccess(result);
        }
    }

    private void scheduleStateCheck() {
        // Polling is armed only when less than 500 MB is free at start. With 800 MB free, storage
        // is never checked again during the session.
        if (DeviceUtils.getAvailableStorageMb() < 500L) {
            handler.sendEmptyMessageDelayed(MSG_MONITOR_STATE, 2000L);
        }
    }

    private void checkRecordState() {
        // Each poll, 2 s apart, ends the session with -2006 once free space drops to 10 MB or
        // less; otherwise it re-arms itself. The poll stops only when release clears the handler.
        if (DeviceUtils.getAvailableStorageMb() <= 10L) {
            recordResult.setErrno(-2006);
            finish(recordResult);
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_MONITOR_STATE, 2000L);
    }

    static boolean isCurrentFile(String path) {
        // Compares against the recorder's final path, so it is true only for that exact string.
        return RecordService.getFinalPath().equals(path);
    }

    // Recordings shorter than 3 seconds are discarded.
    private boolean isShortRecord(String file) {
        StoragePaths.VideoFileInfo info = StoragePaths.getVideoInfo(file);
        // For example, 2999 ms counts as short and 3000 ms is kept.
        return info.durationMs < 3000L;
    }

    public WeakHandler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void handleMsg(Message msg) {
        // Any other message code is ignored.
        if (msg.what == MSG_FAIL) {
            notifyFailure((LGScreenRecordResult) msg.obj);
        }
    }

    static LGScreenRecordResult checkSupport(Context context) {
        LGScreenRecordResult result = new LGScreenRecordResult();
        // Checks run in order and the first failure wins: an OS older than Lollipop gives -2002,
        // then a disabled feature gives the checker's own code and message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result.setErrno(-2002);
        } else if (!FeatureChecker.getInstance().isEnabled()) {
            result.setErrno(FeatureChecker.getInstance().getErrorCode());
            result.setErrMsg(FeatureChecker.getInstance().getErrorMessage());
        } else {
            result.setErrno(0);
        }

        return result;
    }

    private void reportError(int errCode) {
        this.eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_ERROR, errCode);
    }

    private void notifySuccess(final LGScreenRecordResult result) {
        // saveVideo runs on the calling thread before anything is posted; only the callback and
        // cleanup run on the main thread.
        final boolean saved = recorder.saveVideo();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    // The path is read after saving, from the recorder, and set on the result just
                    // before onSuc.
                    result.recordFilePath = recorder.getOutputPath();
                    callback.onSuc(result);
                    eventLogger.onEvent(activity, CATEGORY_EVENT_SCREEN_RECORD, PHASE_EVENT_SCREEN_RECORD_SAVE);

                    if (showToast) {
                        ToastUtils.show(activity, result.getErrMsg());
                    }
                    release();
                } else {
                    // A failed save becomes -2007 and goes through the failure path, which does
                    // the cleanup itself.
                    result.setErrno(-2007);
                    notifyFailure(result);
                }
            }
        });
    }

    private void notifyFailure(final LGScreenRecordResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(result);
                if (showToast) {
                    ToastUtils.show(activity, result.getErrMsg());
                }
                // Every failure is also logged as a screen_record_error event with its errno.
                reportError(result.getErrNo());
                release();
            }
        });
    }

    /**
     * Clears activity and callback, stops listening to the activity lifecycle, drops pending work
     * on both handlers, including the storage poll and any delayed start or resume, quits the
     * background thread and resets ShareManager.
     */
    public void release() {
        Logger.d(TAG, "release");
        ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity = null;
        callback = null;
        mainHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        // After the looper quits, messages sent to handler are no longer delivered, so this
        // manager cannot record again.
        handler.getLooper().quit();
        ShareManager.getInstance().reset();
    }
}
