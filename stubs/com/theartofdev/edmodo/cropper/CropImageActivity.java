// Stand-in for Android-Image-Cropper's CropImageActivity (not served), as the app's modified copy
// used it: the cropped image is written to the cache and handed to crop.CropResult.callback
// (uri, cut as oval) and also returned as the activity result (extra CROP_IMAGE_EXTRA_RESULT).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    static final int MENU_CROP = 1;
    static final int MENU_SHAPE = 2;

    CropImageView cropImageView;
    private Bitmap.CompressFormat format;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this);
        setContentView(cropImageView);
        Intent intent = getIntent();
        format = Bitmap.CompressFormat.valueOf(intent.getStringExtra(CropImage.CROP_IMAGE_EXTRA_FORMAT));
        cropImageView.setCropShape(CropImageView.CropShape.valueOf(intent.getStringExtra(CropImage.CROP_IMAGE_EXTRA_SHAPE)));
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            deliver(null);
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    public CropImageView getCropImageView() {
        return cropImageView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SHAPE, 0, "Shape");
        menu.add(0, MENU_CROP, 1, "Crop").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            cropAndFinish();
            return true;
        } else if (item.getItemId() == MENU_SHAPE) {
            cropImageView.setCropShape(cropImageView.getCropShape() == CropImageView.CropShape.OVAL
                    ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the crop to cache/cropped/ (PNG for an oval, so its corners stay transparent) and
     * delivers it.
     */
    public void cropAndFinish() {
        Uri result = null;
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            boolean oval = cropImageView.getCropShape() == CropImageView.CropShape.OVAL;
            // An oval always becomes PNG here, whatever format was requested; the library writes
            // an oval crop in the requested format like any other.
            Bitmap.CompressFormat outFormat = oval ? Bitmap.CompressFormat.PNG : format;
            File dir = new File(getCacheDir(), "cropped");
            dir.mkdirs();
            File out = new File(dir, "crop_" + System.currentTimeMillis() + (outFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // The quality is fixed at 95 here; the library takes it from the builder options.
                cropped.compress(outFormat, 95, stream);
            }
            result = Uri.fromFile(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        deliver(result);
    }

    private void deliver(Uri result) {
        boolean oval = cropImageView.getCropShape() == CropImageView.CropShape.OVAL;
        if (result != null) {
            // The extra is the plain file Uri here; the library puts a CropImage.ActivityResult
            // parcelable under this key.
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        } else {
            // A failed load or crop gives RESULT_CANCELED with no data here; the library answers a
            // failure with its own error result code and the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
        notifyApp(result, oval);
    }

    /**
     * Calls crop.CropResult.callback.onCropFinished(uri, oval) when the app set one. Looked up by
     * name, so the stand-in also compiles in builds without the app's crop package.
     */
    private static void notifyApp(Uri result, boolean oval) {
        try {
            Object callback = Class.forName("crop.CropResult").getField("callback").get(null);
            if (callback != null) {
                Class.forName("crop.CropResult$Listener").getMethod("onCropFinished", Uri.class, boolean.class)
                        .invoke(callback, result, oval);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
