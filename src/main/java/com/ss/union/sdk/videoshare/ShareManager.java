/*
 * Fronts the video-share features through one eagerly created instance. A Douyin share keeps its
 * DTO and callback here until clear drops them. AI editing goes to a new AiVideoEditorShareHelper
 * on each call. Screen recording reuses one ScreenRecordManager, built by the first
 * screenRecordOperate call. The projection callbacks forward to that manager, so they must come
 * after such a call; reset discards it so the next operation builds a new one.
 */
package com.ss.union.sdk.videoshare;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;

import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.share.Share;
import com.ss.union.gamecommon.util.UiHandler;
import com.ss.union.sdk.videoshare.activity.BdEntryActivity;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * Creates and holds the video share classes: the Douyin share in progress and the screen recorder.
 */
public class ShareManager {
    /**
     * Message code posted to the recorder's main handler to report a failure.
     */
    private static final int MSG_FAIL = 1001;
    private static final ShareManager instance = new ShareManager();

    private LGDouYinShareDTO shareDto;
    private LGDouYinShareCallback shareCallback;
    private ScreenRecordManager screenRecordManager;

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Keeps the request and callback for BdEntryActivity, which receives Douyin's answer.
     */
    public void share(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        shareCallback = callback;
        shareDto = dto;
        Share.Request request = new Share.Request();
        // Every path in the DTO goes into the same request, and callerLocalEntry names
        // BdEntryActivity as the activity the answer returns to.
        request.mediaPaths.addAll(dto.pathList);
        request.callerLocalEntry = BdEntryActivity.class.getName();
        TikTokOpenApiFactory.create(dto.activity).share(request);
    }

    public LGDouYinShareDTO getShareDto() {
        return shareDto;
    }

    public LGDouYinShareCallback getShareCallback() {
        return shareCallback;
    }

    public void clear() {
        shareDto = null;
        shareCallback = null;
    }

    public void aiEditorVideoShare(LGAIVideoEditorShareDTO dto, LGAIVideoEditorShareCallback callback) {
        new AiVideoEditorShareHelper(dto.activity, new UiHandler()).startAutoEdit(dto, callback);
    }

    public LGScreenRecordResult checkSupScreenRecord(Context context) {
        return ScreenRecordManager.checkSupport(context);
    }

    public void screenRecordOperate(Activity activity, LGScreenRecordOperate operate, LGScreenRecordCallback callback) {
        // Only the first call's activity and callback are kept; later calls pass new ones, which
        // are ignored until reset clears the manager.
        if (screenRecordManager == null) {
            screenRecordManager = new ScreenRecordManager(activity, callback, false);
        }
        screenRecordManager.onOperate(operate, 0);
    }

    public void onProjectionGranted(MediaProjection mediaProjection) {
        // Needs a manager created by screenRecordOperate since the last reset; with none, this
        // dereferences null.
        screenRecordManager.onProjectionGranted(mediaProjection);
    }

    public void onProjectionRefused() {
        LGScreenRecordResult result = new LGScreenRecordResult();
        result.setErrno(-2004);
        // The refusal is sent as the same failure message other errors use on the recorder's main
        // handler, so it is reported on that handler's thread.
        screenRecordManager.getMainHandler().obtainMessage(MSG_FAIL, result).sendToTarget();
    }

    /**
     * Package-private so tests in this package can drop the recorder between runs.
     */
    void reset() {
        screenRecordManager = null;
    }
}
