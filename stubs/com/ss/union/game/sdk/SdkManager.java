// Stand-in for the game SDK's holder of its configuration.
package com.ss.union.game.sdk;

import com.ss.union.gamecommon.LGConfig;

public class SdkManager {
    private static final SdkManager instance = new SdkManager();
    LGConfig config;

    public static SdkManager getInstance() {
        return instance;
    }

    public LGConfig getConfig() {
        return config;
    }
}
