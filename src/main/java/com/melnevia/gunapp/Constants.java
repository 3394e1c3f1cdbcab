/*
 * Holds the app's shared static values: the app version and a content URL built from it, string
 * keys, the preference name and stored content version, consecutive weapon category codes, a
 * product id and a message code.
 */
package com.melnevia.gunapp;

public class Constants {
	public static final String APP_VERSION = "5.8";
	/**
	 * Uses the system property gunapp.content.url when it is set; otherwise it uses the default
	 * base with APP_VERSION and a trailing slash appended.
	 */
	public static final String CONTENT_URL = System.getProperty("gunapp.content.url", "https://content.example/versions/" + APP_VERSION + "/");
	
	public static final String KEY_WEAPON_VERSION = "com.lfagame.GunApp.WeaponVersion";
	public static final String KEY_WEAPON_XML_NAME = "com.lfagame.GunApp.WeaponXmlName";
	public static final String KEY_CATEGORY_ID = "com.lfagame.GunApp.CategoryId";
	public static final String KEY_PURCHASE_ID = "com.lfagame.GunApp.PurchaseId";
	
	public static final String WEAPON_XML_NAME = "com.lfagames.lfasdk.WeaponXmlName";
	public final static boolean USE_SD_CARD = false;

	// GunApp specific constants
	public static final String PREFS_NAME = "GunAppPrefs";
	public static final String COMMON_VERSION_PREF = "CommonVersion";
	/**
	 * GunAppActivity copies the assets again whenever the stored CommonVersion is below this
	 * number, so raising it forces a fresh copy on the next start.
	 */
	public static final int COMMON_VERSION = 6;
	/**
	 * Category codes run consecutively from 300 for all weapons up to 309.
	 */
	public static final int WEAPON_CATEGORY_ALL = 300;
	public static final int WEAPON_CATEGORY_HANDGUNS = 301;
	public static final int WEAPON_CATEGORY_RIFLES = 302;
	public static final int WEAPON_CATEGORY_MACHINE_GUNS = 303;
	public static final int WEAPON_CATEGORY_FIRE = 304;
	public static final int WEAPON_CATEGORY_FUN = 305;
	public static final int WEAPON_CATEGORY_FPS = 306;
	public static final int WEAPON_CATEGORY_PREMIUM = 307;
	public static final int WEAPON_CATEGORY_VEHICLE = 308;
	public static final int WEAPON_CATEGORY_HAND = 309;
	public static final String ALL_KITS_IN_APP_PRODUCT_ID = "com.yourcompany.gunapp.allkits2";

	// message passing constants
	public static final int MSG_PROGRESS = 101;
}
