/*
 * Dialog that edits the fill and outline colours of one caption in two tabs, and hands the edited
 * CaptionData back through TextColorListener when OK is pressed. The tab host only supplies the
 * tab strip. Each tab change calls switchFragment, which swaps a cached TextColorFragment into the
 * container, so colours picked on one tab survive switching. On OK the chosen colours are written
 * into the caption and pushed into the static recent-colours list shared by all instances. That
 * list is then saved to a file on a background thread.
 */
package com.obletix.videogifmeme;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.obletix.data.CaptionData;
import com.obletix.data.RecentColors;

import java.util.HashMap;

public class TextColorDialog extends DialogFragment {

    public static final String recentColorsDataFile = "recentColorsText.data";
    /**
     * Fragments created so far, keyed by tab index (0 fill, 1 outline). They are reused on later
     * tab switches so each keeps its picked colour, and retrunChangedSettings reads them from
     * here.
     */
    HashMap<Integer, TextColorFragment> fragmentMap = new HashMap<Integer, TextColorFragment>();
    public interface TextColorListener {
        void onTextColorChanged(CaptionData captionData);
    }

    private TextColorListener textColorListener;
    private FragmentActivity activity;
    private CaptionData captionData;

    private FragmentTabHost mTabHost;

    public TextColorDialog() {
        // Empty constructor required for DialogFragment
    }

    /**
     * The caption is edited in place: retrunChangedSettings writes the new colours straight into
     * this same CaptionData object before passing it to the listener.
     */
    public static TextColorDialog newInstance(TextColorListener textSettingsListener, CaptionData captionData) {
        TextColorDialog dialog = new TextColorDialog();
        dialog.captionData = captionData;
        dialog.textColorListener = textSettingsListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_with_tabs_scrollable, container);
        activity = getActivity();
        // Recreated by the system (e.g. on rotation) it has no caption to edit, so it closes.
        if (captionData == null) {
            view.post(new Runnable() {
                public void run() {
                    dismiss();
                }
            });
            return view;
        }

        mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);

        String title1 = activity.getString(R.string.textColor02);
        String title2 = activity.getString(R.string.texOutlinetColor02);

        // setup must run before addTab. The tabs only register a plain Fragment class; the colour
        // editor itself is put into textSettingsContainer by switchFragment.
        mTabHost.setup(activity, getChildFragmentManager());
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(title1),Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(title2),Fragment.class, null);

        mTabHost.setOnTabChangedListener(new FragmentTabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int index = mTabHost.getCurrentTab();
                switchFragment(index);
            }});

        int colorTitle = activity.getResources().getColor(R.color.zomboGrey);

        TabWidget tabWidget =  mTabHost.getTabWidget();
        for(int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++){
            ((TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title)).setTextColor(colorTitle);
        }

        // Captured once so both button handlers dismiss the same dialog.
        final Dialog dialog = getDialog();

        Button buttonOk = (Button)view.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrunChangedSettings();
                dialog.dismiss();
            }
        });

        Button buttonCancel = (Button)view.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The tab-change listener was attached after the tabs were added, so it has not fired for
        // tab 0; the first editor is placed here explicitly.
        switchFragment(0);

        // Any exception from these window calls is only printed, and the inflated view is returned
        // either way.
        try {
            // Request a dialog window without the title ( no header title )
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // Use a 32-bit RGBA pixel format for the dialog window
            getDialog().getWindow().setFormat(PixelFormat.RGBA_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }



        return view;
    }

    /**
     * Only tabs the user has opened have a fragment, so a colour whose tab was never visited stays
     * unchanged in the caption and is not added to the recent list. The fill colour is added
     * before the outline colour, and the listener is called before the save starts.
     */
    private void retrunChangedSettings() {
        TextColorFragment textColorFragInt = (TextColorFragment) fragmentMap.get(0);
        TextColorFragment textColorFragOut = (TextColorFragment) fragmentMap.get(1);

        if (textColorFragInt != null) {
            captionData.colorIn = textColorFragInt.getColor();
            addRecentColor(captionData.colorIn);
        }

        if (textColorFragOut != null) {
            captionData.colorOut =  textColorFragOut.getColor();
            addRecentColor(captionData.colorOut);
        }

        textColorListener.onTextColorChanged(captionData);
        // Writing the list to the file runs on a new thread, so the click handler returns before
        // the save finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // background code

                saveRecentColors(activity);

            }
        }).start();

    }




    /**
     * Creates the fragment for a tab index on first use, seeding it with the caption and a copy of
     * the recent colours, then replaces whatever the container holds. For example, switching from
     * 0 to 1 and back to 0 reuses the first fragment.
     */
    private void switchFragment(int index) {

        TextColorFragment fragment = (TextColorFragment) fragmentMap.get(index);
        if (fragment == null) {
            fragment = TextColorFragment.newInstance(index, captionData, getRecentColors());
            fragmentMap.put(index, fragment);
        }


        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.textSettingsContainer, fragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted so the height is read after the container has been laid out. Setting it as the
        // minimum keeps the dialog from getting shorter when a tab with less content is shown.
        FrameLayout textSettingsContainer = (FrameLayout) getView().findViewById(R.id.textSettingsContainer);
        textSettingsContainer.post(new Runnable() {
            @Override public void run() {
                int height = textSettingsContainer.getHeight();
                textSettingsContainer.setMinimumHeight(height);

                Log.i("TextSettingsDialog", "textSettingsContainer height: " + height);
            }
        });

    }



    /**
     * Recently used colors
     */
    public static int[] recentColors = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};

    public static final void addRecentColor(int rgb) {
        RecentColors.addRecentColor(recentColors, rgb);
    }

    public static void saveRecentColors(Context context) {
        RecentColors.saveRecentColors(context, recentColorsDataFile, recentColors);
    }

    public static void loadRecentColors(Context context) {
        RecentColors.loadRecentColors(context, recentColorsDataFile, recentColors);
    }

    /**
     * Returns a copy of the four entries, so a fragment given the result is not affected by later
     * changes to the shared array.
     */
    public static int[] getRecentColors() {
        int[] ret = new int[4];
        for (int i=0; i<4; i++) {
            ret[i] = recentColors[i];
        }
        return ret;
    }




}
