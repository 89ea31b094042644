package stickeredit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obletix.sticker.ui.StickerEraserActivity04;

import java.io.File;

import app.color.store.Layer;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.BitmapUtils;

/**
 * Re-opens a sticker that is already on the panel in the sticker eraser: its bitmap is saved as
 * a PNG in the crop cache and handed over as IMAGE_PATH, as the crop step does for a new one.
 */
public class StickerEditor {

    public static void open(Activity activity, Layer sticker) {
        Bitmap bitmap = sticker.getDisplayBitmap();
        if (!BitmapUtils.isUsable(bitmap)) {
            return;
        }
        File dir = new File(WorkPaths.cropCachePath(activity));
        dir.mkdirs();
        File file = new File(dir, "sticker" + AppUtils.timestampWithMillis() + ".png");
        if (!BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG)) {
            return;
        }
        Intent intent = new Intent(activity, StickerEraserActivity04.class);
        intent.putExtra("IMAGE_PATH", file.getAbsolutePath());
        intent.putExtra("IS_CIRCLE", false);
        activity.startActivity(intent);
    }
}
