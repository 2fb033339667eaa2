package org.cocos2dx.javascript;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Shows a GL surface only to read the GL driver strings; DemoRenderer stores them and finishes it.
 */
public class GLActivity extends Activity {
    public static String gl_renderer;
    public static String gl_vendor;
    public static String gl_version;
    public static String gl_extensions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GLSurfaceView surfaceView = new GLSurfaceView(this);
        surfaceView.setRenderer(new DemoRenderer(this));
        setContentView(surfaceView);
    }
}
