/*
 * Reads the GL renderer, vendor, version and extension strings as soon as a surface exists, stores
 * them in static fields of GLActivity, then finishes the hosting activity and calls
 * PhoneData.reportData(); resize and draw do nothing.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {

    private Activity activity;

    public DemoRenderer(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        GLActivity.gl_renderer = gl.glGetString(GL10.GL_RENDERER);
        GLActivity.gl_vendor = gl.glGetString(GL10.GL_VENDOR);
        GLActivity.gl_version = gl.glGetString(GL10.GL_VERSION);
        GLActivity.gl_extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // The four strings are stored before finish() and reportData(), so the report step runs
        // after they have been set.
        activity.finish();
        PhoneData.reportData();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
