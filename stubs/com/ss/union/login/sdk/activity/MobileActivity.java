// Stand-in for the game SDK's helper activity: asks for screen capture and hands the answer to
// ShareManager, then finishes.
package com.ss.union.login.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.ss.union.sdk.videoshare.ShareManager;

public class MobileActivity extends Activity {
    private static final String EXTRA_REQUEST_CODE = "request_code";

    public static void launch(Activity activity, int requestCode) {
        activity.startActivity(new Intent(activity, MobileActivity.class).putExtra(EXTRA_REQUEST_CODE, requestCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MediaProjection projection = null;
        if (resultCode == RESULT_OK && data != null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            projection = manager.getMediaProjection(resultCode, data);
        }
        if (projection != null) {
            // Android 14 and later require a registered callback before createVirtualDisplay.
            projection.registerCallback(new MediaProjection.Callback() {
            }, null);
            ShareManager.getInstance().onProjectionGranted(projection);
        } else {
            ShareManager.getInstance().onProjectionRefused();
        }
        finish();
    }
}
