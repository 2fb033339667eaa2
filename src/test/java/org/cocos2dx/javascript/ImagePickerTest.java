/*
 * Follows one gallery pick through the crop step to the JavaScript callback. A cancelled pick with
 * request code 2 must start nothing. An accepted pick must start a crop with request code 3 on the
 * same URI, asking for a 128 px output with data returned inline. The returned bitmap must reach
 * JS as one ImagePickerMgr.onBase64DataRec call carrying a base64 JPEG. A later cancelled crop
 * with no bitmap must add no second call.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void pickedPictureIsCroppedAndSentToJsAsBase64() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // This request is taken off the queue so that the next one read is the gallery pick.
        shadow.getNextStartedActivityForResult(); // GLActivity, started by onCreate

        ImagePicker.openGallery();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        // receiveResult matches the request by this intent, so the activity sees request code 2
        // with RESULT_CANCELED.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The same pick intent is reused, now answered with RESULT_OK and the picture URI as data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        assertEquals(picture, crop.intent.getData());
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(128, crop.intent.getIntExtra("outputX", 0));
        assertTrue(crop.intent.getBooleanExtra("return-data", false));

        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Idling runs any work posted to the main thread, so the bridge call is logged before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> js = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        assertEquals(1, js.size());
        // The regex strips the call wrapper, so ImagePickerMgr.onBase64DataRec("abc"); becomes
        // abc.
        String base64 = js.get(0).msg.replaceAll("ImagePickerMgr.onBase64DataRec\\(\"(.*)\"\\);", "$1");
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // A decoded width of 128 shows the JPEG keeps the cropped bitmap's size.
        assertEquals(128, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent()); // no bitmap
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 1, so a cancelled crop must send nothing to JS.
        assertEquals(1, ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).size());
    }
}
