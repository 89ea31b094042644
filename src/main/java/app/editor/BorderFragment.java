/*
 * Shows a border options panel over a preview image: a radio pair sets settings.lastUseBlur for a
 * color mode or a blur mode, and a row opens a color picker that writes settings.topColor. Each
 * change resets zoom on the host, which must be a ZoomBorderActivity because the code casts to it,
 * and then rebuilds the preview on a worker thread. The preview is the activity's current bitmap
 * scaled with a limit of 1024. Picking a color from the image saves that preview as a cached JPEG
 * and opens ColorApplyHub's picker on its Uri. handleColorResult passes a returned color to the
 * callback stored at that point. reviewBitmap is shared between the UI thread and a worker thread,
 * so it is guarded by the fragment's monitor.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.obletix.videogifmeme.ZoomBorderActivity;

import app.callback.ColorListener;
import app.border.ui.BorderColorDialog;
import app.border.ui.ColorPickerDialog;
import app.color.store.ImageData;
import colorpick.ColorApplyHub;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;

public class BorderFragment extends Fragment {

    /**
     * Set in onCreateView, so the handlers and worker threads below need the view to have been
     * created before they run.
     */
    Activity activity;
    private RadioGroup radioGroup;
    private RadioButton firstRadio, secondRadio;
    private AppCompatCheckBox checkBox;
    private boolean showCheckBox;

    private View rootView;
    private boolean ready = true;
    /**
     * Selected settings from SettingsHolder, shared with the host; lastUseBlur and topColor are
     * read and written here.
     */
    private ImageData settings;
    private ImageView previewView;
    private LinearLayout optionRow;
    /**
     * Scaled preview shown in previewView; it is replaced only on the UI thread under the fragment
     * lock and is also the source for the JPEG written by saveBitmap.
     */
    private Bitmap reviewBitmap = null;
    /**
     * Callback kept from the latest pick-from-image request until handleColorResult consumes it.
     */
    private ColorApplyHub.ColorCallback colorCallback = null;

    /**
     * Any checked id other than firstRadio's counts as blur mode, so a second radio added to the
     * group would also select blur.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int id) {
            if (id == firstRadio.getId()) {
                enableColorOption(0, true);
            } else {
                enableColorOption(1, true);
            }
        }
    };

    /**
     * num 0 selects color mode and any other value selects blur; when refresh is false, only the
     * setting changes and neither the zoom nor the preview is touched.
     */
    private void enableColorOption(int num, boolean refresh) {
        Log.i("BorderFragment", "enableColorOption " + num);
        if (num == 0) {
            settings.lastUseBlur = false;
        } else {
            settings.lastUseBlur = true;
        }

        // Zoom is reset before the preview rebuild is started, so the new preview is taken from
        // the activity's bitmap after the reset.
        if (refresh) {
            ((ZoomBorderActivity) activity).resetZoom();
            refreshPreview();
        }
    }

    /**
     * Stores the callback first, then writes the preview to a file on a worker thread and opens
     * the picker on that file from the UI thread.
     */
    private void saveBitmap(final ColorApplyHub.ColorCallback callback, final int requestCode) {
        colorCallback = callback;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String cachePath = WorkPaths.cropCachePath(activity);
                    File cacheDir = new File(cachePath);
                    cacheDir.mkdirs();
                    // The cache directory is pruned of files older than a day on every save, so
                    // earlier picker images do not accumulate.
                    FileHelper.deleteFilesOlderThanDay(cacheDir);
                    String timeStamp = AppUtils.timestampDayFirst();
                    // The file is named only by a timestamp, so two saves with the same timestamp
                    // write to the same file.
                    final File file = new File(cachePath, timeStamp);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        // Holding the fragment lock keeps refreshPreview's UI-thread swap from
                        // recycling reviewBitmap during the compress; JPEG quality is 90.
                        synchronized (BorderFragment.this) {
                            reviewBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                        }
                        outputStream.flush();
                    } finally {
                        // The stream is closed even when compress or flush throws, and the
                        // exception still reaches the catch below.
                        outputStream.close();
                    }

                    // The picker is opened from the UI thread because this code runs on the worker
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Uri fileUri = Uri.fromFile(file);
                            ColorApplyHub.openColorPicker(activity, fileUri,
                                    requestCode);
                        }
                    });

                } catch (Exception e) {
                    // Any failure, including a preview that was never built, ends in a
                    // non-finishing error dialog, and no picker is opened.
                    e.printStackTrace();
                    showErrorDialog(false);
                }
            }
        });
        thread.start();
    }

    private void loadSettings() {
        settings = SettingsHolder.getSelected();
    }

    private void initView() {
        Log.i("BorderFragment", "initView");

        // Tapping the color row first checks firstRadio, which goes through checkedListener and
        // switches to color mode with a preview refresh, and then opens the picker.
        optionRow = rootView.findViewById(ViewIds.colorRow);
        optionRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstRadio.setChecked(true);
                openColorPicker();
            }
        });

        radioGroup = (RadioGroup) rootView.findViewById(ViewIds.colorModeGroup);

        firstRadio = (RadioButton) rootView.findViewById(ViewIds.colorRadio);

        secondRadio = (RadioButton) rootView.findViewById(ViewIds.blurRadio);

        radioGroup.setOnCheckedChangeListener(checkedListener);

        previewView = (ImageView) rootView.findViewById(ViewIds.previewImage);

        checkBox = (AppCompatCheckBox) rootView.findViewById(ViewIds.optionCheckBox);
        // When requested, the checkbox label is replaced with the alternate string; the checkbox
        // state is read through isCheckBoxChecked.
        if (showCheckBox) {
            checkBox.setText(StringIds.checkBoxAlternate);
        }
    }

    /**
     * rootView is set to null so that the first onCreateView inflates a fresh layout.
     */
    public static BorderFragment newInstance(boolean showCheckBox) {
        BorderFragment frag = new BorderFragment();
        frag.ready = true;
        frag.showCheckBox = showCheckBox;
        frag.rootView = null;
        return frag;
    }

    private void openColorPicker() {
        // The picker starts at settings.topColor and offers BorderColorDialog's recent colors;
        // transparency is not offered.
        String title = activity.getString(StringIds.borderColorTitle);
        int initialColor = settings.topColor;
        int[] recentColors = BorderColorDialog.getRecentColors();
        boolean showTransparent = false;

        ColorListener listener = new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean showAllColors) {
                // The chosen color is added to the recent list first, and restoreRecentColors then
                // runs on its own thread so the UI thread does not wait for it.
                BorderColorDialog.addRecentColor(color);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        BorderColorDialog.restoreRecentColors(activity);
                    }
                });
                t.start();
                // Writing topColor before refreshPreview ensures that the rebuilt preview reflects
                // the new color.
                settings.topColor = color;
                ((ZoomBorderActivity) activity).resetZoom();
                refreshPreview();
            }
        };

        ColorApplyHub.ColorPickerListener internalListener = new ColorApplyHub.ColorPickerListener() {
            @Override
            public void onPickFromImage(ColorApplyHub.ColorCallback callback) {
                // Request code 2001 travels with the saved image into
                // ColorApplyHub.openColorPicker.
                saveBitmap(callback, 2001);
            }

            @Override
            public void onCancel() {

            }
        };
        ColorPickerDialog.show(activity, initialColor, recentColors, title, false,
                showTransparent, listener, internalListener);
    }

    /**
     * A null Intent is ignored; a missing RESULT_COLOR extra falls back to -16777216, opaque
     * black. The callback is cleared after one use, so a repeated result is not delivered twice.
     */
    public void handleColorResult(Intent data) {
        if (data != null) {
            int color = data.getIntExtra("RESULT_COLOR", -16777216);

            if (colorCallback != null) {
                colorCallback.onColorPicked(color);
                colorCallback = null;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("BorderFragment", "onAttach");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Log.i("BorderFragment", "onAttachFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("BorderFragment", "onCreateView");
        activity = getActivity();

        // The inflated view is cached and returned on later calls. The settings are loaded only on
        // the first inflate, and if they are null, initView is skipped and the views stay unbound.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.borderFragment, container, false);
            loadSettings();
            if (settings != null) {
                initView();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("BorderFragment", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("BorderFragment", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i("BorderFragment", "onDetach");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("BorderFragment", "onStart");
    }

    /**
     * Returns false when the checkbox has not been bound yet.
     */
    public boolean isCheckBoxChecked() {
        boolean isChecked = false;
        CompoundButton button = checkBox;
        if (button != null) {
            isChecked = button.isChecked();
        }
        return isChecked;
    }

    /**
     * Scales the activity's current bitmap on a worker thread; if the scaled result is null, the
     * existing preview is left as it is.
     */
    public void refreshPreview() {
        Log.i("BorderFragment", "refreshPreview");
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ZoomBorderActivity callingActivity = (ZoomBorderActivity) activity;
                Bitmap origBitmap = callingActivity.getCurrentBitmap();
                int maxSize = 1024;
                final Bitmap scaledBitmap = BitmapUtils.scaleBitmap(origBitmap, maxSize);

                if (scaledBitmap != null) {
                    Log.i("BorderFragment", "refreshPreview reviewBitmap != null");
                    callingActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The new bitmap is set on the ImageView before the old one is
                            // recycled, so the view never draws a recycled bitmap; the lock keeps
                            // this swap from overlapping saveBitmap's compress.
                            synchronized (BorderFragment.this) {
                                final Bitmap previousBitmap = reviewBitmap;
                                reviewBitmap = scaledBitmap;
                                previewView.setImageBitmap(reviewBitmap);
                                if (previousBitmap != null) {
                                    previousBitmap.recycle();
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Can be called from worker threads because the dialog is posted to the UI thread.
     */
    protected void showErrorDialog(boolean finishActivity) {
        activity.runOnUiThread(new ExitDialog(this, finishActivity));
    }

    /**
     * After a 50 ms pause, checks the radio that matches lastUseBlur. If that radio was not
     * already checked, RadioGroup fires checkedListener, which resets zoom and refreshes the
     * preview.
     */
    public void syncRadioSelection() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {

                        if (settings.lastUseBlur) {
                            radioGroup.check(secondRadio.getId());
                        } else {
                            radioGroup.check(firstRadio.getId());
                        }
                    }
                });
            }
        });
        t.start();
    }
}
