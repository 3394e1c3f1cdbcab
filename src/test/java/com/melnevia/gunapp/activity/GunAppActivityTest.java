/*
 * Covers the weapon screen for Colt1911. The engine view and its overlay images are found by child
 * position. The tests check the one-time copy of the common assets gated by CommonVersion, the
 * help and back actions, and the mirror mode picked from sensor readings together with the
 * matching placement and rotation of the buttons. They also check that touches are ignored for the
 * first two seconds. The screen is never paused here, so each test drives it through sensor calls
 * and renderer calls made by hand.
 */
package com.melnevia.gunapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnevia.gunapp.AppTestSupport;
import com.melnevia.gunapp.GunAppApplication;
import com.melnevia.gunapp.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The weapon screen. It is never paused here: its onPause ends the process. */
@RunWith(RobolectricTestRunner.class)
public class GunAppActivityTest {
	/**
	 * The content folder, taken from the application. The common assets are copied here.
	 */
	private File content;
	private GunAppActivity activity;
	private LfaGLSurfaceView glView;
	private ImageView back;
	private ImageView help;
	private ImageView loading;

	@Before
	public void setUp() {
		// Each launch of the weapon screen is a new process in the app; here the class is loaded once.
		LfaJniActivity.STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The main menu is started first because it mounts storage and creates the content folder
		// before the weapon screen launches.
		content = new File(((GunAppApplication) AppTestSupport.startMainMenu().get().getApplication()).getPathForContent());
		start();
	}

	/**
	 * Launches a fresh weapon screen for Colt1911. The overlays are looked up by index in the GL
	 * view's parent, so a change to the child order in the activity breaks these lookups.
	 */
	private void start() {
		Intent intent = new Intent().putExtra("com.lfagames.lfasdk.WeaponXmlName", "Colt1911");
		activity = Robolectric.buildActivity(GunAppActivity.class, intent).setup().get();
		glView = activity.getGLView();
		RelativeLayout root = (RelativeLayout) glView.getParent();
		back = (ImageView) root.getChildAt(1);
		help = (ImageView) root.getChildAt(2);
		loading = (ImageView) root.getChildAt(3);
	}

	/**
	 * getRules holds one entry per RelativeLayout verb, and the entry is nonzero when that rule is
	 * set. Both anchors must be present; other rules are not checked.
	 */
	private static void assertRules(View view, int horizontal, int vertical) {
		int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
		assertTrue(rules[horizontal] != 0 && rules[vertical] != 0);
	}

	/**
	 * Builds an event of the given sensor type, timestamped with the current elapsed realtime, and
	 * passes it straight to the activity without a sensor manager.
	 */
	private void sense(int type, float... values) {
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Whether the view shows its resource image turned by 180 degrees (both axes scaled by -1). */
	private static boolean turned(ImageView view, int resId) {
		Bitmap original = ((BitmapDrawable) view.getResources().getDrawable(resId)).getBitmap();
		ShadowBitmap shown = shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap());
		float[] point = { 1f, 2f };
		// Under scale(-1, -1), the point (1, 2) maps to (-1, -2). A mirror on a single axis would
		// give (-1, 2) or (1, -2) instead, so only a 180 degree turn passes.
		shown.getCreatedFromMatrix().mapPoints(point);
		return shown.getCreatedFromBitmap() == original && point[0] == -1f && point[1] == -2f;
	}

	@Test
	public void weaponScreenShowsTheEngineViewAndCopiesAssetsOnce() {
		assertTrue(glView.mRenderer instanceof LfaRenderer);
		assertRules(back, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
		assertRules(help, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
		assertEquals(View.VISIBLE, loading.getVisibility());

		// The renderer is called by hand in place of the GL thread: one resize to 1136 by 640,
		// then one frame. Idling then runs what the frame callback posted, which hides the loading
		// image.
		glView.mRenderer.onSurfaceChanged(null, 1136, 640);
		glView.mRenderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, loading.getVisibility());

		// After the first copy, ready.gif exists and CommonVersion is 6. A second start with the
		// file deleted does not copy it again, because the stored version already matches.
		assertTrue(new File(content, "ready.gif").isFile());
		assertEquals(6, activity.getSharedPreferences("GunAppPrefs", 0).getInt("CommonVersion", 0));
		new File(content, "ready.gif").delete();
		start();
		assertFalse(new File(content, "ready.gif").exists());
	}

	@Test
	public void withoutStorageTheAssetsAreCopiedOnTheNextStart() {
		// Clearing the preferences and deleting the file force a new copy. With storage removed,
		// the activity shows a dialog and CommonVersion stays 0, so the next start with storage
		// mounted copies the assets.
		activity.getSharedPreferences("GunAppPrefs", 0).edit().clear().commit();
		new File(content, "ready.gif").delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals(0, activity.getSharedPreferences("GunAppPrefs", 0).getInt("CommonVersion", 0));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		assertTrue(new File(content, "ready.gif").isFile());
		assertEquals(6, activity.getSharedPreferences("GunAppPrefs", 0).getInt("CommonVersion", 0));
	}

	@Test
	public void helpShowsItsTextAndOkDismisses() {
		// The help image opens a dialog holding R.string.help, and its positive button closes that
		// dialog.
		help.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.help), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backButtonAndBackKeyReturnToTheMainMenu() {
		// The back image and the back key both start the main menu and finish the weapon screen.
		// start() builds a new activity for the second path because the first one is already
		// finishing.
		back.performClick();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		start();
		activity.onBackPressed();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rollSwitchesMirrorModeAndTurnsTheButtons() {
		// Mode 2 is expected only after both an accelerometer and a magnetic reading have arrived.
		// The overlays then move to the opposite corners and show their images turned.
		sense(Sensor.TYPE_ACCELEROMETER, -3f, 0f, 9f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -20f);
		assertEquals(2, activity.currMirrorMode);
		assertRules(back, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);
		assertRules(help, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);
		assertTrue(turned(back, R.drawable.back));
		assertTrue(turned(help, R.drawable.help));

		// A single accelerometer event with x flipped to 3 is enough to return to mode 0, so the
		// activity keeps using the last magnetic reading.
		sense(Sensor.TYPE_ACCELEROMETER, 3f, 0f, 9f);
		assertEquals(0, activity.currMirrorMode);
		assertRules(back, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
		assertRules(help, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);
		// In mode 0 the back image is the resource's own bitmap again, not a turned copy.
		assertSame(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.back)).getBitmap(),
				((BitmapDrawable) back.getDrawable()).getBitmap());
	}

	@Test
	public void touchesAreTakenOnlyAfterTwoSeconds() {
		long now = SystemClock.uptimeMillis();
		MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 50f, 0);
		// The same ACTION_DOWN event is refused at first. It is accepted once idleFor has advanced
		// the main looper clock by two seconds and run what became due.
		assertFalse(glView.onTouchEvent(touch));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(glView.onTouchEvent(touch));
	}
}
