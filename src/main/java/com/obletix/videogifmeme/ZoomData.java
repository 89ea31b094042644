/*
 * Holds an optional position and two scales; makeCopy gives a new Vector2 so moving the copy
 * leaves this position unchanged.
 */
package com.obletix.videogifmeme;

import app.color.store.Vector2;

public class ZoomData {
	public Vector2 position = null;
	public float scale;
	public float startingScale;
	
	public ZoomData makeCopy() {
		ZoomData copy = new ZoomData();
		if(position != null){
			copy.position = new Vector2(position.getX(), position.getY());
		}
		copy.scale = scale;
		copy.startingScale = startingScale;
		return copy;
	}

}
