package crop;

import android.net.Uri;

/**
 * Hand-off from the crop screen: the caption editor sets callback before it opens the cropper,
 * and the cropper calls it with the cropped image and whether it was cut as a circle.
 */
public class CropResult {

    public interface Listener {
        void onCropFinished(Uri resultUri, boolean isRoundCrop);
    }

    public static Listener callback = null;
}
