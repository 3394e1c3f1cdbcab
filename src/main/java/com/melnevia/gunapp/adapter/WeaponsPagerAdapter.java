package com.melnevia.gunapp.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melnevia.gunapp.Constants;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.fragment.WeaponsFragment;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * Seven tabs. getItem and getIconResId must list positions in the same order so each icon matches
 * its category.
 */
public class WeaponsPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {
	
	public WeaponsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle arguments = new Bundle();

		int categoryId;

		// Any position outside 0..6 falls back to pistols (301). Categories 306 and 307 have no
		// tab of their own.
		switch (position) {
		case 1: // RIFLES
			categoryId = Constants.WEAPON_CATEGORY_RIFLES;
			break;
		case 2: // AUTOMATIC RIFLES
			categoryId = Constants.WEAPON_CATEGORY_MACHINE_GUNS;
			break;
		case 3: // FIRE
			categoryId = Constants.WEAPON_CATEGORY_FIRE;
			break;
		case 4: // FUN
			categoryId = Constants.WEAPON_CATEGORY_FUN;
			break;
		case 5: // VEHICLES
			categoryId = Constants.WEAPON_CATEGORY_VEHICLE;
			break;
		case 6: // HAND WEAPONS
			categoryId = Constants.WEAPON_CATEGORY_HAND;
			break;
		case 0: // PISTOLS
		default: // DEFAULT (pistols tab)
			categoryId = Constants.WEAPON_CATEGORY_HANDGUNS;
			break;
		}

		// Put into the arguments bundle the selected category
		arguments.putInt(Constants.KEY_CATEGORY_ID, categoryId);

		// Create the new fragment
		WeaponsFragment wf = new WeaponsFragment();
		// The state adapter recreates pages from their saved arguments, so the category must
		// travel in this bundle.
		wf.setArguments(arguments);

		return wf;
	}


    @Override
    public int getItemPosition(Object object) {
    	// Forces the pages to be recreated whenever the data set changes
      return POSITION_NONE;
    }

	@Override
	public int getIconResId(int index) {
		int resId;
		switch (index) {
		case 1: // RIFLES
			resId = R.drawable.thumb_category_rifle_0;
			break;
		case 2: // AUTOMATIC RIFLES
			resId = R.drawable.thumb_category_machinegun_0;
			break;
		case 3: // FIRE
			resId = R.drawable.thumb_category_fire_0;
			break;
		case 4: // FUN
			resId = R.drawable.thumb_category_fun_0;
			break;
		case 5: // VEHICLES
			resId = R.drawable.thumb_category_vehicle_0;
			break;
		case 6: // HAND WEAPONS
			resId = R.drawable.thumb_category_hand_0;
			break;
		case 0: // PISTOLS
		default: // DEFAULT (pistols tab)
			resId = R.drawable.thumb_category_pistol_0;
			break;
		}

		return resId;
	}

	@Override
	public int getCount() {
		// Must equal the number of positions handled by the two switches (0..6).
		return 7;
	}
}
