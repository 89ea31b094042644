/*
 * Holds an integer cut rectangle and a float draw position and size.
 */
package com.obletix.data;

public class ImageCutData {

	public int cutX;
	public int cutY;
	public int cutWidth;
	public int cutHeight;

	public float drawX;
	public float drawY;
	public float newWidth;
	public float newHeight;
}
