// Stand-in for the game SDK's storage paths and media info.
package com.ss.union.sdk.videoshare.storage;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;

public class StoragePaths {

    public static class VideoFileInfo {
        public long durationMs;
    }

    /**
     * The record folder with a trailing separator, or "" when it cannot be made.
     */
    public static String getRecordDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ttgame/record");
        return dir.exists() || dir.mkdirs() ? dir.getPath() + File.separator : "";
    }

    public static int getAudioDuration(String path) {
        return (int) durationMs(path);
    }

    public static VideoFileInfo getVideoInfo(String path) {
        VideoFileInfo info = new VideoFileInfo();
        info.durationMs = durationMs(path);
        return info;
    }

    private static long durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
