/*
 * Sends one analytics event, phone_data, that combines the device model with the GL strings. If
 * GLActivity has not filled those strings yet they are null, and org.json's put removes the key
 * for a null value, so those keys are left out of the event.
 */
package org.cocos2dx.javascript;

import com.raldador.teagame.utils.Utils;
import com.ss.union.game.sdk.LGLogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneData {

    /**
     * Reports the device model and the GL strings GLActivity holds as one event.
     */
    public static void reportData() {
        try {
            JSONObject json = new JSONObject();
            json.put("model", Utils.getSystemModel());
            json.put("gl_renderer", GLActivity.gl_renderer);
            json.put("gl_vendor", GLActivity.gl_vendor);
            json.put("gl_version", GLActivity.gl_version);
            json.put("gl_extensions", GLActivity.gl_extensions);
            LGLogManager.onEventV3("phone_data", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
