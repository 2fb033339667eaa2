// Stand-in for the game SDK's main-thread handler.
package com.ss.union.gamecommon.util;

import android.os.Handler;
import android.os.Looper;

public class UiHandler extends Handler {

    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
