/*
 * Forwards surface size changes and frame draws from GLSurfaceView to the native engine. After
 * each native frame it calls the activity's onDrawFrame, so the activity learns that a frame has
 * been drawn.
 */
package com.melnevia.gunapp.activity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of LfaGLSurfaceView, called on the GL thread: the engine takes the surface size and
 * draws each frame, then the activity is told that a frame was drawn.
 */
class LfaRenderer implements GLSurfaceView.Renderer {
	private final LfaJniActivity lfaJniActivity;

	public LfaRenderer(LfaJniActivity lfaJniActivity) {
		this.lfaJniActivity = lfaJniActivity;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// GLSurfaceView calls this before the first onDrawFrame of a new surface, so the engine
		// knows the size before it renders.
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
		// This runs on the GL thread, not the main thread.
		lfaJniActivity.onDrawFrame();
	}

	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
}
