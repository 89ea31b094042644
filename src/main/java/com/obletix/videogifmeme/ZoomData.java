package com.obletix.videogifmeme;

import com.obletix.data.Vector2D;

public class ZoomData {
	public Vector2D position = null;
	public float scale;
	public float startingScale;
	
	/**
	 * Copies position into a new Vector2D so moving the copy leaves this one unchanged. A null
	 * position stays null.
	 */
	public ZoomData makeCopy() {
		ZoomData copy = new ZoomData();
		if(position != null){
			copy.position = new Vector2D(position.getX(), position.getY());
		}
		copy.scale = scale;
		copy.startingScale = startingScale;
		return copy;
	}

}
