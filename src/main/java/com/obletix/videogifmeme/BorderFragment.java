/*
 * Edits the border of one image held in DataExchange: a radio group switches between a solid color
 * and a blurred fill, and a button opens a color dialog for the solid color. Both write to the
 * image's temporary fields (isBorderBlurTemp, borderColorTemp), then ask the host
 * ZoomBorderActivity to refresh its zoom view and re-render the local preview. Preview bitmaps are
 * produced on worker threads and handed to the UI thread, where the previous bitmap is recycled.
 * The host activity must be a ZoomBorderActivity, since it is cast to that type for refreshes and
 * for the preview source.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.obletix.data.ImageData;
import com.obletix.data.MemeData;
import com.obletix.dialogs.ColorDialog;
import com.obletix.help.ImageHelper;

public class BorderFragment extends Fragment
{
    private static final String LOG_TAG = "BorderFragment";

    private Activity activity;

    private ImageView imagePreview;

    private Button buttonColor;

    private RadioGroup groupBorderType;
    private RadioButton radioSolidColor;
    private RadioButton radioBlur;
    /**
     * The image being edited, fetched once when the view is first built; all border choices are
     * written to its temporary fields.
     */
    private ImageData imageDataToZoom;
    private MemeData memeData;
    private boolean firstRun = true;
    private CheckBox chkApplyAll;

    /**
     * Cached root view; once inflated it is returned again on later onCreateView calls, so
     * initView and its listeners run only once per instance.
     */
    private View mainView;
    /**
     * When true the apply-all checkbox uses the all-media label.
     */
    private boolean mixedTypes;


    public BorderFragment()
    {
    }

    public static BorderFragment newIstance(boolean mixedTypes)
    {
        BorderFragment borderFragment = new BorderFragment();
        borderFragment.firstRun = true;
        borderFragment.mixedTypes = mixedTypes;
        borderFragment.mainView = null;
        return borderFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i(LOG_TAG, "onCreateView");

        activity = getActivity();

        // Only the first call inflates; newIstance starts with a null view so a new instance
        // always builds one.
        if(mainView == null)
        {
            mainView = inflater.inflate(R.layout.fragment_border, container, false);
            initVars();
            initView();
        }

        return mainView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(LOG_TAG, "onStart");
    }

    private void initVars()
    {
        imageDataToZoom = DataExchange.getImageDataToZoom();
    }

    // 0 = solid color border, 1 = blurred border
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Any id other than the solid-color button, including -1 from a cleared group, is
            // treated as blur.
            if (checkedId == radioSolidColor.getId())
            {
                enableColorOption(0, true);
            } else
            {
                enableColorOption(1, true);
            }
        }
    };

    private void initView()
    {
        Log.i(LOG_TAG, "initView");

        buttonColor = (Button) mainView.findViewById(R.id.buttonColor);

        buttonColor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pickColor();
            }
        });

        groupBorderType = (RadioGroup) mainView.findViewById(R.id.groupBorderType);
        radioSolidColor = (RadioButton) mainView.findViewById(R.id.radioSolidColor);
        radioBlur = (RadioButton) mainView.findViewById(R.id.radioBlur);
        groupBorderType.setOnCheckedChangeListener(onCheckedChangeListener);

        imagePreview = (ImageView) mainView.findViewById(R.id.imagePreview);

        chkApplyAll = (CheckBox) mainView.findViewById(R.id.chkApplyAll);
        if(mixedTypes)
        {
            chkApplyAll.setText(R.string.applyAllMedia);
        }
    }

    private void testBlur()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bluredBmp = imageDataToZoom.getBluredBitmap(activity, 512);
                if(bluredBmp != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imagePreview.setImageBitmap(bluredBmp);
                        }
                    });
                }
            }
        }).start();
    }



    private void pickColor()
    {
        String title_11 = activity.getString(R.string.borderColor02);
        // The dialog opens on the image's current temporary color with the shared recent-color
        // list.
        int color1 = imageDataToZoom.borderColorTemp;
        int[] recentColors = BorderDialog.getRecentColors();

        ColorDialog.makeColorDialog(activity, color1, recentColors, title_11, false, new ColorDialog.ColorChangeListener()
        {
            @Override
            public void colorChanged(final int color, boolean preview)
            {
                // The chosen color joins the recent list at once, and the list is saved on a
                // worker thread so the dialog callback does not wait for it.
                BorderDialog.addRecentColor(color);

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BorderDialog.saveRecentColors(activity);
                    }
                }).start();

                // The new color lands in the temporary field before both refreshes so they render
                // with it.
                imageDataToZoom.borderColorTemp = color;
                ((ZoomBorderActivity) activity).refreshZoomFragment();
                refreshPreview();
            }
        });
    }

    /**
     * type 0 is solid color, anything else blur; only solid enables the color button. With refresh
     * false the state changes without redrawing.
     */
    private void enableColorOption(int type, boolean refresh)
    {
        Log.i(LOG_TAG, "enableColorOption " + type);

        if(type == 0)
        {
            buttonColor.setEnabled(true);
            imageDataToZoom.isBorderBlurTemp = false;
        }
        else
        {
            buttonColor.setEnabled(false);
            imageDataToZoom.isBorderBlurTemp = true;
        }

        if(refresh)
        {
            ((ZoomBorderActivity) activity).refreshZoomFragment();
            refreshPreview();
        }
    }

    /**
     * Syncs the radio group to isBorderBlurTemp after a 50 ms pause on a worker thread; the check
     * runs on the UI thread and, through onCheckedChangeListener, can refresh both previews.
     */
    public void updateRadioButtonSelection()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(imageDataToZoom.isBorderBlurTemp)
                        {
                            groupBorderType.check(radioBlur.getId());
                        }
                        else
                        {
                            groupBorderType.check(radioSolidColor.getId());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Bitmap currently shown in imagePreview; it is only replaced on the UI thread, where the old
     * one is recycled.
     */
    private Bitmap previewBitmap = null;

    public void refreshPreview()
    {
        Log.i(LOG_TAG, "refreshPreview");

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final ZoomBorderActivity activity1 = ((ZoomBorderActivity) activity);
                Bitmap bipmapPreview = activity1.getBitmapPreview();
                // Scaled copy made by ImageHelper with 1024 as its size argument; nothing is shown
                // if it comes back null.
                final Bitmap newBitmap = ImageHelper.getResizedBitmap(bipmapPreview, 1024);

                if (newBitmap != null)
                {
                    Log.i(LOG_TAG, "refreshPreview reviewBitmap != null");
                    activity1.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            final Bitmap oldBitmap = previewBitmap;
                            previewBitmap = newBitmap;
                            // The view gets the new bitmap before the old one is recycled, so it
                            // never draws a recycled bitmap.
                            imagePreview.setImageBitmap(newBitmap);
                            if(oldBitmap != null)
                            {
                                oldBitmap.recycle();
                            }
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * False until the view exists, so callers may ask before onCreateView.
     */
    public boolean getApplyAll()
    {
        if(chkApplyAll != null)
        {
            return chkApplyAll.isChecked();
        }
        else
        {
            return false;
        }
    }

    /**
     * The lifecycle overrides below only log and defer to the base class.
     */
    @Override
    public void onAttachFragment(Fragment childFragment)
    {
        super.onAttachFragment(childFragment);
        Log.i(LOG_TAG, "onAttachFragment");
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Log.i(LOG_TAG, "onAttach");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.i(LOG_TAG, "onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(LOG_TAG, "onDestroy");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.i(LOG_TAG, "onDetach");
    }
}
