/*
 * Checks the in-app billing flows on the main menu. An observer registered per test records
 * purchase requests and counts transaction restores. The content URL points at a port where
 * nothing listens, so unlocked weapons fail their version check and show the NeedInternet dialog.
 * The tests cover a locked weapon offering its kit, the unlock-all offer, one restore per list
 * built, the dialog shown when billing is unsupported, and how a single kit or the all-kits
 * purchase unlocks rows.
 */
package com.melnevia.gunapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.melnevia.gunapp.AppTestSupport;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.activity.MainMenuActivity;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The store item for the kit that the second pistol needs. Its offer dialog names it
	 * 'Concealed Weapon Kit'.
	 */
	private static final String CONCEALED_KIT = "com.yourcompany.gunapp.kit.concealedweaponkit";

	static {
		// Nothing listens here: an unlocked weapon's version check fails at once.
		System.setProperty("gunapp.content.url", "http://127.0.0.1:1/versions/5.8/");
	}

	/**
	 * Both are filled by the observer registered in setUp. The list holds the item id of every
	 * purchase response, and the count holds the number of restore callbacks.
	 */
	private final List<String> purchaseRequests = new ArrayList<String>();
	private int restores;

	@Before
	public void setUp() {
		BillingController.reset();
		BillingController.registerObserver(new AbstractBillingObserver(null) {
			public void onBillingChecked(boolean supported) {
			}

			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
			}

			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				// The item id is recorded whatever the response code is.
				purchaseRequests.add(itemId);
			}

			public void onSubscriptionChecked(boolean supported) {
			}

			@Override
			public void onTransactionsRestored() {
				restores++;
			}
		});
	}

	/**
	 * Idles first, so a dialog fragment committed by the last action is showing before it is
	 * fetched.
	 */
	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * A row counts as locked when its lock icon is VISIBLE. The row is rebuilt with getView, so it
	 * reflects the adapter's current state.
	 */
	private static boolean locked(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.lock_icon).getVisibility() == View.VISIBLE;
	}

	@Test
	public void lockedWeaponOffersItsKitAndTheStoreBuysNothing() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);

		AppTestSupport.tap(list, 1);
		AlertDialog dialog = latestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("'Concealed Weapon Kit'"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one purchase request is sent, for the kit. Nothing is bought, so the row stays
		// locked.
		assertEquals(List.of(CONCEALED_KIT), purchaseRequests);
		assertTrue(locked(list, 1));

		AppTestSupport.tap(list, 1);
		// Declining the second offer leaves no PurchaseWeapon fragment behind.
		latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("PurchaseWeapon"));
	}

	@Test
	public void unlockAllKitsButtonOffersAllKits() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		activity.findViewById(R.id.unlockAllKitsButton).performClick();
		assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("This will unlock all existing"));
	}

	@Test
	public void eachListRestoresTransactionsOnce() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		// ViewPager keeps one page on each side of the current one by default, so pages 0 and 1
		// exist at start. Selecting page 2 builds pages 2 and 3, which adds two more restores.
		assertEquals(2, restores);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, restores);
	}

	@Test
	public void unsupportedBillingShowsItsDialog() {
		BillingController.setBillingSupported(false);
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		assertEquals(activity.getString(R.string.billing_not_supported), shadowOf(latestDialog()).getMessage().toString());
		// With billing unsupported, the dialog shows and no list restores transactions.
		assertEquals(0, restores);
	}

	@Test
	public void kitPurchaseUnlocksOnlyThatKit() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);

		// After the purchase is recorded, rebuilt rows unlock only row 1. Row 2 needs another kit,
		// and row 0 is free already.
		BillingController.recordPurchase(CONCEALED_KIT);
		assertFalse(locked(list, 1));
		assertTrue(locked(list, 2));
		assertFalse(locked(list, 0));

		// An owned weapon goes to the version check, not to the store.
		AppTestSupport.tap(list, 1);
		// The version check goes to port 1, as set in the static block, so it fails and the
		// NeedInternet fragment appears.
		AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NeedInternet") != null);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("PurchaseWeapon"));
	}

	@Test
	public void allKitsPurchaseUnlocksEveryKitAndHidesTheButtonNextStart() {
		MainMenuActivity activity = AppTestSupport.startMainMenu().get();
		ListView list = AppTestSupport.loadedList(activity, 0);

		// The all-kits item unlocks rows 1 and 2 at once. Tapping row 2 then leads to the version
		// check rather than to the store.
		BillingController.recordPurchase("com.yourcompany.gunapp.allkits2");
		assertFalse(locked(list, 1));
		assertFalse(locked(list, 2));
		AppTestSupport.tap(list, 2);
		AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("NeedInternet") != null);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("PurchaseWeapon"));

		// A new menu reads the stored purchase, hides the unlock-all button, and still builds the
		// pager.
		MainMenuActivity next = AppTestSupport.startMainMenu().get();
		assertEquals(View.GONE, next.findViewById(R.id.unlockAllKitsButton).getVisibility());
		assertNotNull(next.findViewById(R.id.weapons_container));
	}
}
