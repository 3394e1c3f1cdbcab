/*
 * Holds one weapon's fixed data and the row flags the list toggles while the weapon is bought or
 * downloaded. Apart from the flags, the fields are set once when the list is built. Instances are
 * shared between the adapter and the tests, so a change to a flag shows up in the next getView of
 * that row.
 */
package com.melnevia.gunapp.model;

import java.util.List;

/**
 * One weapon of the bundled list, with the row states the weapon list shows.
 */
public class Weapon {
    /**
     * List of category ids; it may be null until set.
     */
    private List<Integer> categories;
    private String image;
    private String name;
    private String wikipediaUrl;
    /**
     * For Colt 1911 this is Colt1911 in the tests. It names the downloaded archive and XML, the
     * version entry in GunAppPrefs, and the extra that the weapon screen receives.
     */
    private String xmlName;
    private boolean fps;
    /**
     * The store item tied to the weapon. Tapping a locked weapon requests a purchase of this item.
     */
    private String inAppPurchaseId;
    private boolean open;
    private boolean flashLock;
    /**
     * The tests see this flag true right after a tap and false once the download has ended.
     */
    private boolean downloading;
    /**
     * Once this flag is true, the XML has been unpacked into the content folder and a second tap
     * opens the weapon screen.
     */
    private boolean ready;

    public List<Integer> getCategories() {
        return categories;
    }

    public void setCategories(List<Integer> categories) {
        this.categories = categories;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWikipediaUrl(String wikipediaUrl) {
        this.wikipediaUrl = wikipediaUrl;
    }

    public String getXmlName() {
        return xmlName;
    }

    public void setXmlName(String xmlName) {
        this.xmlName = xmlName;
    }

    public boolean isFPS() {
        return fps;
    }

    public void setFPS(boolean fps) {
        this.fps = fps;
    }

    public String getInAppPurchaseId() {
        return inAppPurchaseId;
    }

    public void setInAppPurchaseId(String inAppPurchaseId) {
        this.inAppPurchaseId = inAppPurchaseId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setFlashLock(boolean flashLock) {
        this.flashLock = flashLock;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
