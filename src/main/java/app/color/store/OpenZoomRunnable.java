/*
 * Runs on the UI thread after a successful decode and opens ZoomBorderActivity. It copies the
 * background colour to top and bottom, records the blur choice, and publishes the image through
 * SettingsHolder; the ratio, mixed-types flag and a registry id for the activity go as extras.
 */
package app.color.store;

import android.content.Intent;

import app.editor.SettingsHolder;
import com.obletix.videogifmeme.ZoomBorderActivity;

class OpenZoomRunnable implements Runnable {
    final RenderTask renderTask;

    OpenZoomRunnable(RenderTask task) {
        this.renderTask = task;
    }

    @Override
    public void run() {
        ImageData imageData = renderTask.imageData;
        imageData.topColor = imageData.bottomColor = imageData.backgroundColor;
        imageData.lastUseBlur = imageData.useBlurBackground;
        
        SettingsHolder.setSelected(imageData);
        
        // The activity must implement PlaybackListener, or this cast throws.
        long listenerId = ObjectRegistry.putTimer((PlaybackListener) renderTask.activity);
        
        Intent intent = new Intent(renderTask.activity, ZoomBorderActivity.class);
        intent.putExtra("EXTRA_RATIO", EditorConfig.aspectRatioFor(renderTask.settings.cropLeft));
        intent.putExtra("EXTRA_LISTENER_ID", listenerId);
        intent.putExtra("EXTRA_MIXED_TYPES", renderTask.mixedTypes);
        
        renderTask.activity.startActivity(intent);
    }
}
