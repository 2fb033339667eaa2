// Stand-in for the video editor SDK's listeners.
package com.ss.android.vesdk;

public interface l {

    /** Compile listener: error, done, progress from 0 to 1. */
    interface a {
        void a(int ret, int info, float progress, String msg);

        void a();

        void a(float progress);
    }
}
