/*
 * Connects the game's JS side to LGSDK cross-promotion, video sharing and screen recording. init
 * stores the context in a static field, and every other method casts it to Activity or
 * AppActivity, so init must run first with an AppActivity. Results return to JS as calls on
 * DouYinMgr, built as code strings and run through Utils.evalString. Both share methods first copy
 * the video to a timestamped name through save and stop with a message to JS if that copy fails.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.raldador.teagame.utils.Utils;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.javascript.service.SDKClass;

public class DouYinSDK extends SDKClass {
    private static final String TAG = "jswrapper";
    @SuppressLint("StaticFieldLeak")
    private static Context s_context;

    @Override
    public void init(Context context){
        s_context = context;
        Log.d(TAG, "DouYinSDK init finish");
    }

    /**
     * The context is cast to AppActivity here, so a Context of another type passed to init makes
     * every callback throw ClassCastException.
     */
    private static void jsCallback(final String code) {
        Log.d(TAG, "jsCallback code:" + code);
        Utils.evalString((AppActivity)s_context, code);
    }

    /**
     * The x and y values go to LGSDK.create unchanged, together with the stored activity.
     */
    public static void showCrossPromotion(int x, int y) {
        LGSDK.create((Activity) s_context,x,y);
    }

    public static void hideCrossPromotion() {
        LGSDK.destroy();
    }

    /**
     * Gives 14 digits, year through second, on the 24-hour clock.
     */
    private static String getCurrentTimeStr() {
        Date currentTime = Calendar.getInstance().getTime();
        // Hours use the 0 to 23 pattern, so three in the afternoon is written 15, and the locale
        // only fixes how the digits are formatted.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return formatter.format(currentTime);
    }

    /**
     * 保存文件，当notify为true时模拟js回调
     */
    public static String save(String filePath, boolean notify) {
        // Every ".mp4" in the path is replaced, not only the suffix. For example, "clip.mp4"
        // becomes "clip_" plus the 14 digits plus ".mp4". A path without ".mp4" is left as it is.
        String savePath = filePath.replace(".mp4", "_" + getCurrentTimeStr() + ".mp4");
        Log.d(TAG, "DouYinSDK save file to:" + savePath);
        // Failure returns "" rather than null, and the share methods test for that empty string.
        if (FileUtils.copyFile(filePath, savePath)) {
            if (notify) {
                // The path is placed inside single quotes in the JS call.
                Utils.evalString((AppActivity) s_context, "DouYinMgr.onSaveFinish('" + savePath + "');");
            }
            return savePath;
        } else {
            if (notify) {
                Utils.evalString((AppActivity) s_context, "DouYinMgr.onSaveFinish(null);");
            }
            return "";
        }
    }

    public static void douYinShare(String filename) {
        Log.v(TAG, "DouYinSDK.douYinShare filePath:" + filename);
        // notify is false, so onSaveFinish is not called; a failed copy is reported only through
        // the share callback below.
        String savePath = save(filename, false);
        // save never returns null, so the length test is what catches a failed copy.
        if(savePath == null || savePath.length() == 0) {
            jsCallback("DouYinMgr.onDouYinShareFinish('保存文件失败，请稍后再试')");
            return;
        }

        LGDouYinShareDTO lgDouYinShareDTO = new LGDouYinShareDTO();
        lgDouYinShareDTO.type = LGDouYinShareDTO.Type.VIDEO;
        lgDouYinShareDTO.activity = (Activity) s_context;
        // The class name of the stored context is passed to the SDK along with the activity.
        lgDouYinShareDTO.backClassName = s_context.getClass().getName();
        lgDouYinShareDTO.pathList.add(savePath);
        // JS receives null on success and the SDK's error message on failure; onSaveAlbum only
        // logs.
        LGSDK.douYinShare(new LGDouYinShareCallback() {
            @Override
            public void onSaveAlbum(ArrayList<String> mediaPathList) {
                // The size check avoids an IndexOutOfBoundsException when the SDK passes an empty
                // list.
                Log.d(TAG, "DouYinSDK douYinShare onSaveAlbum,filePath:" + (mediaPathList.size() > 0 ? mediaPathList.get(0) : ""));
            }

            @Override
            public void onFail(LGDouYinShareResult result) {
                Log.d(TAG, "DouYinSDK douYinShare onFail,errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg());
                jsCallback("DouYinMgr.onDouYinShareFinish('" + result.getErrMsg() + "')");
            }

            @Override
            public void onSuc(LGDouYinShareResult result) {
                Log.d(TAG, "DouYinSDK douYinShare onSuc,errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg() + "，是否留在了抖音：" + result.stayInDouYin);
                jsCallback("DouYinMgr.onDouYinShareFinish(null)");
            }
        }, lgDouYinShareDTO);
    }

    /**
     * Follows douYinShare, but a failed copy is reported through onDouYinShareFinish while SDK
     * results go to onDouYinAIShareFinish.
     */
    public static void douYinAIShare(String arg) {
        Log.v(TAG, "DouYinSDK.douYinAIShare filePath:" + arg);
        String savePath = save(arg, false);
        if(savePath == null || savePath.length() == 0) {
            jsCallback("DouYinMgr.onDouYinShareFinish('保存文件失败，请稍后再试')");
            return;
        }

        // The DTO is built on the calling thread, while the SDK call is posted with runOnUiThread,
        // so this method returns before editing starts.
        LGAIVideoEditorShareDTO shareDTO = new LGAIVideoEditorShareDTO();
        shareDTO.activity = (Activity) s_context;
        shareDTO.inputVideoPath = savePath;
        shareDTO.dyShareAfterEditedVideo = true;
        shareDTO.backClassName = s_context.getClass().getName();
        ((AppActivity) s_context).runOnUiThread(() -> LGSDK.aiEditorVideoShare(shareDTO, new LGAIVideoEditorShareCallback() {
            @Override
            public void onFail(LGAIVideoEditorShareResult result) {
                Log.d(TAG, "DouYinSDK 智能视频编辑分享失败 videoEditor onFail:" + result.getErrNo() + ",msg:" + result.getErrMsg());
                jsCallback("DouYinMgr.onDouYinAIShareFinish('" + result.getErrMsg() + "')");
            }

            @Override
            public void onSuc(LGAIVideoEditorShareResult result) {
                Log.d(TAG, "DouYinSDK videoEditor suc errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg() + ",合成后的视频路径：" + result.aiEditedVideoPath + ",分享成功是否留在了抖音：" + result.stayInDouYin);
                jsCallback("DouYinMgr.onDouYinAIShareFinish(null)");
            }

            @Override
            public void onEditingProgress(int currentProgress) {
                Log.d(TAG, "DouYinSDK videoEditor onEditingProgress:" + currentProgress);
                // Each progress value reaches JS as a bare number argument, so JS may receive many
                // calls before onSuc or onFail.
                jsCallback("DouYinMgr.onDouYinAISharePrecess(" + currentProgress + ")");
            }
        }));
    }

    /**
     * True only when the SDK reports error number 0.
     */
    public static boolean checkSupScreenReocrd() {
        int errNo = LGSDK.checkSupScreenReocrd(s_context).getErrNo();
        Log.d(TAG, "DouYinSDK checkSupScreenReocrd errNo:" + errNo);
        return errNo == 0;
    }

    /**
     * Start and stop build the same callback shape: success passes recordFilePath to
     * onScreenRecordFinish, and failure passes the message to onScreenRecordError.
     */
    public static void startScreenRecord() {
        LGScreenRecordCallback callback = new LGScreenRecordCallback() {
            @Override
            public void onFail(LGScreenRecordResult result) {
                Log.d(TAG, "DouYinSDK startScreenRecord screenRecordOperate:onFail()" + ",errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg());
                jsCallback("DouYinMgr.onScreenRecordError('" + result.getErrMsg() + "')");
            }

            @Override
            public void onSuc(LGScreenRecordResult result) {
                Log.d(TAG, "DouYinSDK startScreenRecord screenRecordOperate:onSuc()" + ",errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg() + ",recordFilePath:" + result.recordFilePath);
                jsCallback("DouYinMgr.onScreenRecordFinish('" + result.recordFilePath + "')");
            }
        };
        LGSDK.screenRecordOperate((Activity) s_context, LGScreenRecordOperate.START, callback);
    }

    public static void stopScreenRecord() {
        LGScreenRecordCallback callback = new LGScreenRecordCallback() {
            @Override
            public void onFail(LGScreenRecordResult result) {
                Log.d(TAG, "DouYinSDK stopScreenRecord screenRecordOperate:onFail()" + ",errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg());
                jsCallback("DouYinMgr.onScreenRecordError('" + result.getErrMsg() + "')");
            }

            @Override
            public void onSuc(LGScreenRecordResult result) {
                Log.d(TAG, "DouYinSDK stopScreenRecord screenRecordOperate:onSuc()" + ",errno:" + result.getErrNo() + ",errmsg:" + result.getErrMsg() + ",recordFilePath:" + result.recordFilePath);
                jsCallback("DouYinMgr.onScreenRecordFinish('" + result.recordFilePath + "')");
            }
        };
        LGSDK.screenRecordOperate((Activity) s_context, LGScreenRecordOperate.STOP, callback);
    }
}
