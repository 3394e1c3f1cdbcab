/*
 * Starts the main menu and prints what it shows: the title, whether the unlock-all button is
 * visible, the number of category tabs, the content server and folder, and each pistol with its
 * lock state. It then taps the first pistol, waits until the weapon is no longer downloading, and
 * prints whether it became ready and which version is stored.
 */
package com.melnevia.gunapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevia.gunapp.activity.MainMenuActivity;
import com.melnevia.gunapp.model.Weapon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: MainMenuActivity launched under Robolectric with storage mounted and
 * the billing stand-in of stubs/. It prints what the main menu shows, then taps Colt 1911, which
 * asks the content server (gunapp.content.url) for the weapon. Not a test: the README's start
 * command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMainMenu {

	private static String shown(View view) {
		// Only VISIBLE counts as shown. INVISIBLE and GONE both print hidden.
		return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	@Test
	public void start() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);
		// The indicator's first child holds one view per category, so its child count is the
		// number of tabs.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);

		System.out.println("Action bar: " + ((TextView) activity.getSupportActionBar().getCustomView()).getText());
		System.out.println("Unlock all kits button: " + shown(activity.findViewById(R.id.unlockAllKitsButton)));
		System.out.println("Category tabs: " + tabs.getChildCount());
		System.out.println("Content server: " + Constants.CONTENT_URL);
		System.out.println("Content folder: " + ((GunAppApplication) activity.getApplication()).getPathForContent());
		System.out.println("Pistols:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.weapon_name)).getText()
					+ ", lock " + shown(row.findViewById(R.id.lock_icon)));
		}

		// A tap on Colt 1911 asks the content server for its version.
		Weapon colt = (Weapon) list.getAdapter().getItem(0);
		AppTestSupport.tap(list, 0);
		// If the flag never clears, waitFor fails after 10 seconds.
		AppTestSupport.waitFor(() -> !colt.isDownloading());
		// The version is read from the GunAppPrefs entry keyed by the XML name, and is printed
		// only when the weapon is ready. A missing entry would read as getInt's default of 0.
		System.out.println("Colt 1911 after a tap: " + (colt.isReady() ? "downloaded, version "
				+ activity.getSharedPreferences("GunAppPrefs", 0).getInt("Colt1911", 0) : "not downloaded"));
	}
}
