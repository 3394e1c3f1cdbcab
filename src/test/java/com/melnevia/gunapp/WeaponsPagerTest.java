/*
 * Checks the category indicator and the weapon pager, plus the address loading of GifWebView. The
 * indicator must hold seven square tab icons, each a seventh of the display width. The selected
 * tab is told apart by the colour of one sampled pixel, and that colour must follow the pager's
 * current page. A rotation must rebuild the pages with new list views.
 */
package com.melnevia.gunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevia.gunapp.activity.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class WeaponsPagerTest {
	/**
	 * ARGB colours of the sampled icon pixel for the selected tab and for the others.
	 */
	private static final int SELECTED = 0xFFFF9800;
	private static final int UNSELECTED = 0xFF546E7A;

	/**
	 * Takes the tab's left compound drawable and asserts it is a square with the given side. It
	 * then samples the pixel at half the width and a sixth of the height; with a side of 100, that
	 * pixel is (50, 16).
	 */
	private static int tabColour(ViewGroup tabs, int index, int side) {
		TextView tab = (TextView) tabs.getChildAt(index);
		Bitmap icon = ((BitmapDrawable) tab.getCompoundDrawables()[0]).getBitmap();
		assertEquals(side, icon.getWidth());
		assertEquals(side, icon.getHeight());
		return icon.getPixel(side / 2, side / 6);
	}

	@Test
	public void sevenSquareTabsFollowThePagerAndRotationRefreshesPages() {
		ActivityController<MainMenuActivity> controller = AppTestSupport.startMainMenu();
		MainMenuActivity activity = controller.get();
		ViewGroup indicator = (ViewGroup) activity.findViewById(R.id.indicator);
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		// Seven tabs share the display width, so each side is the width divided by 7, rounded
		// down. A width of 480 gives 68.
		int side = activity.getWindowManager().getDefaultDisplay().getWidth() / 7;

		assertEquals(7, tabs.getChildCount());
		assertEquals(SELECTED, tabColour(tabs, 0, side));
		for (int i = 1; i < 7; i++) {
			assertEquals(UNSELECTED, tabColour(tabs, i, side));
		}

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// Idling runs whatever the page change posted before the colours are sampled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UNSELECTED, tabColour(tabs, 0, side));
		assertEquals(SELECTED, tabColour(tabs, 2, side));

		ListView before = (ListView) pager.findViewById(android.R.id.list);
		// The display rotation and the landscape qualifier are both set before
		// configurationChange, so the recreated activity builds its pages for landscape.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		// A different list instance shows that the pages were rebuilt rather than kept.
		assertNotSame(before, pager.findViewById(android.R.id.list));
	}

	@Test
	public void gifWebViewLoadsItsAddress() {
		GifWebView view = new GifWebView(RuntimeEnvironment.getApplication(), "file:///android_asset/ready.gif");
		// The constructor itself starts loading the address; no further call is made.
		assertEquals("file:///android_asset/ready.gif", shadowOf(view).getLastLoadedUrl());
	}
}
