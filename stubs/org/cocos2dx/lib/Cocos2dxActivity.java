// Stand-in for the Cocos2d-x engine's activity: the engine itself (GL thread, renderer, JS VM) is not here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    /**
     * With no renderer there is no GL thread, so the task is queued on the main looper.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
