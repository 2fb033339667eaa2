// Stand-in for the game SDK's server-side feature switches: with no server, recording is enabled.
package com.ss.union.game.sdk;

public class FeatureChecker {
    private static final FeatureChecker instance = new FeatureChecker();

    public static FeatureChecker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return true;
    }

    public int getErrorCode() {
        return 0;
    }

    public String getErrorMessage() {
        return null;
    }
}
