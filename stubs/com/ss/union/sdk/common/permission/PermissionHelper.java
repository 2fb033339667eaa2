// Stand-in for the game SDK's permission helper: answers from the permissions already granted.
package com.ss.union.sdk.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ss.union.sdk.common.permission.callback.PermissionCallback;

public class PermissionHelper {
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, PermissionCallback.Listener listener) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                listener.onDenied(permission);
                return;
            }
        }
        listener.onGranted();
    }
}
