/*
 * Entry activity that starts the app's SDKs and forwards lifecycle and result callbacks to them.
 * onCreate initialises each SDKClass in list order, then location, image picking, ads and
 * KTPlayManager, and finally launches GLActivity. onResume and onPause forward to the same SDK
 * list and to KTPlayManager. Activity results go to the image picker, and permission results go to
 * the location manager.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.activity.KTPlayManager;
import org.cocos2dx.javascript.activity.TTAdverManager;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;

import java.util.Arrays;
import java.util.List;

public class AppActivity extends Cocos2dxActivity {
    /**
     * The order of this list is the order of the init, resume and pause calls.
     */
    private final List<SDKClass> sdkClasses = Arrays.asList(new DouYinSDK(), new TTAppLogSDK());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (SDKClass sdk : sdkClasses) {
            sdk.init(this);
        }
        LocationMgr.getInstance();
        LocationMgr.init(this);
        ImagePicker.getInstance().init(this);
        TTAdverManager.getInstance().init(this);
        KTPlayManager.getInstance().init(this);
        // GLActivity is started only after every SDK above has been initialised.
        startActivity(new Intent(this, GLActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (SDKClass sdk : sdkClasses) {
            sdk.onResume();
        }
        KTPlayManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (SDKClass sdk : sdkClasses) {
            sdk.onPause();
        }
        KTPlayManager.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationMgr.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
