// Stand-in for the video editor SDK's editor. There is no renderer: compiling writes the input
// video to the output path and reports progress, then done; every edit given is logged.
package com.ss.android.vesdk;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class f {
    static final String TAG = "VEEditor";
    private String[] inputFiles;

    /** Output aspect ratios. */
    public enum c {
        VIDEO_OUT_RATIO_ORIGINAL
    }

    public f(String workDir) {
        Log.i(TAG, "editor workDir:" + workDir);
    }

    /** Sets the clips with their in and out points, speeds and rotations. */
    public int a(String[] inputFiles, int[] inPoints, int[] outPoints, String[] transitions, String[] audioFiles,
                 int[] animPoints, int[] animDurations, float[] speeds, a_2[] rotations, c ratio) {
        this.inputFiles = inputFiles;
        Log.i(TAG, "clips:" + Arrays.toString(inputFiles) + " speeds:" + Arrays.toString(speeds) + " ratio:" + ratio);
        return 0;
    }

    /** Sets the output's time range in ms. */
    public int a(int start, int end) {
        Log.i(TAG, "range:" + start + "-" + end);
        return 0;
    }

    /** Sets a track's volume. */
    public int a(int trackIndex, int trackType, float volume) {
        Log.i(TAG, "volume track:" + trackIndex + " type:" + trackType + " volume:" + volume);
        return 0;
    }

    /** Adds an audio track and gives its index. */
    public int a(String audioFile, int start, int end, boolean loop) {
        Log.i(TAG, "audio:" + audioFile + " " + start + "-" + end + " loop:" + loop);
        return 1;
    }

    /** Adds effects, each over its in and out points in ms. */
    public int a(int[] inPoints, int[] outPoints, String[] effectPaths) {
        for (int i = 0; i < effectPaths.length; i++) {
            Log.i(TAG, "effect:" + inPoints[i] + "-" + outPoints[i] + " " + effectPaths[i]);
        }
        return 0;
    }

    /** Compiles the edit into output. */
    public int a(String output, String watermark, VEVideoEncodeSettings settings, l.a listener) {
        Log.i(TAG, "compile:" + output + " " + settings);
        File in = new File(inputFiles[0]);
        float written = 0;
        try (InputStream input = new FileInputStream(in); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = input.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                written += len;
                listener.a(written / in.length());
            }
        } catch (IOException e) {
            listener.a(-1, 0, written / in.length(), e.getMessage());
            return -1;
        }
        listener.a();
        return 0;
    }

    /** Releases the editor. */
    public void a() {
        Log.i(TAG, "destroy");
    }
}
