/*
 * Loader that reads the bundled gunlist XML resource, which uses a plist-like key/value layout,
 * and returns the weapons shown for one category. loadInBackground walks the pull-parser events,
 * collecting each dict's string values and integer category ids, and builds a Weapon when the dict
 * closes. A weapon is kept only if it is not FPS and either belongs to the requested category or
 * the category is WEAPON_CATEGORY_ALL. The list is cached in the same way as the downloader's
 * response, so a restart redelivers it.
 */
package com.melnevia.gunapp.loader;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.v4.content.AsyncTaskLoader;

import com.melnevia.gunapp.Constants;
import com.melnevia.gunapp.R;
import com.melnevia.gunapp.model.Weapon;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncWeaponLoader extends AsyncTaskLoader<List<Weapon>> {
	private List<Weapon> weapons;
	private int categoryId;
	
	public AsyncWeaponLoader(Context context, int categoryId) {
		super(context);
		this.categoryId = categoryId;
	}

	@Override
	public List<Weapon> loadInBackground() {	
		XmlResourceParser xpp = getContext().getResources().getXml(R.xml.gunlist);
		try {
			ArrayList<Weapon> weaponList = new ArrayList<Weapon>();
			Hashtable<String, String> plist = new Hashtable<String, String>();
			// Advances past the start-of-document event so the loop begins at the first real tag.
			xpp.next();
			int eventType = xpp.getEventType();
			String currentTag = null, currentKey = null, currentValue = null;
			ArrayList<Integer> categories = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Each opening dict starts a fresh key map and category list, so values never
					// carry over between weapons.
					if (xpp.getName().equals("dict")){
						plist = new Hashtable<String, String>();
						categories = new ArrayList<Integer>();
					}
					currentTag = xpp.getName();
				} else if(eventType == XmlPullParser.END_TAG) {
					if (xpp.getName().equals("dict")) {
						Weapon newWeapon = new Weapon();
						newWeapon.setCategories(categories);
						newWeapon.setImage(plist.get("image"));
						newWeapon.setName(plist.get("name"));
						newWeapon.setWikipediaUrl(plist.get("wikipedia"));
						newWeapon.setXmlName(plist.get("xml"));
						// Only the exact string "1" marks a weapon as FPS; a missing key or any
						// other value means it is not FPS.
						newWeapon.setFPS((plist.get("isFps") != null && plist.get("isFps").equals("1")));
						if(plist.get("inAppPurchasingIdentifierGunApp") == null)
							newWeapon.setInAppPurchaseId("");
						else
							// Store IAP IDs in lowercase
							newWeapon.setInAppPurchaseId(plist.get("inAppPurchasingIdentifierGunApp").toLowerCase(Locale.getDefault()));
						
						// Search under categories
						if(newWeapon.isFPS() == false) {
							boolean isWeaponPartOfCategory = false;
							// Example: with categories [2, 5] and categoryId 5 the flag is set;
							// with categoryId 3 the weapon is dropped unless categoryId equals
							// WEAPON_CATEGORY_ALL.
							for(Integer i : newWeapon.getCategories()) {
								if(i.equals(this.categoryId))
									isWeaponPartOfCategory = true;
							}
							
							if((isWeaponPartOfCategory) || (this.categoryId == Constants.WEAPON_CATEGORY_ALL)) {
								weaponList.add(newWeapon);
							}					
						}
					} else if(xpp.getName().equals("string")) {
						// A closing string pairs the latest key text with the latest value text,
						// which relies on each key element coming just before its value.
						plist.put(currentKey, currentValue);
					} else if(xpp.getName().equals("integer")) {
						// Integer elements are read as category ids; non-numeric text throws
						// NumberFormatException, which neither catch block handles.
						categories.add(Integer.parseInt(currentValue));
					}
				} else if(eventType == XmlPullParser.TEXT) {
					if(currentTag.equals("key")) {
						currentKey = xpp.getText();
					} else if(currentTag.equals("string") || currentTag.equals("integer")) {
						currentValue = xpp.getText();
					}
				}
				eventType = xpp.next();
			}
			return weaponList;
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();			
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			xpp.close();
		}
		// Reached only after a parse or I/O error, so callers get null rather than a partial list.
		return null;
	}
	
	@Override
    public void deliverResult(List<Weapon> weapons) {
        if (isReset() && (weapons != null)) {
            onReleaseResources(weapons);
        }
        List<Weapon> oldWeapons = this.weapons;
        this.weapons = weapons;
        if (isStarted()) {
            super.deliverResult(weapons);
        }
        if ((oldWeapons != null)) {
            onReleaseResources(oldWeapons);
        }
    }
    @Override
    protected void onStartLoading() {
        if (weapons != null) {
            deliverResult(weapons);
        }
        if ((weapons == null)) {
            forceLoad();
        }
    }
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    @Override
    public void onCanceled(List<Weapon> weapons) {
        super.onCanceled(weapons);
        onReleaseResources(weapons);
    }
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (weapons != null) {
            onReleaseResources(weapons);
            weapons = null;
        }
    }
    protected void onReleaseResources(List<Weapon> weapons) { }
}
