package com.obletix.data;

/**
 * A pair of ints, such as an image's width and height.
 */
public class VectorInt {
	public int x;
	public int y;

	public VectorInt(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
