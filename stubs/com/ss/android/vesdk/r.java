// Stand-in for the video editor SDK's set-up: keeps the work folder.
package com.ss.android.vesdk;

import android.content.Context;
import android.util.Log;

public class r {
    private static String workDir;

    /** Initialises the editor with its work folder. */
    public static void a(Context context, String dir) {
        workDir = dir;
        Log.i(f.TAG, "init workDir:" + dir);
    }

    /** Whether the editor has been initialised. */
    public static boolean a() {
        return workDir != null;
    }

    /** Resets the editor's state between two edits. */
    public static void b() {
        Log.i(f.TAG, "reset");
    }
}
