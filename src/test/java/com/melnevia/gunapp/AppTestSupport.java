/*
 * Provides the Robolectric helpers shared by the app's tests. startMainMenu launches the menu with
 * storage mounted. waitFor alternates main-looper idling with short sleeps until the background
 * loaders deliver. loadedList and tap then work on a page's weapon list the way a user would.
 */
package com.melnevia.gunapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.melnevia.gunapp.activity.MainMenuActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the main menu as the launcher would, and waits for the background loaders. */
public class AppTestSupport {

	public static ActivityController<MainMenuActivity> startMainMenu() {
		// Storage must be mounted before setup. Without it, the menu shows the external-media
		// dialog on creation instead of its content.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// Idling runs the work already posted during setup, such as fragment transactions and
		// loader starts.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper until the condition holds; the loaders deliver through it. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is 10 seconds of wall time. Sleeping 20 ms between idles gives the loader
		// threads time to post their results.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps a row of a weapon list, as the user would. */
	public static void tap(ListView list, int position) {
		// Calling getView with no recycled view builds a fresh row to pass as the clicked view.
		// The position also serves as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The list of the given pager page, once its weapons are loaded. */
	public static ListView loadedList(MainMenuActivity activity, int page) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		ListView list = (ListView) pager.getChildAt(page).findViewById(android.R.id.list);
		// A count above zero shows that the loader has delivered. A page with no weapons would
		// fail here after 10 seconds.
		waitFor(() -> list.getAdapter().getCount() > 0);
		return list;
	}
}
