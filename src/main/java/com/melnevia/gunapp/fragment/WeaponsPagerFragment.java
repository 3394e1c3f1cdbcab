/*
 * Hosts a ViewPager of weapon pages with a tab indicator bound to it. onAttach records the display
 * rotation, onCreateView builds the pager adapter and binds the indicator, and
 * onConfigurationChanged refreshes the adapter only when the rotation differs from the recorded
 * one.
 */
package com.melnevia.gunapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragment;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.adapter.WeaponsPagerAdapter;
import com.melnevia.gunapp.views.GunAppTabPageIndicator;

public class WeaponsPagerFragment extends SherlockFragment {

	private GunAppTabPageIndicator tabPageIndicator;
	private WeaponsPagerAdapter weaponsPagerAdapter;
	/**
	 * Holds a Display rotation constant. It is set in onAttach and updated whenever a
	 * configuration change brings a different rotation.
	 */
	private int currentRotation;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {

			currentRotation = getCurrentRotation(activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weapon_pager, null);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

		weaponsPagerAdapter = new WeaponsPagerAdapter(getFragmentManager());

		viewPager.setAdapter(weaponsPagerAdapter);
		tabPageIndicator = (GunAppTabPageIndicator) view
				.findViewById(R.id.indicator);
		tabPageIndicator.setViewPager(viewPager);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tabPageIndicator != null) {
			// Guarded because onCreateView may never have run, in which case the indicator is
			// still null.
			tabPageIndicator.disableScaling(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Check to see if the screen orientation was changed.
		int newRotation = getCurrentRotation(getActivity());
		if (newRotation != currentRotation) {
			currentRotation = newRotation;
			// A change that keeps the same rotation does not refresh the pages.
			weaponsPagerAdapter.notifyDataSetChanged();
		}

	}

	private int getCurrentRotation(Activity activity) {

		Display display = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getRotation();
	}
}
