package colorpick;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obletix.colorpick.ui.ColorPickActivity;

/**
 * "Pick a colour from the image": the colour dialogs ask their host through ColorPickerListener,
 * the host saves the current frame and opens ColorPickActivity on it; the picked colour comes
 * back as the int extra RESULT_COLOR and is handed to the waiting ColorCallback.
 */
public class ColorApplyHub {

    public interface ColorCallback {
        void onColorPicked(int color);
    }

    public interface ColorPickerListener {
        void onPickFromImage(ColorCallback cb);

        void onCancel();
    }

    public static void openColorPicker(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(activity, ColorPickActivity.class);
        intent.putExtra("EXTRA_URI", imageUri);
        activity.startActivityForResult(intent, requestCode);
    }
}
