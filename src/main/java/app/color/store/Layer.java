/*
 * Describes one overlay element: position and bounds, a depth for stacking, lock and snap options,
 * opacity, an Offset with start and end values, and the bitmap it draws. copyLayer makes a copy
 * that shares the bitmap. getDisplayBitmap may derive and keep a second bitmap, and recycle passes
 * both to BitmapUtils.recycleBitmap and drops them.
 */
package app.color.store;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;

import app.util.BitmapUtils;

public class Layer {

    public long timestamp = 0;
    public float positionX = 0f;
    public float positionY = 0f;
    private Bitmap bitmap = null;
    private Bitmap cachedBitmap = null;

    public Vector2 translation = new Vector2();
    public float left = -1f;
    public float top = -1f;
	public float right = -1f;
	public float bottom = -1f;
	public float radius = -1f;

	public boolean selected = false;
	public int depth = -1;
	public float pivotX = 0f;
	public float pivotY = 0f;
	public boolean isVisible = false;

	public boolean isLocked = false;
	/** Lock/snap options of the panel: snap to the centre line, snap rotation, no rotating. */
	public boolean centerSnap = false;
	public boolean snapRotation = false;
	public boolean rotationLocked = false;
	public boolean isFlipped = false;
	public boolean isHidden = false;
	public boolean antialias = true;
	public boolean useCachedBitmap = false;
	public int opacityPercent = 100;
	public boolean isEnabled = true;
	public boolean isSelectable = true;
	public Offset adjustments = new Offset();
    
    /**
     * Orders layers by descending depth, so the highest depth comes first.
     */
    public static Comparator DEPTH_COMPARATOR = new Comparator() {

        public int compareDepth(Layer leftElement, Layer rightElement) {
            return rightElement.depth - leftElement.depth;
        }

        public int compare(Object leftObj, Object rightObj) {
            return compareDepth((Layer) leftObj, (Layer) rightObj);
        }
    };
    
    /**
     * Copies every field except selected and cachedBitmap. translation gets its own Vector2 and
     * adjustments its own start and end values, but the bitmap is shared, so recycle on either
     * layer hands the same bitmap to BitmapUtils.recycleBitmap.
     */
    public static Layer copyLayer(Layer source) {
        
        Layer layer = new Layer();
        
        layer.timestamp = source.timestamp;
        layer.positionX = source.positionX;
        layer.positionY = source.positionY;
        layer.bitmap = source.bitmap;

        layer.translation = source.translation.copy();
        layer.left = source.left;
        layer.top = source.top;
        layer.right = source.right;
        layer.bottom = source.bottom;
        layer.radius = source.radius;
        layer.depth = source.depth;
        layer.pivotX = source.pivotX;
        layer.pivotY = source.pivotY;
        layer.isVisible = source.isVisible;
        layer.isLocked = source.isLocked;
        layer.centerSnap = source.centerSnap;
        layer.snapRotation = source.snapRotation;
        layer.rotationLocked = source.rotationLocked;
        layer.isFlipped = source.isFlipped;
        layer.isHidden = source.isHidden;
        layer.antialias = source.antialias;
        layer.useCachedBitmap = source.useCachedBitmap;
        layer.opacityPercent = source.opacityPercent;
        layer.isEnabled = source.isEnabled;
        layer.isSelectable = source.isSelectable;
		layer.adjustments.start = source.adjustments.start;
		layer.adjustments.end = source.adjustments.end;

        return layer;
    }

    /**
     * Maps 0 to 100 percent onto 0 to 255: 50 gives 127.5, which rounds to 128.
     */
    public int getAlphaValue() {
    	
		float alphaPercent = ((float)opacityPercent / 100f) * 255f;
    	
    	return Math.round(alphaPercent);
    	
	}
    
    /**
     * With useCachedBitmap, the result of BitmapUtils.mirrorBitmap is built on the first call and
     * reused until recycle clears it; setBitmap does not clear it.
     */
    public Bitmap getDisplayBitmap() {
    
        if (useCachedBitmap) {
        	
			if (cachedBitmap == null) {
	        	cachedBitmap = BitmapUtils.mirrorBitmap(bitmap);
	        }
			
        	return cachedBitmap;
        
        } else {
        	
        	return bitmap;
        	
        }
        
    }
    
    /**
     * Sets right and bottom to the same value; left and top are unchanged.
     */
    public void setExtent(float length) {
    	right = length;
    	bottom = length;
    }

    public void setBitmap(Bitmap input) {
        this.bitmap = input;
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Puts this layer above every non-null layer in the list: depths 0, 3 and 1 give 4. An empty
     * list, or one with only negative depths, gives 0.
     */
    public void assignDepth(ArrayList layers) {

        int max = 0;

        for (int i = 0; i < layers.size(); i++) {

            Layer temp = (Layer) layers.get(i);

            if (temp != null) {

                if (max <= temp.depth) {
                    max = temp.depth + 1;
                }

            }
            
        }

        this.depth = max;
        
    }
    
    /**
     * Afterwards getBitmap returns null until setBitmap is called again.
     */
    public void recycle() {

    	BitmapUtils.recycleBitmap(cachedBitmap);
        cachedBitmap = null;

		BitmapUtils.recycleBitmap(bitmap);
        bitmap = null;

    }
	
}
