/*
 * Base activity that hosts the native renderer and drives a mirror mode from device orientation.
 * Loading the class loads the two native libraries. onCreate registers for accelerometer and
 * magnetic-field readings, creates the GL view and hands the APK path, storage path, package name,
 * render size and selected weapon to nativeCreate. Pause and resume go to the GL view first and
 * then to the native side. Each sensor event refreshes the cached readings, recomputes orientation
 * and switches the mode between 0 and 2 by the sign of roll, telling both the native side and the
 * subclass hook.
 */
package com.melnevia.gunapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import com.melnevia.gunapp.Constants;

public abstract class LfaJniActivity extends Activity implements SensorEventListener {
	
	protected static final String TAG = "LfaJniActivity";

	public abstract void onDrawFrame();
	public abstract void onSetMirrorMode(int drawWeaponAndHands);

	/**
	 * Created in onCreate; onPause and onResume dereference it, so they rely on onCreate having
	 * run.
	 */
	private LfaGLSurfaceView mGLView;
	/**
	 * Evaluated once when the class loads and passed to nativeCreate as its data directory.
	 */
	public static String STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	static {
		// Loaded in a static block so the native methods below are bound before any instance can
		// call them.
		System.loadLibrary("fmodex");
		System.loadLibrary("lfasdk");
	}
	
	/**
	 * Start as zeros, so a rotation matrix is computed even before both sensors have reported.
	 */
	float[] accelerometerVals = new float[3];   
	float[] magneticVals = new float[3];   
	float[] rotationMatrix = new float[16];
	float[] orientation = new float[3];
	
	private double pitch;
	private double roll;
	
	/**
	 * Holds 0 or 2 once a sensor event has set it; onSensorChanged compares against it to skip
	 * repeat native calls.
	 */
	public int currMirrorMode = 0;
	
	/**
	 * On API levels above HONEYCOMB_MR1 the height comes from getSize into a Point; older levels
	 * use Display.getHeight.
	 */
	public static int getScreenHeight(Context mContext) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size.y;
        }
        else {
        	WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			return display.getHeight();
		}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    SensorManager sm=(SensorManager)this.getSystemService(Context.SENSOR_SERVICE);   
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);   
		    
		sm.registerListener(
			LfaJniActivity.this, 
			sensor, 
			SensorManager.SENSOR_DELAY_NORMAL); 
		
		sensor=sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);   
		sm.registerListener(
			LfaJniActivity.this, 
			sensor, 
			SensorManager.SENSOR_DELAY_NORMAL);
		
	    mGLView = new LfaGLSurfaceView(this);
	    
	    /* render size: 568 wide per 320 of screen height */
	    ApplicationInfo pAppInfo = getApplication().getApplicationInfo();
	    String sourceDir = pAppInfo.sourceDir;
	    String packageName = getApplicationContext().getPackageName();
	    int screenHeight = LfaJniActivity.getScreenHeight(this);
	    // Keeps a 568:320 aspect at full screen height, truncated by the int cast: a height of 720
	    // gives 2.25 * 568 = 1278, and 1080 gives 3.375 * 568 = 1917.
	    int width = (int)((screenHeight/320.0)*568.0);
	    int height = screenHeight;
	    // The launching intent must carry extras, because getExtras returns null otherwise and
	    // this line throws.
	    String weaponXmlName = getIntent().getExtras().getString(Constants.WEAPON_XML_NAME);
	    nativeCreate(sourceDir, STORAGE_PATH, packageName, width, height, weaponXmlName);
	}
	
	@Override
	protected void onPause()
	{
	    super.onPause();
	    mGLView.onPause();
	    nativePause();
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    mGLView.onResume();
	    nativeResume();
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    // After native teardown the process is ended, so static state and the loaded libraries are
	    // not reused by a later launch.
	    nativeDestroy();
	    
	    int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
	
	public LfaGLSurfaceView getGLView()
	{
	    return mGLView;
	}
	
	private static native void nativeCreate(String sourceDir, String dataDir, String packageName, int width, int height, String weaponXmlName);
	private static native void nativePause();
	private static native void nativeResume();
	private static native void nativeDestroy();
	private static native void nativeSetMirrorMode(int drawWeaponAndHands);

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType()){
		    case Sensor.TYPE_ACCELEROMETER:{
		    	// Copies the first three values so the reading is kept after this event returns.
		    	System.arraycopy(event.values, 0, accelerometerVals, 0, 3);  
		    	break;
		    }
		    	
		    case Sensor.TYPE_MAGNETIC_FIELD:{
		    	System.arraycopy(event.values, 0, magneticVals, 0, 3);  
		    	break;
		    }
		}
		
		
		if(magneticVals != null && accelerometerVals != null){
			// Fills the 16-element array in 4x4 form; passing null skips the inclination matrix.
			SensorManager.getRotationMatrix(
				rotationMatrix, null, accelerometerVals, magneticVals);
			SensorManager.getOrientation(rotationMatrix,orientation);
			double degree = Math.toDegrees(orientation[0]);  
			degree = degree >= 0 ? degree : 360 + degree;
			
			pitch = Math.toDegrees(orientation[1]);
			// Roll in degrees from orientation[2], in the range -180 to 180.
			roll = Math.toDegrees(orientation[2]);
			
			// Negative roll selects mode 0 and positive roll selects mode 2, while exactly 0 keeps
			// the current mode. For example, a roll of -30 while the mode is 2 calls
			// setMirrorMode(0).
			if (roll < 0) {
				if (currMirrorMode != 0) {
					setMirrorMode(0);
				}
			}
			else if (roll > 0) {
				if (currMirrorMode != 2) {
					setMirrorMode(2);
				}
			}
		}
	}
	
	/**
	 * Stores the mode first, then notifies the native side, then the subclass hook.
	 */
	private void setMirrorMode(int drawWeaponAndHands) {
		currMirrorMode = drawWeaponAndHands;
		
		nativeSetMirrorMode(drawWeaponAndHands);
		onSetMirrorMode(drawWeaponAndHands);
	}

	/**
	 * Returns the last computed value, which is 0 until a sensor event has arrived.
	 */
	public double getRoll() {
		return roll;
	}

	public double getPitch() {
		return pitch;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
