// Stand-in for the video editor SDK's media probe, reading the platform's media metadata.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

public class u {

    /** 0 when the file is a readable video, -1 otherwise. */
    public static int a(String path) {
        return "yes".equals(read(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO)[0]) ? 0 : -1;
    }

    /** Fills width, height, rotation and duration in ms at 0 to 3. */
    public static int a(String path, int[] info) {
        String[] values = read(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                MediaMetadataRetriever.METADATA_KEY_DURATION);
        for (int i = 0; i < values.length; i++) {
            info[i] = values[i] == null ? 0 : Integer.parseInt(values[i]);
        }
        return 0;
    }

    private static String[] read(String path, int... keys) {
        String[] values = new String[keys.length];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < keys.length; i++) {
                values[i] = retriever.extractMetadata(keys[i]);
            }
        } catch (RuntimeException ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return values;
    }
}
