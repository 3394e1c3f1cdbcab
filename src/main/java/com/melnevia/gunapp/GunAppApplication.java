/*
 * Builds the content folder path: the external storage root, a slash, a dot, then the package
 * name, giving a hidden folder.
 */
package com.melnevia.gunapp;

import android.app.Application;
import android.os.Environment;

/**
 * Application object of the app. Weapon content lives in one folder on the external storage, the
 * same folder GunAppActivity copies its assets into.
 */
public class GunAppApplication extends Application {

	public String getPathForContent() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/." + getPackageName();
	}
}
