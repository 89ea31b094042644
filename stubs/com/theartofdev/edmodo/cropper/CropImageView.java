// Stand-in for Android-Image-Cropper's CropImageView (not served): MINIMAL, only the option enums
// the caption editor passes. The full working cropper belongs to issue 10 (stickers).
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }
}
