/*
 * Tests AsyncWeaponLoader under Robolectric against the application's own weapon data, checking
 * which weapons a category id yields and in what order. The load helper calls loadInBackground
 * directly on the test thread and fills two lists in step: the names it returns and the purchase
 * ids it adds to the caller's list.
 */
package com.melnevia.gunapp.loader;

import static org.junit.Assert.assertEquals;

import com.melnevia.gunapp.model.Weapon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncWeaponLoaderTest {

	private static List<String> load(int categoryId, List<String> kitIds) {
		List<String> names = new ArrayList<String>();
		for (Weapon weapon : new AsyncWeaponLoader(RuntimeEnvironment.getApplication(), categoryId).loadInBackground()) {
			names.add(weapon.getName());
			kitIds.add(weapon.getInAppPurchaseId());
		}
		return names;
	}

	@Test
	public void categoryKeepsItsNonFpsWeaponsInFileOrderWithLowercasedKitIds() {
		List<String> kitIds = new ArrayList<String>();
		assertEquals(Arrays.asList("Colt 1911", "Walther PPK", "Colt SAA"), load(301, kitIds));
		// These ids line up one to one with the names above, so the first weapon's id is an empty
		// string.
		assertEquals(Arrays.asList("", "com.yourcompany.gunapp.kit.concealedweaponkit", "com.yourcompany.gunapp.kit.western"), kitIds);
	}

	@Test
	public void allCategoryListsEveryNonFpsWeapon() {
		List<String> names = load(300, new ArrayList<String>());
		assertEquals(10, names.size());
		assertEquals(-1, names.indexOf("Browning FPS"));
	}
}
