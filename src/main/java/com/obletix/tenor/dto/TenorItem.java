/*
 * Holds one GIF result: its id, full and downsized GIF URLs, the full GIF's size, width and
 * height, an MP4 URL and an optional search query. It implements Parcelable so it can travel
 * inside Android Bundles and Intents. The write and read routines use the same fixed field order.
 * Equality and hashing cover every field except searchQuery, so two results that differ only in
 * that query count as equal.
 */
package com.obletix.tenor.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class TenorItem implements Parcelable {
    private static final String LOG_TAG = "TenorItem";
    private String id;
    private String gifURL;
    private int gifSizeFull;
    private String gifDownsizedURL;
    private int width;
    private int height;
    private String gifMp4URL;
    private String searchQuery;

    /**
     * dims must hold at least two values, width at [0] and height at [1]; a shorter array throws
     * ArrayIndexOutOfBoundsException. searchQuery starts as null here.
     */
    public TenorItem(String id, String gifURL, int gifSizeFull, String gifDownsizedURL,
                     int[] dims, String gifMp4URL) {
        this.id = id;
        this.gifURL = gifURL;
        this.gifSizeFull = gifSizeFull;
        this.gifDownsizedURL = gifDownsizedURL;
        this.width =  dims[0];
        this.height = dims[1];
        this.gifMp4URL = gifMp4URL;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TenorItem that = (TenorItem) o;
        // searchQuery is left out, matching hashCode below.
        return gifSizeFull == that.gifSizeFull
                && width == that.width
                && height == that.height
                && Objects.equals(id, that.id)
                && Objects.equals(gifURL, that.gifURL)
                && Objects.equals(gifDownsizedURL, that.gifDownsizedURL)
                && Objects.equals(gifMp4URL, that.gifMp4URL);
    }

    public String getGifDownsizedURL() {
        return gifDownsizedURL;
    }

    public String getGifMp4URL() {
        return gifMp4URL;
    }

    public int getGifSizeFull() {
        return gifSizeFull;
    }

    public String getGifURL() {
        return gifURL;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal items always have equal hashes.
        return Objects.hash(id, gifURL, gifSizeFull, gifDownsizedURL, width, height, gifMp4URL);
    }

    public void setSearchQuery(String query){
        // Null, empty or whitespace-only queries are stored as null. Any other value is kept
        // untrimmed, so "  " becomes null while " cats " is stored as " cats ".
        this.searchQuery = TextUtils.isEmpty(query) || query.trim().length()==0 ? null : query;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, because Parcel values carry no
        // names; searchQuery is included here even though equals ignores it.
        dest.writeString(this.id);
        dest.writeString(this.gifURL);
        dest.writeInt(this.gifSizeFull);
        dest.writeString(this.gifDownsizedURL);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.gifMp4URL);
        dest.writeString(this.searchQuery);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected TenorItem(Parcel in) {
        this.id = in.readString();
        this.gifURL = in.readString();
        this.gifSizeFull = in.readInt();
        this.gifDownsizedURL = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.gifMp4URL = in.readString();
        this.searchQuery = in.readString();
    }

    public static final Parcelable.Creator<TenorItem> CREATOR = new Parcelable.Creator<TenorItem>() {
        @Override
        public TenorItem createFromParcel(Parcel source) {
            return new TenorItem(source);
        }

        @Override
        public TenorItem[] newArray(int size) {
            return new TenorItem[size];
        }
    };
}
