/*
 * Plain data holder that pairs a stored time value with a list of locked sticker identifiers and a
 * share-lock flag. @Keep stops code shrinking from removing or renaming the class and its members.
 */
package com.obletix.sticker.data;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class StickerLockedData {

    /**
     * A time value supplied by the caller; no unit or clock is fixed here.
     */
    private long timeStored;
    private ArrayList<StickerLockedIdentifier> stickerLockedIdentifiers;
    /**
     * The constructor does not set this, so it stays false until setStickerShareLocked is called.
     */
    private boolean stickerShareLocked = false;


    /**
     * The list is stored as the same object passed in, so the caller's later changes to it show
     * here.
     */
    public StickerLockedData(long timeStored, ArrayList<StickerLockedIdentifier> stickerLockedIdentifiers) {
        this.timeStored = timeStored;
        this.stickerLockedIdentifiers = stickerLockedIdentifiers;
    }

    public ArrayList<StickerLockedIdentifier> getStickerLockedIdentifiers() {
        return stickerLockedIdentifiers;
    }

    public long getTimeStored() {
        return timeStored;
    }

    public boolean isStickerShareLocked() {
        return stickerShareLocked;
    }

    public void setStickerLockedIdentifiers(ArrayList<StickerLockedIdentifier> stickerLockedIdentifiers) {
        this.stickerLockedIdentifiers = stickerLockedIdentifiers;
    }

    public void setStickerShareLocked(boolean stickerShareLocked) {
        this.stickerShareLocked = stickerShareLocked;
    }

    public void setTimeStored(long timeStored) {
        this.timeStored = timeStored;
    }
}
