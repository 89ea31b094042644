/*
 * Pairs a display name with a Typeface, an index and an optional CustomFont, with instances
 * ordered by name.
 */
package com.obletix.fonts.data;

import android.graphics.Typeface;

public class NamedFont implements Comparable<NamedFont>{
	
	private String name = null;
	private Typeface typeface = null;
	private int originalOrStoredIndex = -1;
	private CustomFont customFont = null;
	
	public NamedFont(String name, Typeface typeface, int originalOrStoredIndex, CustomFont customFont){
		
		this.name = name;
		this.typeface = typeface;
		this.originalOrStoredIndex = originalOrStoredIndex;
		this.customFont = customFont;
		
	}

	@Override
	public int compareTo(NamedFont obj) {
		// A null name on either side compares as equal.
		if(name == null || obj.name == null){
			return 0;
		}
		else{
			// Unlike CustomFont, this ordering is case-sensitive: "Zeta" sorts before "alpha"
			// because uppercase letters have lower code points.
			return name.compareTo(obj.name);
		}
	}
	
	public String getName(){
		return name;
	}
	
	public Typeface getTypeface(){
		return typeface;
	}
	
	public int getOriginalOrStoredIndex(){
		return originalOrStoredIndex;
	}
	
	public CustomFont getCustomFont(){
		return customFont;
	}
}
