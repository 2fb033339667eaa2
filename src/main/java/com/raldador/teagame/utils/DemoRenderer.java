/*
 * Renderer that reads the GL driver strings once the surface exists, stores them in static fields
 * on GLActivity, then closes its activity and triggers PhoneData.reportData. The other two
 * callbacks do nothing, so the renderer draws no frames.
 */
package com.raldador.teagame.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import org.cocos2dx.javascript.GLActivity;
import org.cocos2dx.javascript.PhoneData;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
    private Activity activity;

    public DemoRenderer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // All four strings are stored before reportData is called, so they are already set by the
        // time it runs.
        GLActivity.gl_renderer = gl.glGetString(GL10.GL_RENDERER); 
    	GLActivity.gl_vendor = gl.glGetString(GL10.GL_VENDOR); 
    	GLActivity.gl_version = gl.glGetString(GL10.GL_VERSION); 
    	GLActivity.gl_extensions = gl.glGetString(GL10.GL_EXTENSIONS); 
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
