/*
 * Turns a local video into a short edited clip and then either shares it or reports success to a
 * caller-supplied callback. startAutoEdit requests the two external-storage permissions, and once
 * they are granted a worker thread checks the input, prepares effect and music files and hands the
 * video to the f editor with speed, effect and audio settings. The editor's handlers report
 * progress, failure or completion. Completion leads either to a ShareManager share or to a direct
 * success. Every outcome goes to the callback through handlers posted on mainHandler, with an
 * event recorded first.
 */
package com.ss.union.sdk.videoshare;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.vesdk.VEVideoEncodeSettings;
import com.ss.android.vesdk.f;
import com.ss.android.vesdk.l;
import com.ss.android.vesdk.r;
import com.ss.android.vesdk.u;
import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.gamecommon.util.UiHandler;
import com.ss.union.login.sdk.event.EventReporter;
import com.ss.union.sdk.common.permission.PermissionHelper;
import com.ss.union.sdk.common.permission.callback.PermissionCallback;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance keeps a single run's state in fields. The worker thread and the handlers posted to
 * mainHandler both read and write the DTO, callback and result, so two overlapping runs on one
 * instance would share them.
 */
public class AiVideoEditorShareHelper {

    public static final String TAG = "c";
    private Context context;
    private UiHandler mainHandler;
    /**
     * A single result object is reused for every outcome of the instance, and its errno is
     * overwritten at each failure or success point.
     */
    private LGAIVideoEditorShareResult result;
    private LGAIVideoEditorShareCallback callback;
    private LGAIVideoEditorShareDTO shareDto;

    /**
     * startTime is set on the worker thread. costTime is computed only when compilation completes,
     * and editedVideoTime is the input length divided by the speed factor; both go into the
     * success event.
     */
    private long startTime;
    private long costTime;
    private int editedVideoTime;

    /**
     * These stay null until checkPrerequisites fills them; the random pickers fall back to the
     * bundled name arrays when they are null or empty.
     */
    private String[] effectRes;
    private String[] bgmRes;
    private EventReporter eventReporter = new EventReporter("Light_GAME");
    /**
     * Reset before each compile so that the error handler reports failure and destroys the editor
     * at most once per run.
     */
    private boolean errorReported = false;

    AiVideoEditorShareHelper(Context context, UiHandler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
        result = new LGAIVideoEditorShareResult();
    }

    //1.检查权限
    //2.检查视频地址是否合法
    void startAutoEdit(final LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback callback) {
        // The start event is recorded before the permission request, so it is logged even when
        // permission is later denied.
        eventReporter.onEvent(context, "auto_editor_start");
        // Stored before the request because the failure, progress and success paths all read these
        // fields rather than the parameters.
        shareDto = dto;
        this.callback = callback;
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionHelper permissionHelper = new PermissionHelper(dto.activity);
        permissionHelper.requestPermissions(permissions, new PermissionCallback.Listener() {
            @Override
            public void onGranted() {
                runEditInBackground(dto, callback);
            }

            @Override
            public void onDenied(String permission) {
                // A denied permission ends the run with -3005 and a toast; no worker thread is
                // started.
                result.setErrno(-3005);
                notifyFailure(result);
            }
        });
    }

    /**
     * Bundled fallbacks: each name is both the asset "<name>.zip" unzipped by initEffectRes and
     * the subdirectory it unpacks into.
     */
    private static final String[] effectNames = new String[]{
            "effect_blurred",
            "effect_shake",
            "effect_soul_out"
    };

    /**
     * Bundled fallbacks copied from assets into the music directory by initBgmRes under the same
     * names.
     */
    private static final String[] bgmNames = new String[]{
            "music_count_down.mp3",
            "music_jiongjiajia.mp3",
            "music_suwei.mp3",
    };

    private void runEditInBackground(final LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback callback) {
        this.callback = callback;
        // check and compile on a worker thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Timing starts before the checks, so costTime covers checking, resource
                    // preparation and compilation.
                    startTime = System.currentTimeMillis();
                    // checkPrerequisites has already posted the failure, so the worker only stops
                    // here.
                    if (!checkPrerequisites(dto)) {
                        return;
                    }
                    // The r.b() call runs only when r.a() returns true, and always before
                    // compileVideo creates a new editor.
                    if (r.a()) {
                        r.b();
                    }
                    compileVideo(dto);
                } catch (Throwable ex) {
                    result.setErrno(-202);
                    notifyFailure(result);
                }
            }
        }, "tt_ss_update_effect").start();
    }

    // check input video and storage, then initialize effect and music resources
    private boolean checkPrerequisites(LGAIVideoEditorShareDTO dto) {

        // Checks run in order and the first failing one decides the errno: missing input -3002, no
        // external files dir -202, no SD card -3006.
        if (!FileUtils.exists(dto.inputVideoPath)) {
            result.setErrno(-3002);
            notifyFailure(result);
            return false;
        }
        if (context.getExternalFilesDir(null) == null) {
            result.setErrno(-202);
            notifyFailure(result);
            return false;
        }

        if (!CommonUtils.isSdCardAvailable()) {
            result.setErrno(-3006);
            notifyFailure(result);
            return false;
        }

        // r.a is given the application context and the external files path before u.a inspects the
        // input, which matches the order the following lines rely on.
        r.a(context.getApplicationContext(), context.getExternalFilesDir(null).getAbsolutePath());

        // A non-zero result from u.a is reported with the same -3002 as a missing file.
        if (u.a(dto.inputVideoPath) != 0) {
            result.setErrno(-3002);
            notifyFailure(result);
            return false;
        }
        // Filling effectRes and bgmRes here ensures compileVideo and its helpers see the directory
        // contents before they pick resources.
        initEffectRes(context);
        initBgmRes(context);
        return true;
    }

    private int[] getVideoSize(String videoPath) {
        // Ten slots are passed to u.a. Index 2 is tested for rotation below, and compileVideo
        // treats index 3 as a length in milliseconds.
        int[] result = new int[10];
        u.a(videoPath, result);
        // For example, a value of 90 or 270 swaps entries 0 and 1, while 0 or 180 leaves them as
        // they are.
        if (result[2] % 180 == 90) // if video rotate 90 degree, exchange width and height
        {
            int t = result[0];
            result[0] = result[1];
            result[1] = t;
        }
        return result;
    }

    // API with callback to use VESDK's VideoEditor
    private void compileVideo(LGAIVideoEditorShareDTO dto) {
        int[] para = null;
        f veEditor = null;
        String outputFile;
        try {
            para = getVideoSize(dto.inputVideoPath);
            outputFile = createOutputFilePath();
            File extDir = dto.activity.getExternalFilesDir(null);

            // Inputs shorter than 3000 ms fail with -3001. For example, para[3] = 2500 stops here,
            // before an editor is created.
            if (para[3] < 3 * 1000) {
                result.setErrno(-3001);
                notifyFailure(result);
                return;
            }
            if (TextUtils.isEmpty(outputFile) || extDir == null) {
                result.setErrno(-202);
                notifyFailure(result);
                return;
            }

            // Set to false before the handlers below can run, so a previous run's flag cannot
            // suppress this run's failure.
            errorReported = false;
            veEditor = new f(extDir.getAbsolutePath());

            // speed factor 1, 2 or 3 depending on duration
            float speed = getSpeedFactor(para[3]);
            // Example: a 45000 ms input gets speed 3 and editedVideoTime 15000, while a 20000 ms
            // input gets speed 2 and 10000.
            editedVideoTime = (int) (para[3] / speed);
            String[] inputFile = {dto.inputVideoPath};
            int[] inPoint = {0}; // start
            int[] outPoint = {-1}; // end
            int[] animPointArray = {-1};
            int[] animDuration = {-1};
            float[] factor = {speed}; // 改变视频时长
            com.ss.android.vesdk.a_2[] rotationArray = {com.ss.android.vesdk.a_2.ROTATE_NONE};
            f.c ratio = f.c.VIDEO_OUT_RATIO_ORIGINAL; // 输出视频比例
            // Each parallel array has one entry because exactly one input file is edited. The
            // speed factor goes in factor[0].
            veEditor.a(inputFile, inPoint, outPoint, null, null, animPointArray,
                    animDuration, factor, rotationArray, ratio);

            veEditor.a(0, para[3]);
            veEditor.a(0, 0, 0f);
            boolean hasAudio = com.ss.union.game.sdk.SdkManager.getInstance().getConfig().hasAudio;
            // The two size values are para[0] and para[1] after any swap in getVideoSize. The
            // audio flag comes from the SDK config's hasAudio.
            final VEVideoEncodeSettings settings = new VEVideoEncodeSettings.a(2).a(para[0], para[1])
                    .a(30)
                    .b(5)
                    .b(hasAudio)
                    .a();
            // Effects are laid out over editedVideoTime rather than para[3], so segment boundaries
            // follow the sped-up length.
            addEffectClips(veEditor, editedVideoTime, dto);
            addAudioTrack(veEditor, getRandomMusicPath(context));
            // A final copy is needed so that the anonymous handler can destroy this editor.
            final f editorForCallback = veEditor;

            // The three handlers split the outcome: the four-argument one reports -3004, the
            // no-argument one finishes with the output path, and the float one forwards progress.
            veEditor.a(outputFile, null, settings, new l.a() {
                @Override
                public void a(int ret, int info, final float progress, String msg) {
                    Logger.d(TAG, "setOnErrorListener()ret:" + ret + ",ext:" + info + ",f" + progress + ",msg" + msg);
                    // Only the first error call reports and destroys the editor. Later calls only
                    // log because the flag stays true.
                    if (!errorReported) {
                        result.setErrno(-3004);
                        notifyFailure(result);
                        destroyVeSdk(editorForCallback);
                    }
                    errorReported = true;
                }

                @Override
                public void a() {
                    // The elapsed time is measured here, at completion, and reported in the
                    // success event.
                    costTime = System.currentTimeMillis() - startTime;
                    result.setErrno(0);
                    Logger.e(TAG, "onCompileDone" + result.getErrMsg());
                    // The output path is stored on the shared result before shareToDouYin reads it
                    // from editResult.
                    result.aiEditedVideoPath = outputFile;
                    postProgress(100);
                    shareToDouYin(result);
                    destroyVeSdk(editorForCallback);
                    Logger.d(TAG, "视频合成时间:" + costTime);
                }

                @Override
                public void a(float progress) {
                    Logger.d(TAG, "onCompileProgress:" + progress);
                    // Progress is scaled to a percentage and truncated, for example 0.427 becomes
                    // 42.
                    postProgress((int) (progress * 100));
                }
            });
        } catch (Exception ex) {
            // Any exception during setup destroys the editor if it was created and reports -3003.
            // destroyVeSdk accepts null for the case where construction never happened.
            Logger.e(TAG, "exception:" + Log.getStackTraceString(ex));
            destroyVeSdk(veEditor);
            result.setErrno(-3003);
            notifyFailure(result);
        }
    }

    private String createOutputFilePath() {
        // The millisecond timestamp gives each run its own file name in the share directory.
        return LGDouYinShareDTO.getShareFilePath() + "ai_edited_video_" + System.currentTimeMillis() + ".mp4";
    }

    private void addAudioTrack(f veEditor, String audioFile) {
        Logger.d(TAG, "addAudioTrack:" + audioFile);
        int duration = StoragePaths.getAudioDuration(audioFile);
        // The track spans from 0 to the file's measured duration. The returned index identifies
        // the track in the following call.
        int audioTrackIndex = veEditor.a(audioFile, 0, duration, true);
        veEditor.a(audioTrackIndex, 1, 1f);
    }

    /**
     * add ve effect clips, using resources from the effect dir
     */
    private void addEffectClips(f veEditor, int duration, LGAIVideoEditorShareDTO dto) {
        //fetch effect res data
        String effectResPath = getEffectsDir(dto.activity);
        // Example: duration 12000 gives 2 segments, and 4000 gives 1.
        int segment = calcSegmentCount(duration);
        String[] randomEffect = pickRandomEffects(segment);
        int[] inPointArray = new int[segment];
        int[] outPointArray = new int[segment];
        String[] effectPathArray = new String[segment];
        for (int i = 0; i < segment; i++) {
            // Trace for duration 12000: segment 0 runs 0 to 5000. For segment 1, 15000 exceeds
            // 12000, so it runs 5001 to 12000, and the last segment stretches to the end.
            inPointArray[i] = (i == 0 ? 0 : 5 * 1000 * (i) + 1);
            outPointArray[i] = (5 * 1000 * (i + 2) > duration ? duration : 5 * 1000 * (i + 1));
            // effectResPath ends with a separator, so the effect name is appended directly.
            effectPathArray[i] = effectResPath + randomEffect[i];
            Logger.d(TAG, "in time" + inPointArray[i] + "outTime:" + outPointArray[i]);

        }
        veEditor.a(inPointArray, outPointArray, effectPathArray);
    }

    private int calcSegmentCount(int duration) {
        // Zero or negative lengths give no segments, so empty arrays are passed to the editor.
        if (duration <= 0) {
            return 0;
        }
        // Integer division drops the remainder, which addEffectClips then absorbs into the last
        // segment.
        return duration < 1000 * 5 ? 1 : duration / (1000 * 5);
    }

    // picks effects at random; the previous pick is put back only after the next one is drawn
    private String[] pickRandomEffects(int count) {
        // The builder holds one digit per candidate index, for example "012" for the three bundled
        // effects.
        StringBuilder builder = new StringBuilder();
        String[] src = effectRes;
        if (effectRes == null || effectRes.length == 0) {
            src = effectNames;
        }
        for (int i = 0; i < src.length; i++) {
            builder.append(i);
        }
        String[] random = new String[count];
        int i = 0;
        boolean noFirst = false;
        int lastRand = -1;
        while (i < count) {
            // Trace with "012": drawing position 1 takes index 1 and leaves "02". The next draw
            // might take 0 and leave "2", then 1 is appended to give "21". Neighbouring segments
            // therefore never get the same effect.
            int randomPos = CommonUtils.randomInt(builder.toString().length());
            int effectIndex = Integer.parseInt(String.valueOf(builder.charAt(randomPos)));
            Logger.e(TAG, "builder:" + builder + "random:" + randomPos + "index:" + effectIndex);
            builder.deleteCharAt(randomPos);
            random[i] = src[effectIndex];
            i++;
            if (noFirst) {
                // Putting back the previous index only after the next draw is what keeps it from
                // being drawn twice in a row.
                builder.append(lastRand);
            }
            lastRand = effectIndex;
            noFirst = true;
        }
        return random;
    }

    // list downloaded effects, or unpack the bundled ones from assets
    private void initEffectRes(Context ctx) {
        boolean useOnlineEffect = false;
        String effectDir = getEffectsDir(ctx);
        Logger.d(TAG, "initEffectRes(), effectDir:" + effectDir);

        File file = new File(effectDir);
        if (file.exists() && file.isDirectory()) {
            File[] filesEffects = file.listFiles();
            // Any entry in the effects directory counts as a downloaded effect, and its file name
            // becomes a choice.
            if (filesEffects.length > 0) {
                effectRes = new String[filesEffects.length];
                for (int i = 0; i < filesEffects.length; i++) {
                    effectRes[i] = filesEffects[i].getName();
                    Logger.d(TAG, "useOnlineEffect: effectRes[i]" + effectRes[i]);
                }
                useOnlineEffect = true;
            }
        }
        Logger.d(TAG, "useOnlineEffect:" + useOnlineEffect);
        if (!useOnlineEffect) {
            // The fallback names are used whether or not the unzip below succeeds.
            effectRes = effectNames;
            for (String name : effectNames) {
                File effectFile = new File(effectDir + File.separator + name);
                // Only missing effects are unpacked. Effects already present are kept as they are.
                if (!effectFile.exists()) {
                    try {
                        FileUtils.unzip(ctx.getAssets().open(name + ".zip"), effectFile.getAbsolutePath(), null);
                    } catch (Exception e) {
                        // Unzip failures are only logged, so a run can continue with an incomplete
                        // effect folder.
                        Log.e(TAG, "initEffectRes(), Exception" + e.getMessage());
                    }
                }

            }
        }
    }

    private void initBgmRes(Context context) {
        boolean useOnlineBgm = false;
        String bgmDir = getMusicDir(context);
        File file = new File(bgmDir);
        if (file.exists() && file.isDirectory()) {
            File[] bgmFiles = file.listFiles();
            // Any entry in the music directory makes the directory listing the music choices.
            if (bgmFiles.length > 0) {
                bgmRes = new String[bgmFiles.length];
                for (int i = 0; i < bgmFiles.length; i++) {
                    bgmRes[i] = bgmFiles[i].getName();
                    Logger.d(TAG, "useOnlineEffect: bgmRes[i]" + bgmRes[i]);
                }
                useOnlineBgm = true;
            }
        }
        if (!useOnlineBgm) {
            bgmRes = bgmNames;
            Logger.d(TAG, "initEffectRes() -- bgm");
            // Unlike the effects, each bundled track is written again on every fallback run,
            // whether or not the file already exists.
            for (String name : bgmNames) {
                try {
                    FileUtils.saveToFile(context.getAssets().open(name), bgmDir, name);
                } catch (IOException e) {
                    Log.e(TAG, "initEffectRes(), Exception" + e.getMessage());
                }

            }
        }
    }

    private String getRandomMusicPath(Context context) {
        int random;
        String[] src = bgmRes;
        // Falls back to the bundled names when initBgmRes has not filled bgmRes.
        if (bgmRes == null || bgmRes.length == 0) {
            src = bgmNames;
        }
        random = CommonUtils.randomInt(src.length);
        Logger.i(TAG, "getRandomMusic random" + random);
        // The music dir ends with a separator, so the chosen name is appended directly.
        return getMusicDir(context) + src[random];
    }

    public static String getMusicDir(Context context) {
        String musicDir = getShareRootDir(context) + File.separator + "music" + File.separator;
        File file = new File(musicDir);
        // Returns an empty string when the directory neither exists nor can be created. Otherwise
        // the path ends with a separator.
        if (!file.exists() && !file.mkdirs()) {
            return "";
        }
        return musicDir;
    }

    /**
     * if effect dir do not exist, will also create dir automatically
     */
    public static String getEffectsDir(Context context) {
        // Same rule as getMusicDir: an empty string when the directory cannot be created,
        // otherwise a path with a trailing separator.
        String effectDir = getShareRootDir(context) + File.separator + "effects" + File.separator;
        File file = new File(effectDir);
        if (!file.exists()) {
            if (!file.mkdirs()) return "";
        }
        return effectDir;
    }

    /**
     * root dir of the effect and music resources
     */
    private static String getShareRootDir(Context context) {
        // The path has no trailing separator; both callers add one before their subdirectory.
        return context.getFilesDir() + File.separator + "ttgame" + File.separator + "dy_share";
    }

    /**
     * Exceptions are logged, not rethrown, so this can be called from catch blocks and from the
     * editor's handlers.
     */
    private void destroyVeSdk(f veEditor) {
        if (veEditor != null) {
            try {
                veEditor.a();
            } catch (Exception ex) {
                Logger.e(TAG, "veSDKDestory Exception:" + Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * 发起抖音分享，未要求分享时直接回调成功
     */
    private void shareToDouYin(final LGAIVideoEditorShareResult editResult) {
        // The share DTO copies the activity, back class and mini-app info from the stored request
        // and carries the edited file as its only path.
        if (shareDto == null || shareDto.dyShareAfterEditedVideo) {
            LGDouYinShareDTO shareDTO = new LGDouYinShareDTO();
            shareDTO.activity = shareDto.activity;
            shareDTO.backClassName = shareDto.backClassName;
            shareDTO.dyMicroAppInfo = shareDto.dyMicroAppInfo;
            shareDTO.pathList.add(editResult.aiEditedVideoPath);
            LGDouYinShareCallback shareCallback = new LGDouYinShareCallback() {
                @Override
                public void onSaveAlbum(ArrayList mediaPath) {

                }

                @Override
                public void onSuc(LGDouYinShareResult shareResult) {
                    // The share result's stayInDouYin, errno and message replace the edit result's
                    // values before success is dispatched.
                    editResult.stayInDouYin = shareResult.stayInDouYin;
                    editResult.setErrno(shareResult.getErrNo());
                    editResult.setErrMsg(shareResult.getErrMsg());
                    // false suppresses the toast on the share path. The direct path below passes
                    // true.
                    dispatchSuccess(editResult, false);
                }

                @Override
                public void onFail(LGDouYinShareResult shareResult) {
                    editResult.setErrno(shareResult.getErrNo());
                    editResult.setErrMsg(shareResult.getErrMsg());
                    // A failed share deletes the edited file and clears the path, so the callback
                    // never receives a path to a removed file.
                    boolean handleSuc = FileUtils.deleteFile(editResult.aiEditedVideoPath);
                    Logger.d(TAG, "handleSuc:" + handleSuc + ",aiEditedVideoPath:" + editResult.aiEditedVideoPath);
                    editResult.aiEditedVideoPath = null;
                    dispatchFailure(editResult, false);
                }
            };
            ShareManager.getInstance().share(shareCallback, shareDTO);
        } else {
            // Here result and editResult are the same object because compileVideo passes the
            // shared field.
            notifySuccess(result);
        }
    }

    /**
     * Posted to mainHandler so the callback runs on that handler's thread. A null callback just
     * drops the update.
     */
    private void postProgress(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEditingProgress(progress);
                }
            }
        });
    }

    private void notifyFailure(LGAIVideoEditorShareResult result) {
        dispatchFailure(result, true);
    }

    private void dispatchFailure(final LGAIVideoEditorShareResult result, final boolean showToast) {
        // The failure event with the errno is recorded on the calling thread before the callback
        // is posted.
        eventReporter.onEvent(context, "auto_editor_failed", null, result.getErrNo());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFail(result);
                }
                if (showToast) {
                    ToastUtils.show(context, result.getErrMsg());
                }
            }
        });
    }

    private void notifySuccess(LGAIVideoEditorShareResult result) {
        dispatchSuccess(result, true);
    }

    private void dispatchSuccess(final LGAIVideoEditorShareResult result, final boolean showToast) {
        Map<String, Object> map = new HashMap<>();
        // The success event carries editedVideoTime and costTime, both set earlier in the same
        // run.
        map.put("edited_video_time", editedVideoTime);
        eventReporter.onEvent(context, "auto_editor_success", null, 0, costTime, map);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuc(result);
                }
                if (showToast) {
                    ToastUtils.show(context, result.getErrMsg());
                }

            }
        });
    }

    private float getSpeedFactor(int duration) {
        // Ranges: up to 15000 ms gives 1, up to 30000 ms gives 2, and anything longer gives 3. For
        // example, 30001 gives 3.
        if (duration <= 15000) {
            return 1;
        } else if (duration <= 30000) {
            return 2;
        } else {
            return 3;
        }
    }

}
