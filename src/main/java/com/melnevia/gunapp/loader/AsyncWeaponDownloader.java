/*
 * Background loader that checks a server for a newer version of one weapon's content and, if there
 * is one, downloads and unpacks it. loadInBackground first fetches a version number from url plus
 * ".ver" and compares it with the local version passed in. It then either downloads url as a zip
 * into pathForContent and unpacks it, or reports that the local copy is current or that nothing
 * could be fetched. The response is cached in a field, so restarting the loader redelivers it
 * instead of downloading again.
 */
package com.melnevia.gunapp.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.melnevia.gunapp.model.WeaponDownloadResponse;
import com.melnevia.gunapp.model.WeaponDownloadResult;
import com.melnevia.gunapp.util.FileSystemUtils;
import com.melnevia.gunapp.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeaponDownloader extends AsyncTaskLoader<WeaponDownloadResponse> {
	private static final String LOG_TAG = "AsyncWeaponVersionDownloader";
	/**
	 * Holds the last delivered response; it is null until the first load finishes and again after
	 * reset.
	 */
	private WeaponDownloadResponse weaponDownloadResponse;
	private String url;
	private String pathForContent;
	private String weaponXmlName;
	/**
	 * This is the version already on the device; 0 or less is treated as having no local copy.
	 */
	private int localWeaponVersion;
	
	public AsyncWeaponDownloader(Context context, String url, String pathForContent, String weaponXmlName, int localWeaponVerison) {
		super(context);
		this.url = url;
		this.weaponXmlName = weaponXmlName;
		this.pathForContent = pathForContent;
		this.localWeaponVersion = localWeaponVerison;
	}
	
	@Override
	public WeaponDownloadResponse loadInBackground() {
		WeaponDownloadResponse weaponDownloadResponse = new WeaponDownloadResponse();
		int downloadedWeaponVersion = downloadWeaponVersion();		
		weaponDownloadResponse.setWeaponXmlName(this.weaponXmlName);
		// Example: if the server file holds 5 and the local version is 3, the weapon is fetched. A
		// failed version request returns -1, which never exceeds a local version of 0 or more.
		if(downloadedWeaponVersion > localWeaponVersion) { // Weapon Needs an update
			if(FileSystemUtils.isExternalMediaReady())
				weaponDownloadResponse = downloadWeapon(downloadedWeaponVersion, weaponDownloadResponse);
			else
				weaponDownloadResponse.setWeaponDownloadResult(WeaponDownloadResult.RESULT_EXTERNAL_MEMORY_UNAVAILABLE);
		} else if(localWeaponVersion > 0){ // Weapon is Latest			
			// Reached when the server version is not newer or could not be read, but a local copy
			// exists, so the local version is reported as current.
			weaponDownloadResponse.setWeaponDownloadResult(WeaponDownloadResult.RESULT_WEAPON_IS_CURRENT);
			weaponDownloadResponse.setDownloadedVersion(localWeaponVersion);
		} else { // Weapon is not local and couldn't download latest update
			weaponDownloadResponse.setWeaponDownloadResult(WeaponDownloadResult.RESULT_NO_INTERNET_CONNECTION);
		}
		return weaponDownloadResponse;
	}
	
	private WeaponDownloadResponse downloadWeapon(int downloadedWeaponVersion, WeaponDownloadResponse weaponDownloadResponse) {
		FileOutputStream f = null;
		InputStream in = null;
		try  {
			Log.d(LOG_TAG, url);
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			// The zip is named after weaponXmlName and overwritten on each download; ZipUtils then
			// unpacks it in the same directory.
			f = new FileOutputStream(new File(pathForContent + "/", weaponXmlName + ".zip"));
			Log.e(LOG_TAG, "Response Code: " + c.getResponseCode());
			in = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			// Closed before unpacking so every byte is on disk when the zip is read; the finally
			// block closes it again quietly.
			f.close();
			
			ZipUtils.unpackZip(pathForContent + "/",  weaponXmlName + ".zip");
			weaponDownloadResponse.setDownloadedVersion(downloadedWeaponVersion);
			weaponDownloadResponse.setWeaponXmlName(weaponXmlName);
			weaponDownloadResponse.setWeaponDownloadResult(WeaponDownloadResult.RESULT_WEAPON_UPDATED);
		}
		catch (Exception e)  {
			  Log.d(LOG_TAG, e.getMessage());
			  e.printStackTrace();
			  // Any failure, such as a bad URL, an I/O error or a failed unpack, is reported as no
			  // internet connection.
			  weaponDownloadResponse.setWeaponDownloadResult(WeaponDownloadResult.RESULT_NO_INTERNET_CONNECTION);
		} finally {
			FileSystemUtils.closeQuietly(in);
			FileSystemUtils.closeQuietly(f);
		}
		return weaponDownloadResponse;
	}
	
	private int downloadWeaponVersion() {
		Integer downloadedWeaponVersion = -1;
		InputStream is = null;
		try  {
			Log.d(LOG_TAG, url);
			URL u = new URL(url + ".ver");
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			int cnt=0;
			StringBuilder sb = new StringBuilder();
			is = c.getInputStream();
			// Reads single bytes until end of stream; a zero byte would also stop it. The text
			// must be a bare integer: "7" parses to 7, but "7" followed by a newline makes
			// parseInt throw, which leaves the result at -1.
			while((cnt = is.read())>0){
				sb.append((char)cnt);
			}
			final String versionAsString = sb.toString();
			downloadedWeaponVersion = Integer.parseInt(versionAsString);
			is.close();			
		}
		catch (Exception e) {
			  Log.d(LOG_TAG, e.getMessage());
			  e.printStackTrace();
		} finally {
			FileSystemUtils.closeQuietly(is);
		}
		return downloadedWeaponVersion;
	}	
	
	@Override
    public void deliverResult(WeaponDownloadResponse weaponDownloadResponse) {
        if (isReset() && (this.weaponDownloadResponse != null)) {
            onReleaseResources(this.weaponDownloadResponse);
        }
        WeaponDownloadResponse oldWeaponDownloadResponse = this.weaponDownloadResponse;
        this.weaponDownloadResponse = weaponDownloadResponse;
        if (isStarted()) {
            super.deliverResult(weaponDownloadResponse);
        }
        if ((oldWeaponDownloadResponse != null)) {
            onReleaseResources(oldWeaponDownloadResponse);
        }
    }
    @Override
    protected void onStartLoading() {
        // A cached response is redelivered at once, and a download runs only when nothing is
        // cached.
        if (weaponDownloadResponse != null) {
            deliverResult(weaponDownloadResponse);
        }
        if ((weaponDownloadResponse == null)) {
            forceLoad();
        }
    }
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    @Override
    public void onCanceled(WeaponDownloadResponse weaponDownloadResponse) {
        super.onCanceled(weaponDownloadResponse);
        onReleaseResources(weaponDownloadResponse);
    }
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (weaponDownloadResponse != null) {
            onReleaseResources(weaponDownloadResponse);
            weaponDownloadResponse = null;
        }
    }
    protected void onReleaseResources(WeaponDownloadResponse weaponDownloadResponse) { }
}
