/*
 * Array adapter that builds the rows of the weapon list. Items are held in ArrayAdapter's own
 * storage, and a separate list of owned purchase ids decides whether a row shows a lock. getView
 * reuses or inflates a row and sets the name. It also sets an icon whose drawable name is the
 * weapon's xml name in lower case. It then sets or clears the lock and overlays an animated GIF
 * while a weapon is downloading or ready.
 */
package com.melnevia.gunapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnevia.gunapp.GifDecoderView;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.model.Weapon;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class WeaponsArrayAdapter extends ArrayAdapter<Weapon> {

    /**
     * The only constructor for our WeaponsArrayAdapter class
     * @param context
     * @param layoutResourceId
     * @param ownedWeapons
     */
    public WeaponsArrayAdapter (
        Context context,
        int layoutResourceId,
        List<String> ownedWeapons
    ) {
        // Passes 0 as the resource because getView inflates layoutResourceId itself; the adapter
        // starts with no items.
        super(context, 0);

        // Set local variables
        this.ownedWeapons = ownedWeapons;
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * Replaces the list outright; visible rows pick it up only when getView next runs for them.
     */
    public void setOwnedWeapons(List<String> ownedWeapons) {
        this.ownedWeapons = ownedWeapons;
    }

    public List<String> getOwnedWeapons() {
        return this.ownedWeapons;
    }
    
	/**
	 * Linear scan that returns the first item whose xml name equals the argument, or null if none
	 * does; a null argument also yields null.
	 */
	public Weapon getWeaponFromXmlName(String weaponXmlName) {
		int c = this.getCount();
		for (int i=0; i<c; i++) {
			Weapon weapon = this.getItem(i);
			if (weapon.getXmlName().equals(weaponXmlName)) {
				return weapon;
			}
		}
		return null;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TextView weaponName;
        ImageView weaponIcon;
        Weapon weapon;

        // A recycled row keeps the previous weapon's icon, lock and GIF, so each of these is set
        // or cleared explicitly below.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(layoutResourceId, null);
        }
        
        weapon = getItem(position);
        
        if (weapon != null) {
            weaponName = (TextView) v.findViewById(R.id.weapon_name);
            weaponIcon = (ImageView) v.findViewById(R.id.weapon_icon);

            if (weaponName != null) {
                weaponName.setText(weapon.getName());
            }

            if (weaponIcon != null) {
            	try {
            		Resources resources = getContext().getResources();
            		// getIdentifier returns 0 when no drawable has that name; getDrawable(0) then
            		// throws, the catch logs it, and a recycled row keeps its old image.
            		int resourceId = resources.getIdentifier(
            				weapon.getXmlName().toLowerCase(Locale.US), "drawable", getContext().getPackageName());
            		weaponIcon.setImageDrawable(resources.getDrawable(resourceId));
            	}
            	catch (Exception e) {
            		Log.e("WeaponListAdapter", "Unable to load image Resource: " + weapon.getXmlName().toLowerCase(Locale.US));
            	}
            }

            conditionalDrawLockIcon(v, weapon);
            
            // When a weapon is both downloading and ready, the downloading GIF wins.
            if (weapon.isDownloading() || weapon.isReady()) {
            	String fileName;
            	if (weapon.isDownloading()) {
            		fileName = "downloading.gif";
            	}
            	else {
            		fileName = "ready.gif";
            	}
            	addAnimatedGif(v, fileName);
            }
            else {
            	removeAnimatedGif(v);
            }
        }
        
        return v;
    }
    
    private void addAnimatedGif(View v, String fileName) {
        InputStream gifInputStream;
        
		try {
			gifInputStream = getContext().getAssets().open(fileName);
            GifDecoderView gifDecoderView = new  GifDecoderView(getContext(), gifInputStream);
    		FrameLayout weaponContainer = (FrameLayout)v.findViewById(R.id.downloading_container);
    		if (weaponContainer != null) {
    			// Cleared first so a recycled row never stacks two GIF views.
    			weaponContainer.removeAllViews();
    			weaponContainer.addView(gifDecoderView,
    	        		new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
    	        				FrameLayout.LayoutParams.MATCH_PARENT));
    		}
		} catch (IOException e) {
			// If the asset cannot be opened, the container is left as it was.
			e.printStackTrace();
		}
    }
    
    private void removeAnimatedGif(View v) {
		FrameLayout weaponContainer = (FrameLayout)v.findViewById(R.id.downloading_container);
		if (weaponContainer != null) {
			weaponContainer.removeAllViews();
		}
    }
    
    /**
     * Show a lock on the weapon icon if the weapon is in category 307 and the
     * user hasn't bought the gun yet nor the allkits pack.
     * @param view The main view of a Weapon row
     * @param weapon
     */
    private void conditionalDrawLockIcon(View view, Weapon weapon) {
        ImageView lockIcon = (ImageView) view.findViewById(R.id.lock_icon);
        if (lockIcon != null) {
            List<Integer> categories = weapon.getCategories();
            // The lock is shown only if category 307 is listed and neither the weapon's own
            // purchase id nor the all-kits id is owned. For example, categories [307] with owned
            // ids [] gives VISIBLE.
            if (categories.contains(307) && !getOwnedWeapons().contains(weapon.getInAppPurchaseId()) && !getOwnedWeapons().contains("com.yourcompany.gunapp.allkits2")) {
                lockIcon.setVisibility(View.VISIBLE);
            } else {
                lockIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Purchase ids of owned items; it must be non-null whenever a row with a lock icon is drawn.
     */
    private List<String> ownedWeapons;
    private int layoutResourceId;
}
