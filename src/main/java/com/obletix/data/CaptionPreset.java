/*
 * A named caption style preset that keeps a private copy of a CaptionData and builds a localized
 * one-line description of its settings. The font is kept as a FontRegistry stored index when data
 * is set and turned back into a position when it is read, so fontType is resolved again on every
 * getCaptionData call. setCaptionData must run before getCaptionData or getDescription.
 */
package com.obletix.data;

import android.content.Context;

import app.caption.FontRegistry;
import com.obletix.videogifmeme.R;

public class CaptionPreset {

    public boolean isDefault = false;

    public boolean isRecomended = false;

    public String name;
    public String fileName;
    private CaptionData captionData;

    private int originalOrStoredIndex = -1;

    private static String[] textSizes;

    public CaptionPreset() {

    }

    public int getOriginalOrStoredIndex() {
        return originalOrStoredIndex;
    }

    public void setOriginalOrStoredIndex(int originalOrStoredIndex) {
        this.originalOrStoredIndex = originalOrStoredIndex;
    }

    /**
     * Returns a new copy on each call, so callers can edit it without changing the preset.
     */
    public CaptionData getCaptionData() {
        CaptionData data = CaptionData.makeCopy(captionData);
        int originalIndex = originalOrStoredIndex;
        data.fontType = FontRegistry.findPosition(null, originalIndex);
        return data;
    }

    public void setCaptionData(CaptionData data) {
        captionData = CaptionData.makeCopy(data);
        originalOrStoredIndex = FontRegistry.getStoredIndex(captionData.fontType);
    }

    public String getDescription(Context c) {
        StringBuilder sb = new StringBuilder();

        String fontSize = getFontSizeString(c);
        sb.append(c.getString(R.string.textSize)).append(" ").append(fontSize);

        int outLineWidth = captionData.outlineSize;
        sb.append(",").append(" ").append(c.getString(R.string.textOutline)).append(" ").append(outLineWidth);

        int alignmentIndex = captionData.alignment;
        sb.append(",").append(" ").append(c.getString(R.string.alignment)).append(" ");
        // A value outside 0 to 2 leaves the alignment label with nothing after it.
        switch(alignmentIndex) {
            case 0:
                sb.append(c.getString(R.string.left));
                break;
            case 1:
                sb.append(c.getString(R.string.center));
                break;
            case 2:
                sb.append(c.getString(R.string.right));
                break;
        }

        int maxLines = captionData.maxLines;
        sb.append(",").append(" ").append(c.getString(R.string.maxLines)).append(" ");
        // Zero is shown as the auto label instead of a number.
        if (maxLines == 0){
            sb.append(c.getString(R.string.auto));
        } else {
            sb.append(maxLines);
        }

        int width = Math.round(captionData.width);
        sb.append(",").append(" ").append(c.getString(R.string.textWidthSmall)).append(" ").append(width);

        boolean isUpper = captionData.userUperCase;

        String originalYes = c.getString(R.string.yes);
        String upperText = isUpper ? originalYes : c.getString(R.string.no);
        sb.append(",").append(" ").append(c.getString(R.string.upperLeters)).append(" ").append(upperText);

        return sb.toString();
    }

    /**
     * The nine labels are built once from the first Context and kept in a static array, so
     * fontSize must be 0 to 8; for example 4 gives the normal label and 5 gives normal+.
     */
    private String getFontSizeString(Context c) {
        if (textSizes == null) {
            textSizes = new String[] {
                    c.getString(R.string.tiny), c.getString(R.string.tiny)+"+",
                    c.getString(R.string.small), c.getString(R.string.small)+"+",
                    c.getString(R.string.normal), c.getString(R.string.normal)+"+",
                    c.getString(R.string.large), c.getString(R.string.large)+"+",
                    c.getString(R.string.huge)
            }
            ;
        }
        return textSizes[captionData.fontSize];
    }

}
