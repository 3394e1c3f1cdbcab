/*
 * Lists the weapons of one category in a list or a grid, and marks which ones the user owns
 * according to stored billing transactions. The category id comes from the fragment arguments and
 * drives an AsyncWeaponLoader whose result fills the weapons field and the adapter. A billing
 * observer, registered in onActivityCreated, restores transactions when billing is supported and
 * rebuilds the owned set whenever a purchase state changes. Tapping a weapon either opens a
 * purchase dialog or starts an AsyncWeaponDownloader. The downloader reports to onLoadComplete,
 * which clears the row's downloading flag and then shows an error dialog, stores a newly
 * downloaded version number, or launches GunAppActivity for a weapon that is already current.
 */
package com.melnevia.gunapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.melnevia.gunapp.Constants;
import com.melnevia.gunapp.GunAppApplication;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.activity.GunAppActivity;
import com.melnevia.gunapp.adapter.WeaponsArrayAdapter;
import com.melnevia.gunapp.fragment.dialog.BillingNotSupportedFragment;
import com.melnevia.gunapp.fragment.dialog.ExternalMemoryUnavailbleFragment;
import com.melnevia.gunapp.fragment.dialog.NeedInternetConnectionFragment;
import com.melnevia.gunapp.fragment.dialog.PurchaseWeaponFragment;
import com.melnevia.gunapp.loader.AsyncWeaponDownloader;
import com.melnevia.gunapp.loader.AsyncWeaponLoader;
import com.melnevia.gunapp.model.Weapon;
import com.melnevia.gunapp.model.WeaponDownloadResponse;
import com.melnevia.gunapp.model.WeaponDownloadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

/**
 * Acts as the loader callback for the weapon list, the completion listener for each per-weapon
 * download, and the click listener for the list or grid rows.
 */
public class WeaponsFragment extends SherlockFragment implements
		LoaderManager.LoaderCallbacks<List<Weapon>>,
		Loader.OnLoadCompleteListener<WeaponDownloadResponse>,
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = WeaponsFragment.class.getSimpleName();

	/**
	 * Built in onCreate, before any view exists, so that onCreateView can attach it to whichever
	 * list or grid the layout provides.
	 */
	protected WeaponsArrayAdapter adapter;
	protected View progressbarContainer;
	protected View contentContainer;
	/**
	 * Stays null until onLoadFinished runs. onItemClick indexes it by row position, which lines up
	 * with the adapter because onLoadFinished adds items in the same order.
	 */
	private List<Weapon> weapons;
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			flashLockIcon();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The owned ids are read from the stored transactions at creation time. Later purchases
		// reach the adapter only through updateOwnedWeapons.
		adapter = new WeaponsArrayAdapter(getSherlockActivity(),
				getViewSourceId(), getOwnedWeapons());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The observer is registered before billing support is checked, so it is already in place
		// to receive the onBillingChecked callback.
		initBillingObserver();

		LoaderManager loaderManager = getLoaderManager();
		// Uses loader id 0. The arguments must carry KEY_CATEGORY_ID, because onCreateLoader reads
		// it from them without a null check.
		loaderManager.initLoader(0, getArguments(), this);
	}

	/**
	 * Both containers must already have been found by onCreateView, so this can only be called
	 * once the view exists.
	 */
	protected void setContentShown(boolean shown) {
		if (shown) {
			contentContainer.setVisibility(View.VISIBLE);
			progressbarContainer.setVisibility(View.GONE);
		} else {
			contentContainer.setVisibility(View.GONE);
			progressbarContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weapons, null);
		progressbarContainer = view.findViewById(R.id.progressbar_container);
		contentContainer = view.findViewById(R.id.content_container);
		// Alternate layouts choose the widget: one with android.R.id.list gets a ListView with an
		// empty view, and any other must contain weapons_gridview.
		ListView listView = (ListView) view.findViewById(android.R.id.list);

		if (listView != null) {
			listView.setOnItemClickListener(this);
			listView.setAdapter(adapter);
			View emptyView = view.findViewById(android.R.id.empty);
			listView.setEmptyView(emptyView);
		} else {
			GridView weaponsGridView = (GridView) view
					.findViewById(R.id.weapons_gridview);
			weaponsGridView.setOnItemClickListener(this);
			weaponsGridView.setAdapter(adapter);
		}

		// The progress bar stays visible until onLoadFinished swaps the content in.
		setContentShown(false);
		return view;
	}

	/**
	 * Hook for subclasses that need a different row layout. It is read only once, when the adapter
	 * is built in onCreate.
	 */
	protected int getViewSourceId() {
		return R.layout.weapon_item;
	}

	private AbstractBillingObserver mBillingObserver;

	/*****************************************************************************************************************/
	/************************************************* LIFECYCLE *****************************************************/
	/*****************************************************************************************************************/

	private void initBillingObserver() {
		final FragmentActivity activity = getActivity();
		mBillingObserver = new AbstractBillingObserver(activity) {
			@Override
			public void onBillingChecked(boolean supported) {
				if (supported) {
					// When billing is supported, owned items are restored from the store.
					// Otherwise the user is told through a dialog.
					restoreTransactions();
				} else {
					showBillingNotSupportedDialog();
				}
			}

			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				Log.i(LOG_TAG, "onPurchaseStateChanged() itemId: " + itemId);
				// Any state change rebuilds the whole owned list from transactions rather than
				// patching the adapter with the single itemId.
				updateOwnedWeapons();
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
			}

		};
		BillingController.registerObserver(mBillingObserver);
		BillingController.checkBillingSupported(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (weapons != null) {
			for (Weapon weapon : weapons) {
				weapon.setOpen(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Without this, the billing controller would keep calling back into a destroyed fragment.
		BillingController.unregisterObserver(mBillingObserver);
		super.onDestroy();
	}

	private void restoreTransactions() {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The observer tracks whether a restore has already happened, so repeated billing checks
		// do not request a restore each time.
		if (!mBillingObserver.isTransactionsRestored()) {
			BillingController.restoreTransactions(activity);
		}
	}

	private void showBillingNotSupportedDialog() {
		getFragmentManager().beginTransaction()
				.add(new BillingNotSupportedFragment(), "BillingNotSupported")
				.commit();
	}

	public void updateOwnedWeapons() {
		adapter.setOwnedWeapons(getOwnedWeapons());

		adapter.notifyDataSetChanged();
	}

	/**
	 * Only transactions in the PURCHASED state count. Their productIds are collected, and an empty
	 * transaction list yields an empty list, meaning nothing is owned.
	 */
	protected List<String> getOwnedWeapons() {
		List<Transaction> transactions = BillingController
				.getTransactions(getSherlockActivity());
		List<String> ownedWeapons = new ArrayList<String>();

		for (Transaction t : transactions) {
			if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
				ownedWeapons.add(t.productId);
			}

		}
		return ownedWeapons;
	}

	/**
	 * Needs weapons to be loaded. It keeps each weapon whose purchase id is not among the owned
	 * product ids.
	 */
	private List<Weapon> getUnownedWeapons() {
		List<String> ownedWeapons = getOwnedWeapons();
		List<Weapon> unownedWeapons = new ArrayList<Weapon>();

		for (Weapon weapon : weapons) {
			if (!ownedWeapons.contains(weapon.getInAppPurchaseId())) {
				unownedWeapons.add(weapon);
			}
		}

		return unownedWeapons;
	}

	/**
	 * The host activity is finished after GunAppActivity starts, so Back does not return to this
	 * list.
	 */
	public void openWeapon(String weaponXmlName) {
		Intent intent = new Intent(getSherlockActivity()
				.getApplicationContext(), GunAppActivity.class);
		intent.putExtra(
				Constants.WEAPON_XML_NAME,
				weaponXmlName);
		startActivity(intent);
		getActivity().finish();
	}

	private void showExternalMemoryUnavailableDialog() {
		ExternalMemoryUnavailbleFragment.show(this.getFragmentManager());

	}

	private void showPurchaseWeaponDialog(String purchaseId) {
		Bundle args = new Bundle();
		args.putString("com.lfagame.GunApp.PurchaseId", purchaseId);
		PurchaseWeaponFragment purchaseWeaponFragment = (PurchaseWeaponFragment) Fragment
				.instantiate(getSherlockActivity(),
						PurchaseWeaponFragment.class.getName(), args);

		purchaseWeaponFragment.show(this.getFragmentManager(), "PurchaseWeapon");
	}

	private void showNeedInternetConnectionDialog(boolean isStateSaved) {
		final NeedInternetConnectionFragment needInternetConnectionFragment = (NeedInternetConnectionFragment) NeedInternetConnectionFragment
				.instantiate(this.getSherlockActivity(),
						NeedInternetConnectionFragment.class.getName());

		// The true branch commits with commitAllowingStateLoss so that it cannot throw after state
		// is saved. The only caller in this class passes false.
		if (isStateSaved) {
			final FragmentTransaction ft = this.getFragmentManager()
					.beginTransaction().show(needInternetConnectionFragment);
			ft.commitAllowingStateLoss();
		} else {
			needInternetConnectionFragment.show(this.getFragmentManager(),
					"NeedInternet");
		}
	}

	/*****************************************************************************************************************/
	/************************************************* LOADER CALLBACKS **********************************************/
	/*****************************************************************************************************************/

	@Override
	public Loader<List<Weapon>> onCreateLoader(int id, Bundle args) {
		// The args bundle here is the one passed to initLoader, that is, the fragment arguments.
		int categoryId = args.getInt(Constants.KEY_CATEGORY_ID);
		return new AsyncWeaponLoader(getSherlockActivity(), categoryId);
	}

	@Override
	public void onLoadFinished(Loader<List<Weapon>> loader, List<Weapon> data) {
		// The adapter is cleared first so a reload never duplicates rows. Null or empty data
		// leaves the adapter empty, and a ListView then shows its empty view.
		adapter.clear();
		weapons = data;
		if (weapons != null && weapons.size() > 0) {
			for (Weapon weapon : weapons) {
				adapter.add(weapon);
			}
		}
		adapter.notifyDataSetChanged();
		setContentShown(true);
	}

 	/**
 	 * Flashes exactly one unowned weapon. For example, with 4 unowned weapons, nextInt(4) yields
 	 * an index from 0 to 3, all four flags are cleared, and the weapon at that index is set. Flags
 	 * on owned weapons are left untouched.
 	 */
 	private void flashLockIcon(){
		// Create a list of weapon unavailable.
		List<Weapon> unOwnedWeapons = getUnownedWeapons();
		Random generator = new Random();
		int random = generator.nextInt(unOwnedWeapons.size());

		// Reset all weapon to unflashed
		for (Weapon weapon : unOwnedWeapons) {
			weapon.setFlashLock(false);
		}

		// Get the weapon flashed from random
		Weapon randomWeapon = unOwnedWeapons.get(random);
		randomWeapon.setFlashLock(true);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onLoaderReset(Loader<List<Weapon>> loader) {
		adapter.clear();
	}

	/*****************************************************************************************************************/
	/************************************************* ON ITEM CLICK LISTENER ****************************************/
	/*****************************************************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Open the selected weapon or show the purchase dialog if
		// the weapon is not owned.
		Weapon selectedWeapon = weapons.get(position);

		// The purchase dialog appears only for category-307 weapons whose own purchase id and the
		// kit id are both absent from the owned ids. Any weapon outside 307 always goes to the
		// download check.
		if (selectedWeapon.getCategories().contains(307) // 307 filter for
															// weapon in a
															// package
				&& !getOwnedWeapons().contains(
						selectedWeapon.getInAppPurchaseId()) // If not own id
																// weapon
				&& !getOwnedWeapons().contains( // and if not own id all kits
						"com.yourcompany.gunapp.allkits2")) {
			showPurchaseWeaponDialog(selectedWeapon.getInAppPurchaseId());
		} else {
			// Ignores the tap while this weapon is downloading or while any weapon is already
			// opening, so a weapon cannot be launched twice.
			if (!selectedWeapon.isDownloading() && !weaponIsOpening()) {
				showDownloadWeaponVersionDialog(selectedWeapon);
			}
		}

	}

	/**
	 * Scans the loaded weapons for the open flag. onResume clears these flags, which re-enables
	 * opening after the user returns.
	 */
	private boolean weaponIsOpening() {
		for (Weapon weapon : weapons) {
			if (weapon.isOpen()) {
				return true;
			}
		}
		return false;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		} else
			return true;

	}

	/*****************************************************************************************************************/
	/************************************************* WEAPON VERSION CHECK ******************************************/
	/*****************************************************************************************************************/
	private void showDownloadWeaponVersionDialog(Weapon selectedWeapon) {
		// Check if the weapon version has come out since the last time we
		// opened it.
		GunAppApplication app = (GunAppApplication) getActivity()
				.getApplication();
		// The unpack location for the download comes from the application class, not from this
		// fragment.
		String contentPath = app.getPathForContent();
		String selectedWeaponXmlName = selectedWeapon.getXmlName();
		Weapon weapon = adapter.getWeaponFromXmlName(selectedWeaponXmlName);
		// The flag is set on the adapter's item so that its row redraws as downloading right away.
		weapon.setDownloading(true);
		adapter.notifyDataSetChanged();

		// Builds the download URL from CONTENT_URL, the XML name and ".zip". For example, name
		// "m4" gives CONTENT_URL + "m4.zip".
		String url = Constants.CONTENT_URL
				+ selectedWeaponXmlName + ".zip";

		// Version of this weapon stored on the device.
		int weaponVersion = getSherlockActivity().getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt(
				selectedWeaponXmlName, 0);

		// Receives the version stored for this weapon, defaulting to 0 when it has never been
		// downloaded. The key is the XML name, the same key written in the RESULT_WEAPON_UPDATED
		// case.
		AsyncWeaponDownloader asyncWeaponVersionDownloader = new AsyncWeaponDownloader(
				getActivity(), url, contentPath, selectedWeaponXmlName,
				weaponVersion);
		// The downloader is started directly rather than through the LoaderManager, so this
		// fragment registers itself to receive the result in onLoadComplete.
		asyncWeaponVersionDownloader
				.registerListener(asyncWeaponVersionDownloader.getId(), this);
		asyncWeaponVersionDownloader.startLoading();

	}

	@Override
	public void onLoadComplete(Loader<WeaponDownloadResponse> loader,
			WeaponDownloadResponse data) {

		// Set weapon ready - green check
		String weaponXmlName;
		weaponXmlName = data.getWeaponXmlName();
		Weapon weapon = null;
		// If the name is null or empty, no row flag changes, and weapon stays null so the later
		// cases skip their flag updates.
		if (weaponXmlName != null && weaponXmlName.length() > 0) {
			weapon = adapter.getWeaponFromXmlName(weaponXmlName);

			if (weapon != null) {
				weapon.setDownloading(false);
				// Ready is set for every result first, and the error cases below then turn it back
				// off.
				weapon.setReady(true);
				adapter.notifyDataSetChanged();
			}
		}

		WeaponDownloadResult result = data.getWeaponDownloadResult();
		// Once the user has left the list nothing is shown or opened; a new version is still stored.
		if (getActivity() == null && result != WeaponDownloadResult.RESULT_WEAPON_UPDATED) {
			return;
		}

		// Results not listed here change nothing beyond the flags set above.
		switch (result) {
		case RESULT_EXTERNAL_MEMORY_UNAVAILABLE:
			showExternalMemoryUnavailableDialog();
			if (weapon != null) {
				weapon.setReady(false);
			}
			break;
		case RESULT_NO_INTERNET_CONNECTION:
			showNeedInternetConnectionDialog(false);
			if (weapon != null) {
				weapon.setReady(false);
			}
			break;
		case RESULT_WEAPON_IS_CURRENT:
			// Marking the weapon open before launching blocks further taps on any weapon until
			// onResume clears the flags.
			if (!weaponIsOpening()) {
				// set open
				if (weapon != null) {
					weapon.setOpen(true);
					weapon.setReady(false);
				}

				openWeapon((data.getWeaponXmlName()));
			}
			break;
		case RESULT_WEAPON_UPDATED:
			// Uses the loader's context, which works even after the fragment has left its
			// activity. An update only records the version number and does not open the weapon.
			loader.getContext()
					.getSharedPreferences(
							Constants.PREFS_NAME, Context.MODE_PRIVATE)
					.edit()
					.putInt(weaponXmlName, data.getDownloadedVersion())
					.commit();
			break;
		}
}
}
