/*
 * Fragment that shows the selected image in a ZoomPanel for cropping, at the ratio passed in the
 * activity's EXTRA_RATIO extra. Two check boxes set the panel's horizontal and vertical locks. The
 * cut button rotates the image, reloads a fresh zoom state and ends the host's session. When the
 * view is torn down, the panel's cut bitmap is kept so getCutBitmap still has a result.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import app.color.store.ImageData;

import com.obletix.videogifmeme.ZoomBorderActivity;
import com.obletix.videogifmeme.ZoomPanel;

public class ZoomFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private LinearLayout cutButtonLayout;

    private View rootView;
    private ZoomPanel zoomPanel;
    private Activity activity;
    private float cutRatio;

    private ImageData imageSource;

    private CropState cropState;

    /**
     * Static, so every instance shares them for the life of the process; showOutline drives the
     * horizontal lock and showBorder the vertical one.
     */
    private static boolean showOutline = true;
    private static boolean showBorder = true;

    private void setupViews() {
        zoomPanel = (ZoomPanel)rootView.findViewById( IdResources.zoomPanel);
        // With no selected image only zoomPanel is looked up, and the check boxes and cut button
        // stay unbound.
        imageSource = SettingsHolder.getSelected();
        if (imageSource != null) {
            Bitmap imageBitmap = imageSource.decodeSampledBitmap(activity);
            if (imageBitmap != null) {
                if (cropState == null) {
                    cropState = imageSource.getZoomState().copy();
                }

                zoomPanel.setImage(imageBitmap, imageSource, cropState);
                zoomPanel.setCutRatio(cutRatio);
            }

            // Runs even when decoding failed, leaving the controls wired but the panel without an
            // image.
            outlineCheckBox = (AppCompatCheckBox) rootView.findViewById( IdResources.checkOutline);
            borderCheckBox = (AppCompatCheckBox) rootView.findViewById( IdResources.checkBorder);

            outlineCheckBox.setChecked(showOutline);
            borderCheckBox.setChecked(showBorder);

            zoomPanel.setHorizontalLock(showOutline);
            zoomPanel.setVerticalLock(showBorder);

            outlineCheckBox.setOnCheckedChangeListener(this);
            borderCheckBox.setOnCheckedChangeListener(this);

            cutButtonLayout = (LinearLayout)rootView.findViewById( IdResources.cutButtonLayout);
            cutButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCutClicked();
                }
            });

            zoomPanel.invalidate();
        }
    }

    private AppCompatCheckBox outlineCheckBox, borderCheckBox;

    public static ZoomFragment newInstance() {
        ZoomFragment zoomFragment = new ZoomFragment();
        zoomFragment.cropState = null;
        zoomFragment.rootView = null;
        return zoomFragment;
    }

    /**
     * Needs a ZoomBorderActivity host, since stopSession is called through a cast even when
     * decoding fails.
     */
    private void onCutClicked() {
        // The zoom state is cleared before it is copied again, and the panel's old bitmaps are
        // recycled only after a new bitmap has decoded.
        imageSource.rotateImage(activity);
        imageSource.clearZoomState();
        Bitmap imageBitmap = imageSource.decodeSampledBitmap(activity);
        if (imageBitmap != null) {
            cropState = imageSource.getZoomState().copy();
            zoomPanel.recycleBitmaps();
            zoomPanel.setImage(imageBitmap, imageSource, cropState);
            zoomPanel.invalidate();
        }

        ((ZoomBorderActivity)activity).stopSession();
    }

    public Bitmap cutBitmap;
    /**
     * Prefers the panel's current cut and falls back to the bitmap saved in onDestroyView.
     */
    public Bitmap getCutBitmap() {
        Bitmap bitmap = zoomPanel.getCutBitmap();
        if (bitmap == null) {
            bitmap = cutBitmap;
        }
        return bitmap;
    }

    public ZoomPanel getZoomPanel() {
        return zoomPanel;
    }

    public void refresh() {
        zoomPanel.invalidate();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each box updates both the panel and its static flag, so the choice carries over to new
        // instances.
        if (button.equals(borderCheckBox)) {
            zoomPanel.setVerticalLock(isChecked);
            showBorder = isChecked;
        } else if (button.equals(outlineCheckBox)) {
            zoomPanel.setHorizontalLock(isChecked);
            showOutline = isChecked;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ZoomFragment","onCreateView()");
        activity = getActivity();
        Intent intent = activity.getIntent();
        // getExtras() must not be null, and a missing EXTRA_RATIO reads as 0. The ratio is read
        // again on each call but reaches the panel only in setupViews.
        cutRatio = intent.getExtras().getFloat("EXTRA_RATIO");

        // The first inflated view is kept and returned on later calls, so setupViews runs once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate( LayoutIds.zoomFragment, container, false);
            setupViews();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        Log.i("ZoomFragment","onDestroy()");
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        Log.i("ZoomFragment","onDestroyView()");
        Bitmap ref = cutBitmap;
        // The older saved bitmap is recycled only after the new snapshot replaces it.
        cutBitmap = zoomPanel.getCutBitmap();
        if (ref != null) {
            ref.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.i("ZoomFragment", "onDetach()");
        super.onDetach();
    }

}
