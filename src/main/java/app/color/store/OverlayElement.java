/*
 * Holds one text overlay's editable state: coordinates, text, colours, style and lock flags, an
 * inner Bounds box, an Offset time range and an optional TextFitter effect. Snapshot stores copies
 * made by copy, copyFrom overwrites an existing element, and copyStyleFrom transfers only a style
 * subset. While dirty is set, getEffectiveStartY subtracts extraSpacing, and resetStartY makes
 * that shift permanent.
 */
package app.color.store;

import app.editor.TextFitter;

import java.util.Comparator;

public class OverlayElement {
    /**
     * Ascending by zIndex, e.g. 0 before 3; elements left at the default -1 come before all
     * assigned indices.
     */
    public static Comparator ZORDER_COMPARATOR = new Comparator() {
        public int compareZOrder(OverlayElement first, OverlayElement second) {
            return first.zIndex - second.zIndex;
        }

        public int compare(Object first, Object second) {
            return this.compareZOrder((OverlayElement) first, (OverlayElement) second);
        }
    };
    public int alignment = 1;
    public TextFitter effect;
    public boolean outlined = false;
    public boolean shadowed;
    public int priority = 2;
    /**
     * Level read by getSpeedMultiplier; the default 1 gives a multiplier of 1.0.
     */
    public int speedLevel = 1;
    /**
     * Each element owns its Offset; copy and copyFrom copy start and end into it rather than
     * sharing the source's instance.
     */
    public Offset padding = new Offset();
    private boolean expanded = false;
    private String label = null;
    public boolean locked = false;
    /** Lock/snap options of the panel: snap to the centre line, snap rotation to 45 degree steps, no horizontal / vertical moves. */
    public boolean centerSnap = false;
    public boolean snapRotation = false;
    public boolean horizontalLocked = false;
    public boolean verticalLocked = false;
    public boolean autoFit = true;
    /**
     * Replaced by a fresh Bounds copy in copy and copyFrom, so those two never leave two elements
     * sharing one box.
     */
    public Bounds bounds = new Bounds();
    public int layerId = -1;
    public int zIndex = -1;
    public boolean enabled = true;
    public float extraSpacing = 0.0F;
    /**
     * While true, getEffectiveStartY returns startY minus extraSpacing; resetStartY applies that
     * and clears the flag.
     */
    public boolean dirty = false;
    private OverlayElement parent;
    public boolean visible = true;
    public int strokeWidth = 2;
    public float scalePercent = 100.0F;
    public float center = 0.0F;
    public float baseOpacity = 0.0F;
    public float opacity = 0.0F;
    public float rotation = -1.0F;
    public int highlightColor = -1;
    public int textColor = -16777216;
    public float bottom = 0.0F;
    public int gravity = 0;
    public int maxLines = 4;
    public float left = 0.0F;
    public float right = 0.0F;
    public float startX = 0.0F;
    public float startY = 0.0F;
    public boolean underlined = false;
    public String text = "";
    public boolean italic = false;

    /**
     * Fresh element with every field set here; effect and bounds get their own copies while text,
     * label and parent are shared. rotation, centerSnap, snapRotation and the axis locks keep
     * their defaults, and baseOpacity takes the copied opacity rather than orig.baseOpacity.
     */
    public static OverlayElement copy(OverlayElement orig) {
        OverlayElement newObj = new OverlayElement();
        newObj.left = orig.left;
        newObj.center = orig.center;
        newObj.startY = orig.startY;
        newObj.bottom = orig.bottom;
        newObj.startX = orig.startX;
        newObj.right = orig.right;
        newObj.gravity = orig.gravity;
        newObj.text = orig.text;
        newObj.maxLines = orig.maxLines;
        newObj.strokeWidth = orig.strokeWidth;
        newObj.highlightColor = orig.highlightColor;
        newObj.textColor = orig.textColor;
        newObj.visible = orig.visible;
        newObj.scalePercent = orig.scalePercent;
        newObj.extraSpacing = orig.extraSpacing;
        newObj.dirty = orig.dirty;
        newObj.locked = orig.locked;
        newObj.underlined = orig.underlined;
        newObj.italic = orig.italic;
        newObj.expanded = orig.expanded;
        newObj.label = orig.label;
        newObj.alignment = orig.alignment;
        newObj.opacity = orig.opacity;
        newObj.baseOpacity = newObj.opacity;
        newObj.bounds = orig.bounds.copy();
        newObj.shadowed = orig.shadowed;
        newObj.outlined = orig.outlined;
        newObj.enabled = orig.enabled;
        newObj.autoFit = orig.autoFit;
        newObj.layerId = orig.layerId;
        if (orig.effect != null) {
            newObj.effect = orig.effect.copy();
        }

        newObj.zIndex = orig.zIndex;
        newObj.priority = orig.priority;
        newObj.parent = orig.parent;
        newObj.speedLevel = orig.speedLevel;
        newObj.padding.start = orig.padding.start;
        newObj.padding.end = orig.padding.end;
        return newObj;
    }

    /**
     * Sets left and right to a span centreY*scale wide, centred on center. Example: centreY 200,
     * scalePercent 50, center 30 gives offsetY -70, halfScaled 50, baseCenter 100, so left -20 and
     * right 80. baseCenter uses integer division, so an odd centreY shifts the span half a unit
     * left.
     */
    public void updateVerticalPosition(int centreY) {
        float scale = this.scalePercent / 100.0F;
        float offsetY = -((float)centreY) / 2.0F + this.center;
        float offsetX = (float)centreY;
        float scaledOffsetX = offsetX * scale;
        float halfScaled = scaledOffsetX / 2.0F;
        float baseCenter = (float)(centreY / 2);
        this.left = baseCenter - halfScaled + offsetY;
        this.right = baseCenter + halfScaled + offsetY;
    }

    /**
     * Same fields as copy, written into this element; effect is set to null when other has none,
     * so an old effect does not survive, and padding values go into this element's own Offset.
     */
    public void copyFrom(OverlayElement other) {
        this.left = other.left;
        this.center = other.center;
        this.startY = other.startY;
        this.bottom = other.bottom;
        this.startX = other.startX;
        this.right = other.right;
        this.gravity = other.gravity;
        this.text = other.text;
        this.maxLines = other.maxLines;
        this.strokeWidth = other.strokeWidth;
        this.highlightColor = other.highlightColor;
        this.textColor = other.textColor;
        this.visible = other.visible;
        this.scalePercent = other.scalePercent;
        this.extraSpacing = other.extraSpacing;
        this.dirty = other.dirty;
        this.locked = other.locked;
        this.underlined = other.underlined;
        this.italic = other.italic;
        this.expanded = other.expanded;
        this.label = other.label;
        this.alignment = other.alignment;
        this.opacity = other.opacity;
        this.baseOpacity = this.opacity;
        this.bounds = other.bounds.copy();
        this.shadowed = other.shadowed;
        this.outlined = other.outlined;
        this.enabled = other.enabled;
        this.autoFit = other.autoFit;
        this.layerId = other.layerId;
        if (other.effect != null) {
            this.effect = other.effect.copy();
        } else {
            this.effect = null;
        }

        this.zIndex = other.zIndex;
        this.priority = other.priority;
        this.parent = other.parent;
        this.speedLevel = other.speedLevel;
        this.padding.start = other.padding.start;
        this.padding.end = other.padding.end;
    }
    /**
     * Copies only the style subset: line count, stroke, gravity, alignment, priority, scale, both
     * colours, visibility and speed; text, position, bounds, effect and lock flags stay unchanged.
     */
    public void copyStyleFrom(OverlayElement other) {
        this.maxLines = other.maxLines;
        this.strokeWidth = other.strokeWidth;
        this.gravity = other.gravity;
        this.alignment = other.alignment;
        this.priority = other.priority;
        this.scalePercent = other.scalePercent;
        this.highlightColor = other.highlightColor;
        this.textColor = other.textColor;
        this.visible = other.visible;
        this.speedLevel = other.speedLevel;
    }
    /**
     * Reads the effective value while dirty is still true, then clears it; clearing first would
     * make getEffectiveStartY return the unshifted startY. Example: startY 50, extraSpacing 8
     * gives startY 42 and dirty false. Does nothing when not dirty.
     */
    public void resetStartY() {
        if (this.dirty) {
            float effectiveStartY = this.getEffectiveStartY();
            this.dirty = false;
            this.startY = effectiveStartY;
        }
    }

    /**
     * Maps speedLevel 0 to 5 onto 0.9, 1.0, 1.25, 1.5, 2.0 and 3.0; each line overrides only on an
     * exact match, so any other level keeps the 1.0 chosen on the first line.
     */
    public float getSpeedMultiplier() {
        float multiplier = speedLevel != 0 ? 1.0F : 0.9F;
        multiplier = this.speedLevel != 1 ? multiplier : 1.0F;
        multiplier = this.speedLevel != 2 ? multiplier : 1.25F;
        multiplier = this.speedLevel != 3 ? multiplier : 1.5F;
        multiplier = this.speedLevel != 4 ? multiplier : 2.0F;
        multiplier = this.speedLevel != 5 ? multiplier : 3.0F;
        return multiplier;
    }

    public float getEffectiveStartY() {
        return this.dirty ? this.startY - this.extraSpacing : this.startY;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public String toString() {
        return "left: " + this.left + " startY: " + this.startY + " right: " + this.right + " width: " + this.scalePercent;
    }

    /**
     * Edge box whose centre is cached on the first getCenter or set by setCenter; the cache is not
     * refreshed when edges change and is not carried over by copy.
     */
    public class Bounds {
        private Vector2 centerCache;
        public float left = 0.0F;
        public float top = 0.0F;
        public float bottom = 0.0F;
        public float right = 0.0F;

        public Bounds() {
            this.centerCache = null;
        }

        public Vector2 computeCenter() {
            float boundsLeft = this.left;
            float boundsTop = this.top;
            float centerX = boundsLeft + (this.right - boundsLeft) / 2.0F;
            float centerY = boundsTop + (this.bottom - boundsTop) / 2.0F;
            return new Vector2(centerX, centerY);
        }

        /**
         * After the first call the cached value is returned even if the edges have since changed,
         * until setCenter replaces it.
         */
        public Vector2 getCenter() {
            if (this.centerCache == null) {
                this.centerCache = this.computeCenter();
            }

            return this.centerCache;
        }

        public float getHeight() {
            return this.bottom - this.top;
        }

        public float getWidth() {
            return this.right - this.left;
        }

        public OverlayElement.Bounds copy() {
            // Created through the outer element of this box, so a copy assigned to another element
            // still belongs to the source element's instance.
            OverlayElement.Bounds result = OverlayElement.this.new Bounds();
            result.left = this.left;
            result.top = this.top;
            result.bottom = this.bottom;
            result.right = this.right;
            return result;
        }

        public void setCenter(Vector2 center) {
            this.centerCache = center;
        }

        // Pads the box by one unit above and five below
        public void set(float left, float top, float right, float bottom) {
            this.left = left;
            this.right = right;
            // Example: set(0, 10, 100, 20) stores top 9 and bottom 25, so getHeight returns 16,
            // not 10.
            this.top = top - 1.0F;
            this.bottom = bottom + 5.0F;
        }
    }
}
