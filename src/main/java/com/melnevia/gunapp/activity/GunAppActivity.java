/*
 * Activity that places the GL surface view from its base class in a RelativeLayout, with back,
 * help and loading image overlays on top of it. On a start where the stored common version is
 * below Constants.COMMON_VERSION, which includes a fresh install, it copies every top-level asset
 * into a hidden package-named folder under STORAGE_PATH and then records the version.
 * onSetMirrorMode rotates and moves the two buttons for mirror mode 2 and restores them for mode
 * 0. onDrawFrame hides the loading image once frames start arriving. Back returns to
 * MainMenuActivity, pausing ends the process, and each resume calls the native testJni.
 */
package com.melnevia.gunapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnevia.gunapp.Constants;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.util.FileSystemUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ----------------------------------------------------------------------

/**
 * This calls the JNI code to work with OpenGL ES.
 * See the base class LfaJniActivity for the shared functionality.
 */
public class GunAppActivity extends LfaJniActivity {

	// ----------------------------------------------------------------------

	protected static final String TAG = "GunAppActivity";
	private ImageView loadingImageView;
	private ImageView backButton;
	private ImageView helpButton;
	private RelativeLayout relativeLayout;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is built before the version check, so the view is already in place when the
		// storage dialog stops onCreate early.
		initView();
		SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
	    // A missing preference reads as 0, which is below COMMON_VERSION, so a first start always
	    // triggers the copy.
	    int commonVersion = settings.getInt(Constants.COMMON_VERSION_PREF, 0);
	    if (commonVersion < Constants.COMMON_VERSION) {
	        /* external media is not ready, flash a message and exit the app */
	        if (!FileSystemUtils.isExternalMediaReady()) {
	        	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setMessage(R.string.external_media_unavailable).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
		    	    	finish();
		    	    }
		    	});
		    	final AlertDialog alert = builder.create();
		    	alert.show();
		    	// Nothing is copied or recorded, so the next start with storage ready copies the assets.
		    	return;
	        }

	        AssetManager asset_mgr = this.getAssets();
			// list files in assets dir and copy them to the app's storage directory
			String[] file_list;
			try {
				file_list = asset_mgr.list("");
				for (String filename : file_list) {
					// Only top-level asset names come from list(""). For example, "a.png" lands at
					// STORAGE_PATH + "/.com.melnevia.gunapp/a.png".
					CopyAssetFile(filename, STORAGE_PATH+"/."+this.getApplicationContext().getPackageName()+"/"+filename);
				}
			    // CopyAssetFile catches its own errors, so only an IOException from list() keeps
			    // the version from being recorded.
			    SharedPreferences.Editor ed = settings.edit();
			    ed.putInt(Constants.COMMON_VERSION_PREF, Constants.COMMON_VERSION);
			    ed.commit();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				e.printStackTrace();
			}	
	    }

	}
	
	private void initView() {
		GLSurfaceView gvSurfaceView = super.getGLView();

        // create layout to hold android stuff, add the GL view and then the
        // 2D views (loading, etc).
       	relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The GL view is added first because later children of a RelativeLayout draw above earlier
        // ones, so the buttons and the loading image overlay it.
        relativeLayout.addView(gvSurfaceView, relativeLayoutParam);
        
        backButton = addBackButtonImageView(relativeLayout);
        helpButton = addHelpButtonImageView(relativeLayout);
        loadingImageView = addLoadingImageView(relativeLayout);
        setContentView(relativeLayout);
	}
	
	@Override
	public void onSetMirrorMode(int currMirrorMode){
		Drawable drawable;
		Bitmap originalBitmap;
		
		drawable = getResources().getDrawable(R.drawable.back);
		originalBitmap = ((BitmapDrawable) drawable).getBitmap();
		
		Bitmap flippedBitmap = flipImage(originalBitmap, currMirrorMode);
		if(flippedBitmap != null){
			backButton.setImageBitmap(flippedBitmap);			
			if(currMirrorMode == 0){
				relativeLayout.removeView(backButton);
				relativeLayout.addView(backButton, getLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT,
								RelativeLayout.ALIGN_PARENT_TOP));				
			} else if(currMirrorMode == 2) {
				relativeLayout.removeView(backButton);
				relativeLayout.addView(backButton, getLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT,
								RelativeLayout.ALIGN_PARENT_BOTTOM));				
			}
		}
		
		drawable = getResources().getDrawable(R.drawable.help);
		originalBitmap = ((BitmapDrawable) drawable).getBitmap();

		Bitmap flippedBitmap2 = flipImage(originalBitmap, currMirrorMode);
		if(flippedBitmap2 != null){
			helpButton.setImageBitmap(flippedBitmap2);			
			if(currMirrorMode == 0){
				relativeLayout.removeView(helpButton);
				relativeLayout.addView(helpButton, getLayoutParams(RelativeLayout.ALIGN_PARENT_RIGHT,
								RelativeLayout.ALIGN_PARENT_TOP));				
			} else if(currMirrorMode == 2) {
				relativeLayout.removeView(helpButton);
				relativeLayout.addView(helpButton, getLayoutParams(RelativeLayout.ALIGN_PARENT_LEFT,
								RelativeLayout.ALIGN_PARENT_BOTTOM));				
			}
		}
	}

	/** Returns the bitmap unchanged when not mirrored, flipped for inverted mirroring, or null otherwise. */
	public Bitmap flipImage(Bitmap src, int currMirrorMode) {
	    // create new matrix for transformation
		Matrix matrix = new Matrix();
		Bitmap flippedBitmap = null;
		
		if(currMirrorMode == 0){					
			flippedBitmap = src;
		} else if(currMirrorMode == 2){
		    // Scaling both axes by -1 equals a 180-degree rotation. For example, the top-left
		    // pixel of a 40x40 image ends up at the bottom-right.
		    matrix.preScale(-1, -1);
		    // create new bitmap object and draw bitmap with matrix
		    flippedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		}
	    
	    return flippedBitmap;
	} 
	
	/**
	 * Adds the back button with 10-pixel padding, pinned top-left. A click opens MainMenuActivity
	 * and finishes this activity, the same as onBackPressed.
	 */
	private ImageView addBackButtonImageView(RelativeLayout relativeLayout) {
		ImageView imageView = new ImageView(this);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(GunAppActivity.this, MainMenuActivity.class);
				startActivity(intent);
				finish();
			}
		});

		Resources res = getResources();
		Drawable drawable = res.getDrawable(R.drawable.back);
		imageView.setImageDrawable(drawable);
		imageView.setPadding(10, 10, 10, 10);

		RelativeLayout.LayoutParams layoutParams = getLayoutParams(
				RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);

		imageView.setVisibility(View.VISIBLE);
		relativeLayout.addView(imageView, layoutParams);

		return imageView;
	}

	/**
	 * Adds the help button, pinned top-right. A click shows a non-cancelable dialog with the help
	 * text, which closes only through OK.
	 */
	private ImageView addHelpButtonImageView(RelativeLayout relativeLayout) {
		ImageView imageView = new ImageView(this);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(GunAppActivity.this);
		    	builder.setMessage(R.string.help).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    	    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
		    	        dialog.dismiss();
		    	    }
		    	});
		    	final AlertDialog alert = builder.create();
		    	alert.show();				
			}
		});
		
		Resources res = getResources();
		Drawable drawable = res.getDrawable(R.drawable.help);
		imageView.setImageDrawable(drawable);
		imageView.setPadding(10, 10, 10, 10);

		RelativeLayout.LayoutParams layoutParams = getLayoutParams(
				RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);

		imageView.setVisibility(View.VISIBLE);
		relativeLayout.addView(imageView, layoutParams);

		return imageView;
	}
	
	/**
	 * Adds the loading image with no alignment rules, so it sits at the layout's top-left corner
	 * until onDrawFrame hides it.
	 */
	private ImageView addLoadingImageView(RelativeLayout relativeLayout) {
		ImageView imageView = new ImageView(this);

		Resources res = getResources();
		Drawable drawable = res.getDrawable(R.drawable.loading);
		imageView.setImageDrawable(drawable);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		imageView.setVisibility(View.VISIBLE);
		relativeLayout.addView(imageView, layoutParams);

		return imageView;
	}
	
	/**
	 * Builds wrap-content params that carry two alignment rules. For example, ALIGN_PARENT_LEFT
	 * with ALIGN_PARENT_TOP pins a view to the top-left corner.
	 */
	private RelativeLayout.LayoutParams getLayoutParams(int horizontal_rule, int vertical_rule) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(horizontal_rule);
		layoutParams.addRule(vertical_rule);
		return layoutParams;
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(GunAppActivity.this, MainMenuActivity.class);
    	startActivity(intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Exiting after super.onPause ends the whole process on every pause. The next launch then
		// starts again in onCreate and repeats the version check.
		System.exit(0);
	}

	@Override
	protected void onResume() {
        super.onResume();
        // The native testJni runs on every resume, after the base class has resumed.
        testJni();
	}
	
	@Override
	public void onDrawFrame() {
		// Once the image is GONE this check fails, so hides are posted only for frames drawn
		// before the first post runs. Any extra posts just set GONE again.
		if(loadingImageView.getVisibility() == View.VISIBLE){
			// remove loading image
			Handler handler = new Handler(Looper.getMainLooper());
			Runnable runnable = new Runnable() {
				public void run() {
					loadingImageView.setVisibility(View.GONE);
				}
			};
			handler.post(runnable);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Opens the named asset and writes it to tofile, replacing any existing file. Any exception is
	 * logged and swallowed, and the finally block closes both streams whether or not the copy
	 * finished.
	 */
	private void CopyAssetFile(String filename, String tofile) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(filename);
			out = new FileOutputStream(tofile);

			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			FileSystemUtils.closeQuietly(in);
			FileSystemUtils.closeQuietly(out);
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		// Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
		// written, so a final short read of 300 bytes writes exactly 300.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	// ----------------------------------------------------------------------

	private static native void testJni();
}
