/*
 * Holds a user-added font: its name, its loaded Typeface and its index in storage, ordered
 * case-insensitively by name.
 */
package com.obletix.fonts.data;

import android.graphics.Typeface;

public class CustomFont implements Comparable<CustomFont> {

	/**
	 * 1024 * 1024 * 50 = 52,428,800 bytes.
	 */
	public static final long MAX_FONT_SIZE = 1024 * 1024 * 50; //50MB
	private String name = null;
	private Typeface typeface = null;
	private int storedIndex = -1;
	private String lowerCaseName = null;
	
	public CustomFont(String name, Typeface typeface, int storedIndex){
		this.name = name;
		this.typeface = typeface;
		this.storedIndex = storedIndex;
	}
	
	public String getName(){
		return name;
	}
	
	public Typeface getTypeface(){
		return typeface;
	}
	
	public int getStoredIndex(){
		return storedIndex;
	}

    /**
     * The lowercased name is computed on first use and cached; name must not be null here, which
     * compareTo checks first.
     */
    private String getLowerCaseName(){
        if(lowerCaseName == null){
            lowerCaseName = name.toLowerCase();
        }
        return lowerCaseName;
    }

	@Override
	public int compareTo(CustomFont obj) {
		// A null name on either side compares as equal, so such fonts get no defined place when
		// sorted.
		if(name == null || obj.name == null){
			return 0;
		}
		else{
			return getLowerCaseName().compareTo(obj.getLowerCaseName());
		}
	}
}
