/*
 * Checks the main menu's start with storage mounted: a weapons pager fragment in its container, a
 * visible unlock-all button, a custom action-bar title, and the content folder created under the
 * external storage root. It also checks that recreating the menu keeps a single pager. With
 * storage removed, the external-media dialog must appear and close on OK.
 */
package com.melnevia.gunapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.melnevia.gunapp.AppTestSupport;
import com.melnevia.gunapp.GunAppApplication;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.fragment.WeaponsPagerFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	@Test
	public void mainMenuOpensWithPagerUnlockButtonAndContentFolder() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();

		assertNotNull(activity.findViewById(R.id.weapons_container));
		// The container must hold a WeaponsPagerFragment, not merely exist.
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.weapons_container) instanceof WeaponsPagerFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.unlockAllKitsButton).getVisibility());
		View custom = activity.getSupportActionBar().getCustomView();
		assertEquals("GunApp", ((TextView) custom).getText().toString());
		String content = ((GunAppApplication) activity.getApplication()).getPathForContent();
		// After start the folder exists, at the dot-prefixed package name under the external
		// storage root, as getPathForContent builds it.
		assertTrue(new File(content).isDirectory());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.com.melnevia.gunapp", content);
		// ABS hands the platform's options menu to onCreateOptionsMenu, which inflates R.menu.menu.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, new MenuBuilder(activity)));
	}

	@Test
	public void recreatedMenuHoldsOnePager() {
		ActivityController<MainMenuActivity> controller = AppTestSupport.startMainMenu();
		// recreate destroys the activity and rebuilds it from saved state. A single child in the
		// container shows that the restored pager fragment was not added a second time.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.weapons_container)).getChildCount());
	}

	@Test
	public void missingStorageShowsDialogThatOkDismisses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Built without startMainMenu, so the removed storage state set above stays in effect
		// during creation.
		MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.external_media_unavailable), shadowOf(dialog).getMessage().toString());
		// The dialog must close through its positive button, and idling lets the dismissal finish.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
	}
}
