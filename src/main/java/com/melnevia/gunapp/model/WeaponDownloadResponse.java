/*
 * Plain holder for the outcome of a weapon download: a WeaponDownloadResult, an int version and an
 * XML name, each with a getter and setter and no checks, so unset fields read as null or 0.
 */
package com.melnevia.gunapp.model;

public class WeaponDownloadResponse {
    private WeaponDownloadResult weaponDownloadResult;
    private int downloadedVersion;
    private String weaponXmlName;

    public WeaponDownloadResult getWeaponDownloadResult() {
        return weaponDownloadResult;
    }

    public void setWeaponDownloadResult(WeaponDownloadResult weaponDownloadResult) {
        this.weaponDownloadResult = weaponDownloadResult;
    }

    public int getDownloadedVersion() {
        return downloadedVersion;
    }

    public void setDownloadedVersion(int downloadedVersion) {
        this.downloadedVersion = downloadedVersion;
    }

    public String getWeaponXmlName() {
        return weaponXmlName;
    }

    public void setWeaponXmlName(String weaponXmlName) {
        this.weaponXmlName = weaponXmlName;
    }
}
