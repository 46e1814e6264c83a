package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view (the engine is not in the project): a plain
 * GLSurfaceView that takes keyboard focus and runs the engine's renderer stand-in.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        setRenderer(renderer);
    }
}
