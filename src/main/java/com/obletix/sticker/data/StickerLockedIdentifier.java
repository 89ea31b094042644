/*
 * Identifies one sticker by folder name and file name, and tests whether a Sticker has the same
 * pack name and file name; @Keep keeps it through code shrinking.
 */
package com.obletix.sticker.data;

import androidx.annotation.Keep;

import app.pending.Sticker;

@Keep
public class StickerLockedIdentifier {

    private String folderName;
    private String fileName;


    public StickerLockedIdentifier(String folderName, String fileName) {
        this.folderName = folderName;
        this.fileName = fileName;
    }

    /**
     * Both names must match exactly, including case. A null sticker, packName or fileName throws
     * NullPointerException, while a null name stored here simply fails to match.
     */
    public boolean doesMatchSticker(Sticker sticker) {
        if (sticker.packName.equals(folderName) && sticker.fileName.equals(fileName)) {
            return true;
        }
        else {
            return false;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
