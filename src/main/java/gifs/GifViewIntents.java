package gifs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obletix.media.MediaViewActivity;
import com.obletix.tenor.TenorSearchActivity;
import com.obletix.vlipsy.ui.VlipsySearchActivity;

/**
 * Opens the GIF search screens; started for a result they act as pickers. Also opens the viewer
 * for a downloaded GIF or clip.
 */
public abstract class GifViewIntents {

    public static void openTenor(Activity activity, Bundle extras) {
        start(activity, new Intent(activity, TenorSearchActivity.class), extras);
    }

    public static void openVlipsy(Activity activity, Bundle extras) {
        start(activity, new Intent(activity, VlipsySearchActivity.class), extras);
    }

    /** The chosen GIF's path comes back in extra "bundle_tenor_picker_file_path". */
    public static void openTenorPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TenorSearchActivity.class), requestCode);
    }

    /** The chosen clip's path comes back in extra "extra_picker_vlipsy_file_path". */
    public static void openVlipsyPicker(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VlipsySearchActivity.class), requestCode);
    }

    public static void openGifView(Activity activity, String path) {
        activity.startActivity(createGifViewIntent(activity, path));
    }

    /** The viewer for a local file; an .mp4 plays as a video, anything else shows as an image. */
    public static Intent createGifViewIntent(Activity activity, String path) {
        Intent intent = new Intent(activity, MediaViewActivity.class);
        intent.putExtra("EXTRA_FILEPATH", path);
        intent.putExtra("EXTRA_IS_VIDEO", path != null && path.toLowerCase().endsWith(".mp4"));
        return intent;
    }

    private static void start(Activity activity, Intent intent, Bundle extras) {
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
