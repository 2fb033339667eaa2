/*
 * Checks that the activity AppActivity starts at launch reads the GL strings once its surface
 * exists. The test launches AppActivity and builds GLActivity from the intent it started. It takes
 * the renderer from the first content child and calls onSurfaceCreated with a proxy GL. The
 * activity must then be finishing and must keep the vendor in a static field. It must also log one
 * phone_data event whose params hold the device model and all four GL strings.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.ViewGroup;

import com.ss.union.game.sdk.LGLogManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GLActivityTest {

    @Test
    public void reportsTheGlStringsOnceTheSurfaceExists() throws Exception {
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        GLActivity activity = Robolectric.buildActivity(GLActivity.class, started).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // GLSurfaceView has no public getter for its renderer, so the private mRenderer field is
        // read instead.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(content.getChildAt(0), "mRenderer");
        // A GL10 stand-in: glGetString answers "s<name>" for each name asked.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> "s" + args[0]);

        // The EGL config is passed as null, so only the GL argument is exercised.
        renderer.onSurfaceCreated(gl, null);

        assertTrue(activity.isFinishing());
        // With GL_VENDOR being 7936, the proxy answers "s7936", and that exact string must be
        // kept.
        assertEquals("s" + GL10.GL_VENDOR, GLActivity.gl_vendor);
        String event = ShadowLog.getLogsForTag(LGLogManager.TAG).get(0).msg;
        assertTrue(event.startsWith("onEventV3:phone_data params:"));
        // The params JSON is cut from the first brace up to the " header:" marker, so the
        // assertion depends on that log layout.
        JSONObject params = new JSONObject(event.substring(event.indexOf('{'), event.indexOf(" header:")));
        assertEquals(Build.MODEL, params.getString("model"));
        assertEquals("s" + GL10.GL_RENDERER, params.getString("gl_renderer"));
        assertEquals("s" + GL10.GL_VENDOR, params.getString("gl_vendor"));
        assertEquals("s" + GL10.GL_VERSION, params.getString("gl_version"));
        assertEquals("s" + GL10.GL_EXTENSIONS, params.getString("gl_extensions"));
    }
}
