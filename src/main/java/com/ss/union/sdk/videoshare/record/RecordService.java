/*
 * Records the screen into an MP4 file. A MediaProjection mirrors the screen onto a VirtualDisplay
 * whose surface feeds an H.264 MediaCodec encoder, and a loop on a HandlerThread drains the
 * encoder into a MediaMuxer that writes a temporary file. pause and resume stop and restart that
 * loop and shift timestamps so the paused stretch is cut out. A timeout on the caller's looper
 * reports an error code once the remaining time runs out. stop or any failure leads to release,
 * after which saveVideo moves the file to its final name.
 */
package com.ss.union.sdk.videoshare.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.ss.union.gamecommon.util.FileUtil;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.WeakHandler;
import com.ss.union.sdk.videoshare.ScreenRecordManager;
import com.ss.union.sdk.videoshare.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 将编码器输出的数据封装为MP4文件，触发录屏错误的回调，及时释放资源<br/>
 * * RecordService负责的任务<br/>
 * * 1、根据屏幕方向创建编码器、封装器及虚拟屏幕并启动编码 <br/>
 * * 2、和用户交互：提供暂停、恢复、结束录制等API <br/>
 * * 3、录屏时长超过上限触发超时回调 <br/>
 * * 4、录屏异常，取消录屏，释放编码器、虚拟屏幕占用的资源 <br/>
 */
public class RecordService implements WeakHandler.MessageHandler {

    /**
     * onFailed is called when setup or encoding throws; onErrorCode is called with -2005 when the
     * recording time limit is reached.
     */
    public interface RecordListener {
        void onFailed();

        void onErrorCode(int errorCode);
    }

    public enum RecordState {
        RECORDING, PUASED, END
    }

    private static final int MSG_START = 1;
    private static final int MSG_TIMEOUT = 2;

    private Context context;
    private RecordListener listener;

    private Handler timeoutHandler, encodeHandler;
    private HandlerThread handlerThread;

    private String outputPath;

    private MediaCodec mediaEncoder;
    // 默认视频的分辨率
    private int width = 1280, height = 720;
    /**
     * One instance is reused for every dequeue; encodeLoop overwrites its timestamp before
     * writeOutput reads it.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private MediaMuxer muxer;
    private boolean muxerStarted = false;
    /**
     * Stays -1 until the output format arrives and addTrack assigns a track.
     */
    private int videoTrackIndex = -1;

    private VirtualDisplay virtualDisplay;

    private MediaProjection mediaProjection;

    /**
     * Volatile because the encode thread reads it in its loop condition while pause, resume and
     * stop write it from the caller's thread.
     */
    private volatile RecordState state = RecordState.END;

    /**
     * Both values are in microseconds (wall-clock millis times 1000) to match presentationTimeUs;
     * pausedDuration adds up every pause since start.
     */
    private long pauseTime, pausedDuration;

    private long lastStartTime;

    /**
     * Holds the remaining recording time in milliseconds; start overwrites it from getMaxDuration,
     * and each pause subtracts the time just recorded.
     */
    private long maxDuration = 1000 * 60 * 30;

    /**
     * Used only to log the gap between dequeue calls.
     */
    private long lastEncodeTime;

    public RecordService(Context context, RecordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 初始化编码器及handler
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initHandlers() {
        initEncoder();

        maxDuration = getMaxDuration();

        // This handler is bound to Looper.myLooper(), so start must run on a thread that has a
        // Looper, and the timeout fires on that thread rather than on the encode thread.
        timeoutHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d("RecordService", "handleMessage:" + Thread.currentThread().toString());
                if (msg.what == MSG_TIMEOUT) {
                    handleTimeout();
                }
            }
        };
        // A new thread is created on every start and is quit in release.
        handlerThread = new HandlerThread("tt_game_record_service_handler_thread");
        handlerThread.start();
        encodeHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_START) {
                    encodeLoop();
                }
            }
        };
    }

    /**
     * 初始化编码器
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initEncoder() {
        try {
            /**
             * 1、创建编码器、配置(mime 编码格式、width 分辨率宽、height 分辨率高),
             *    - mime 编码格式 -> MediaFormat.MIMETYPE_VIDEO_AVC h.264
             *    - width、height -> 默认为横屏的宽高，竖屏时交换
             * 2、设置:
             *    MediaFormat.KEY_BIT_RATE 比特率 -> 视频的码率越高，视频的质量就越高。
             *    MediaFormat.KEY_FRAME_RATE 帧率
             *    MediaFormat.KEY_COLOR_FORMAT 颜色格式 -> MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, 指定创建 Surface
             *    MediaFormat.KEY_I_FRAME_INTERVAL 关键帧间隔 -> 单位 秒
             */

            // 视频保存路径
            outputPath = createTempPath();

            // Removes a leftover temporary file from an earlier recording before the muxer writes
            // a new one at the same path.
            if (FileUtil.exists(outputPath)) {
                FileUtil.delete(outputPath);
            }

            // 竖屏时交换宽高
            int orientation = context.getResources().getConfiguration().orientation;
            // Portrait orientation gives 720x1280 and any other orientation 1280x720, so the
            // virtual display matches the screen's aspect.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = 720;
                height = 1280;
            } else {
                width = 1280;
                height = 720;
            }

            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // 5 * 1024 * 1024 = 5,242,880 bits per second, at 30 frames per second with a key
            // frame every 2 seconds.
            format.setInteger(MediaFormat.KEY_BIT_RATE, 5 * 1024 * 1024);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

            // 创建一个视频类型的编码器
            mediaEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // 把MediaCodec配置成编码器，如果要配置成解码器，最后一个参数应该为0
            mediaEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            LogUtil.e("RecordService", "init() Exception" + e.getMessage());
            // Also reached when createTempPath finds no record directory; mediaEncoder then stays
            // null, and start releases and returns.
            onRecordError();
        }
    }

    /**
     * 设置mediaProjection
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    /**
     * 开始：
     * 缓存编码器编码后的buff，写入硬盘保存为mp4文件(会把暂停的过程剪辑掉)
     * 1、获取编码器的输入Surface并创建VirtualDisplay
     * 2、启动编码器
     * 3、创建对应的封装器MediaMuxer
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void start() {
        initHandlers();
        // A null encoder means initEncoder failed and has already reported the failure through
        // onRecordError.
        if (mediaEncoder == null) {
            release();
            return;
        }

        // 将虚拟屏幕以surface的方式输出到mediaCodec中
        // 通过 MediaProjection，以编码器的 Surface 作为参数，创建虚拟屏幕
        Surface surface = mediaEncoder.createInputSurface();
        // mediaProjection must have been set through setMediaProjection first. The input surface
        // is taken after configure and before mediaEncoder.start, as MediaCodec requires. The
        // display mirrors the screen at the encoder's size with density 1.
        virtualDisplay = mediaProjection.createVirtualDisplay("tt_game_screen", width, height,
                1, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

        // 开启编码器
        mediaEncoder.start();
        try {
            // 生成媒体格式为 MP4 文件的封装器
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            onRecordError();
            return;
        }

        // The state becomes RECORDING only after everything is built, because encodeLoop runs only
        // while it holds. The timeout is then scheduled and the drain loop is posted to the encode
        // thread.
        state = RecordState.RECORDING;
        lastStartTime = System.currentTimeMillis();
        pausedDuration = 0;
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, maxDuration);
        encodeHandler.sendEmptyMessage(MSG_START);
    }

    public void pause() {
        if (state != RecordState.RECORDING) {
            return;
        }
        // 记录暂停处的时间戳
        pauseTime = System.currentTimeMillis() * 1000;
        LogUtil.d("RecordService", "pause:" + pauseTime);

        state = RecordState.PUASED;

        timeoutHandler.removeMessages(MSG_TIMEOUT);
        // For example, with the 30-minute limit of 1,800,000 ms, pausing after 600,000 ms of
        // recording leaves 1,200,000 ms, which resume schedules as the new timeout.
        maxDuration -= (System.currentTimeMillis() - lastStartTime);
    }

    public void resume() {
        if (state != RecordState.PUASED) {
            return;
        }
        // 记录暂停的总时长
        pausedDuration += System.currentTimeMillis() * 1000 - pauseTime;
        LogUtil.d("RecordService", "resume:" + pausedDuration);

        state = RecordState.RECORDING;

        lastStartTime = System.currentTimeMillis();
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, maxDuration);
        // The drain loop ended when the state left RECORDING, so it is posted again.
        encodeHandler.sendEmptyMessage(MSG_START);
    }

    public void stop() {
        LogUtil.e("RecordService", "stop:" + state);
        if (state == RecordState.END) {
            return;
        }

        // The state is set before release so that a running encodeLoop leaves its loop and frees
        // the lock that release, which is also synchronized, waits for.
        state = RecordState.END;
        release();
    }

    @Override
    public void handleMsg(Message message) {
        if (message.what == MSG_TIMEOUT) {
            handleTimeout();
        }
    }

    /**
     * 编码并封装取出通道里的数据
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void encodeLoop() {
        try {
            while (state == RecordState.RECORDING) {
                // 从编码器的输出通道，取出编码后的数据
                int index = mediaEncoder.dequeueOutputBuffer(bufferInfo, 10000);
                LogUtil.d("RecordService", "encodeVideo index:" + index + "time:" + (System.currentTimeMillis() - lastEncodeTime));
                lastEncodeTime = System.currentTimeMillis();
                // presentationTimeUs 为时间戳（微妙）
                bufferInfo.presentationTimeUs = System.currentTimeMillis() * 1000 - pausedDuration;
                // The muxer can only take its track from the encoder's output format, which
                // arrives once before any data. A second format change while the muxer runs is
                // treated as an error.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) { // 状态改变

                    if (muxerStarted) {
                        throw new IllegalStateException("game sdk error : INFO_OUTPUT_FORMAT_CHANGED");
                    }

                    // 视频 mediaFormat
                    MediaFormat mediaFormat = mediaEncoder.getOutputFormat();
                    // 信息准备好，交由muxer 管理器封装muxer视频轨道
                    videoTrackIndex = muxer.addTrack(mediaFormat);

                    // 封装状态开始
                    muxer.start();
                    muxerStarted = true;

                    LogUtil.d("RecordService", "encodeVideo mMediaMuxer start");
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) { // 超时
                    // 让当前线程休眠 1/100 s
                    Thread.sleep(10);
                    LogUtil.d("RecordService", "encodeVideo INFO_TRY_AGAIN_LATER Thread.sleep");
                } else if (index >= 0) { // 有效
                    // Encoded data that arrives before the muxer has started cannot be written, so
                    // it fails the recording.
                    if (!muxerStarted) {
                        throw new IllegalStateException("game sdk error: MediaMuxer start error");
                    }

                    writeOutput(bufferInfo, index);

                    /**
                     * 释放 MediaCodec 输出缓冲区中这个 index 对应的 buffer
                     * 这个操作，要在写入数据之后
                     */
                    mediaEncoder.releaseOutputBuffer(index, false);
                }
            }
        } catch (Exception e) {
            // Any exception here, including the two thrown above, reports a failure and releases
            // everything.
            LogUtil.e("RecordService", "Exception" + Log.getStackTraceString(e));
            onRecordError();
        }

    }

    /**
     * 获取视频编码后的数据交给muxer封装成mp4
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private synchronized void writeOutput(MediaCodec.BufferInfo bufferInfo, int index) {
        LogUtil.d("RecordService", "bufferInfo size :" + bufferInfo.size
                + ",presentationTimeUs:" + bufferInfo.presentationTimeUs
                + ",offset" + bufferInfo.offset
                + ",pauseTime:" + pauseTime
                + ",pausingAllTime:" + pausedDuration);

        // 取出这个index 对应的outputBuffer, 准备交给 mediaMuxer
        ByteBuffer outputBuffer = mediaEncoder.getOutputBuffer(index);

        /**
         * int flags
         * MediaCodec#BUFFER_FLAG_CODEC_CONFIG 序列参数的 buffer（如SPS），不散发给渲染器
         * MediaCodec#BUFFER_FLAG_END_OF_STREAM 这是一个编码结束帧，这时可以不去处理它
         * MediaCodec#BUFFER_FLAG_KEY_FRAME 关键帧，就是I帧
         * MediaCodec#BUFFER_FLAG_PARTIAL_FRAME 部分帧
         */
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // 编码配置信息不需要交给MediaMuxer去封装
            bufferInfo.size = 0;
        }

        // Codec config buffers, whose size was set to 0 above, are skipped because the muxer
        // already has that data from the output format. position and limit restrict the buffer to
        // the valid region from offset to offset + size.
        if (bufferInfo.size != 0 && outputBuffer != null) {

            LogUtil.d("RecordService", "bufferInfo.presentationTimeUs:" + bufferInfo.presentationTimeUs + ",mVideoTrackIndex" + videoTrackIndex);
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

            // 给指定轨道写入数据
            muxer.writeSampleData(videoTrackIndex, outputBuffer, bufferInfo);

        }


    }

    /**
     * 处理超时逻辑
     */
    private void handleTimeout() {
        LogUtil.d("RecordService", "handleTimeOut");
        // Only reports the code; stopping and saving are left to the listener.
        listener.onErrorCode(-2005);
    }

    /**
     * 资源释放
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public synchronized void release() {
        // The muxer is stopped only when it has started, because MediaMuxer.stop throws otherwise.
        // Any exception is logged, and the remaining steps after it are skipped.
        try {
            state = RecordState.END;
            pauseTime = 0;

            timeoutHandler.removeCallbacksAndMessages(null);
            encodeHandler.removeCallbacksAndMessages(null);
            if (handlerThread != null) {
                handlerThread.quit();
            }
            if (mediaEncoder != null) {
                mediaEncoder.stop();
                mediaEncoder.release();
                mediaEncoder = null;
            }

            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            if (muxer != null) {
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
                muxer = null;
            }
            muxerStarted = false;
        } catch (Exception e) {
            LogUtil.e("RecordService", "Exception" + e.getMessage());
        }
    }

    private void onRecordError() {
        // The listener is notified before release runs, while the resources still exist.
        if (listener != null) {
            listener.onFailed();
        }
        release();
    }

    public RecordState getState() {
        return state;
    }

    public String getOutputPath() {
        return outputPath;
    }

    private static String createTempPath() throws IOException {
        String path = StoragePaths.getRecordDir();
        // Throws when StoragePaths yields no directory. The name is fixed, so each recording
        // reuses the same temporary file.
        if (TextUtils.isEmpty(path)) {
            throw new IOException("tt game sdk error: create encodeVideo file dir fail");
        } else {
            return path + "screen_record_video.temp";
        }
    }

    public static String getFinalPath() {
        return StoragePaths.getRecordDir() + "screen_record_video.mp4";
    }

    public static String createTimestampedPath() {
        // Names differ only by the millisecond timestamp.
        return StoragePaths.getRecordDir() + "screen_record_video_" + System.currentTimeMillis() + ".mp4";
    }

    /**
     * 重命名录屏文件
     */
    public boolean saveVideo() {
        try {
            String finalPath = getFinalPath();
            // If renameTo fails, the file is copied to the final name instead and the temporary
            // file is deleted. outputPath moves to the final file only on success, so a false
            // result leaves it at the temporary path.
            boolean rename = new File(outputPath).renameTo(new File(finalPath));
            if (rename) {
                outputPath = finalPath;
            } else {
                rename = FileUtil.copyFile(outputPath, StoragePaths.getRecordDir(), "screen_record_video.mp4");
                if (rename) {
                    FileUtil.delete(outputPath);
                    outputPath = finalPath;
                }
            }

            return rename;
        } catch (Exception e) {
            LogUtil.e("RecordService", "renameFile:" + e.getMessage());
            return false;
        }
    }

    /**
     * 获取到的录屏最大时长
     */
    private long getMaxDuration() {
        // LIGHT mode allows 30 minutes (1,800,000 ms); any other mode allows 45 minutes (2,700,000
        // ms).
        if (ScreenRecordManager.mode == ScreenRecordManager.SdkMode.LIGHT) {
            return 1000 * 60 * 30;
        } else {
            return 1000 * 60 * 45;
        }
    }
}
