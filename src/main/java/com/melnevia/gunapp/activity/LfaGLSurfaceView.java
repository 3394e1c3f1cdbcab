package com.melnevia.gunapp.activity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

// ----------------------------------------------------------------------

class LfaGLSurfaceView extends GLSurfaceView {
	private final LfaJniActivity lfaJniActivity;
	private boolean paused = false;
	LfaRenderer mRenderer;
	public Context mContext;
	private float screenSpaceFactorX;
	private float screenSpaceFactorY;
	
	/**
	 * Fixed game resolution that touch coordinates are mapped into.
	 */
	private static final int GUNAPP_VIEW_SIZE_X = 568;
	private static final int GUNAPP_VIEW_SIZE_Y = 320;
	
	public LfaGLSurfaceView(Context context) {
		super(context);
		lfaJniActivity = (LfaJniActivity) context;
		mRenderer = new LfaRenderer(lfaJniActivity);
		mContext = context;
		setEGLContextFactory(new OurContextFactory());
		setEGLConfigChooser(new OurConfigChooser());
    	setRenderer(mRenderer);
    	
    	// calculate touch scaling factors based on screen view area:
    	// first the height should be scaled from the screen height to the game's height (320)
    	// then the width needs to be scaled based on its size increase from that height scaling
    	int screenHeight = LfaJniActivity.getScreenHeight(lfaJniActivity);
    	// Example: a screen height of 1080 gives 3.375 and gameSizeX 1917, so X factor = 568/1917
    	// = 320/1080, the same as the Y factor. The scale is uniform and X can exceed 568 on wide
    	// screens.
    	double howMuchBiggerTheScreenIsThanTheGame = screenHeight / (double) GUNAPP_VIEW_SIZE_Y;
    	double gameSizeX = GUNAPP_VIEW_SIZE_X * howMuchBiggerTheScreenIsThanTheGame;
    	screenSpaceFactorX =  ((float)GUNAPP_VIEW_SIZE_X / (float) gameSizeX);
    	screenSpaceFactorY = (float)GUNAPP_VIEW_SIZE_Y / screenHeight;
    	
    	// Touches are ignored until the posted runnable clears this after 2000 ms. The Handler
    	// runs it on the thread that built this view.
    	paused = true; // firstFrame
    	// don't process any touch events during the first 2 seconds
    	Handler h = new Handler(); 
    	int delay = 2000; //milliseconds 
    	h.postDelayed(new Runnable(){ 
    	     public void run(){ 
    	    	 paused = false; 
    	     } 
    	}, delay);
	}
	
	private native static void nativeTouchEvent(long t, int id, int action, int x, int y);
	private native static void nativeTouchEventOld(long t, int id, int action, int x, int y);
	private native static void nativeDone();
	
	private class OurConfigChooser implements EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            
            // EGL treats these sizes as minimums, so the loop below insists on an exact RGB565,
            // no-alpha match.
            final int redSize = 5;
            final int greenSize = 6;
            final int blueSize = 5;
            final int alphaSize = 0;

            // RGB565 without alpha, 16 bit depth, window surface
            int[] configSpec = new int[] {
            	      EGL10.EGL_RED_SIZE, redSize,
            	      EGL10.EGL_GREEN_SIZE, greenSize,
            	      EGL10.EGL_BLUE_SIZE, blueSize,
            	      EGL10.EGL_ALPHA_SIZE, alphaSize,
            	      EGL10.EGL_DEPTH_SIZE, 16,
            	      EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
            	      EGL10.EGL_NONE
            };
            
            // first query how many configs match
            int[] num_config = new int[1];
            // This first call passes no array and only counts the matches.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);
            if (num_config[0] <= 0) {
                throw new IllegalArgumentException("Failed to find a suitable config");
            }

            EGLConfig[] configs = new EGLConfig[num_config[0]];
            egl.eglChooseConfig(display, configSpec, configs, num_config[0], num_config);

            // pick the first config whose color sizes match exactly
            int[] value = new int[1];
            for (int i = 0; i < num_config[0]; i++) {
                if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, value) && value[0] == redSize
                        && egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_GREEN_SIZE, value) && value[0] == greenSize
                        && egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_BLUE_SIZE, value) && value[0] == blueSize
                        && egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_ALPHA_SIZE, value) && value[0] == alphaSize) {
                    return configs[i];
                }
            }
        	return null;
        }
    }
	
	private class OurContextFactory implements EGLContextFactory {  
	    @Override
	    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
	        int[] attrib_list = {
	          EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE,
	          EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE,
	          EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE,
	          EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE, EGL10.EGL_NONE                                                              
	        };
	        
	        return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
	    }

	    @Override
	    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
	        // Native cleanup runs while the context still exists.
	        LfaGLSurfaceView.nativeDone();
	        egl.eglDestroyContext(display, context);
	    }
	}  
	
	// For ACTION_POINTER_DOWN / ACTION_POINTER_UP, pass the acting pointer's scaled touch point
	// to the native code (once, at its index) and return its id; returns -1 for all other actions.
	private int getEventId(MotionEvent event, long time, int i)
	{
		final int action = event.getAction();
		// The mask strips the pointer-index bits so the switch can compare plain action codes.
		final int actionCode = action & MotionEvent.ACTION_MASK;

	    int result = -1;
	    switch (actionCode)
	    {
	      case MotionEvent.ACTION_POINTER_DOWN:
	        result = event.getPointerId(event.getActionIndex());
	        break;
	      case MotionEvent.ACTION_POINTER_UP:
	        result = event.getPointerId(event.getActionIndex());
	        break;
	      case MotionEvent.ACTION_OUTSIDE:
	        break;
	      default:
	        break;
	    }	

	    if (result > -1 && i == event.getActionIndex()) {
	    	final float x = event.getX(i);
	    	final float y = event.getY(i);
	    	// The unmasked action is passed, so the native side still receives the pointer-index
	    	// bits.
	    	nativeTouchEvent(time, result, action, (int)(x * screenSpaceFactorX), gameY(y));
	    }
    
	    return result;
	}
	
	// Scales a vertical coordinate into the game's height, flipped while mirror mode 2 is on.
	private int gameY(float y) {
		int scaledY = (int)(y * screenSpaceFactorY);
		return lfaJniActivity.currMirrorMode == 2 ? GUNAPP_VIEW_SIZE_Y - scaledY : scaledY;
	}
	
	/**
	 *  Try to handle ACTION_MOVE by looking at the history steps so concurrent
	 *  finger movements can be handled correctly.
	 */
	void handleTouch (MotionEvent ev) {
		// Historical samples go out first, oldest to newest, through nativeTouchEventOld. After
		// that the current sample is sent.
		int size = ev.getHistorySize();
	    int pc = ev.getPointerCount();

	    int action = ev.getAction();
	    for (int h = 0; h < size; h++) {
	      long t = ev.getHistoricalEventTime(h);
	      for (int i = 0; i < pc; i++) {
	        int id = ev.getPointerId(i);
	        float x = ev.getHistoricalX(i, h);
	        float y = ev.getHistoricalY(i, h);
	        nativeTouchEventOld(t, id, action, (int)(x * screenSpaceFactorX), gameY(y));
	      }
	    }

	    long t = ev.getEventTime();
	    for (int i = 0; i < pc; i++) {
	      // For ACTION_POINTER_DOWN/UP, getEventId has already sent the event and returns an id of
	      // 0 or more, so this block is skipped for every pointer.
	      int id = getEventId(ev, t, i);
	      if (id < 0) { // no ACTION_POINTER_* event
	        id = ev.getPointerId(i);
	        float x = ev.getX(i);
	        float y = ev.getY(i);
			// Mode values other than 0 and 2 send nothing for these events.
			if( lfaJniActivity.currMirrorMode == 0){
				nativeTouchEvent(t, id, action, (int)(x * screenSpaceFactorX), (int)(y * screenSpaceFactorY));
			} else if( lfaJniActivity.currMirrorMode == 2){
				// inverted mirror: gameY flips the vertical coordinate
				nativeTouchEvent(t, id, action, (int)(x * screenSpaceFactorX), gameY(y));
			}
	      }
	    }
	}
	
	// Convert touches to view coords and pass along to the native code
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (!paused) {
			handleTouch(ev);
			return true;
		} else {
			// Returning false leaves the gesture unconsumed, so its later events do not reach this
			// view either.
			return false;
		}
	}
	

}
