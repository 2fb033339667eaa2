// Stand-in for the game SDK's permission callbacks.
package com.ss.union.sdk.common.permission.callback;

public class PermissionCallback {

    public interface Listener {
        void onGranted();

        void onDenied(String permission);
    }
}
