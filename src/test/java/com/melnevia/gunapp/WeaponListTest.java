/*
 * Checks the first pager page once its loader has delivered. The progress container must be gone,
 * the content container visible, and the list must hold exactly three pistols in order. Each row
 * needs an icon, and every row except the first needs a lock.
 */
package com.melnevia.gunapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevia.gunapp.activity.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeaponListTest {

	@Test
	public void pistolsPageListsItsWeaponsWithIconsAndLocks() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);
		// The list's grandparent is the page layout, which holds both the progress and the content
		// containers.
		View page = (View) list.getParent().getParent();

		assertEquals(View.GONE, page.findViewById(R.id.progressbar_container).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.content_container).getVisibility());
		String[] names = { "Colt 1911", "Walther PPK", "Colt SAA" };
		// The unlocked first row must hide its lock with GONE; INVISIBLE would fail. The other
		// rows show their lock.
		int[] locks = { View.GONE, View.VISIBLE, View.VISIBLE };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.weapon_name)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.weapon_icon)).getDrawable());
			assertEquals(locks[i], row.findViewById(R.id.lock_icon).getVisibility());
		}
	}
}
