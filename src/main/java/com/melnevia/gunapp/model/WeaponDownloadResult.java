package com.melnevia.gunapp.model;

/**
 * The outcome stored in WeaponDownloadResponse. Each constant names why the weapon xml was or was
 * not replaced.
 */
public enum WeaponDownloadResult {

    /**
     * Weapon xml was downloaded and installed into the Sdcard.
     */
    RESULT_WEAPON_UPDATED,

    /**
     * There is no need to update the weapon xml file,
     * because it is already have the latest version.
     */
    RESULT_WEAPON_IS_CURRENT,

    /**
     * External storage(SDCARD) is not available to write to it.
     */
    RESULT_EXTERNAL_MEMORY_UNAVAILABLE,

    /**
     * Device isn't connected to the Internet.
     */
    RESULT_NO_INTERNET_CONNECTION

}
