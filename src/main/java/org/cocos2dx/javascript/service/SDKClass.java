package org.cocos2dx.javascript.service;

import android.content.Context;

/**
 * An SDK that AppActivity initialises and keeps informed of its lifecycle.
 */
public class SDKClass {

    public void init(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
