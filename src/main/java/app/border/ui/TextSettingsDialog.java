/*
 * A dialog with two tabs for editing one text element's style: a settings page that works on its
 * own copy of the element, and a preset list that writes a tapped preset's style straight into the
 * element. Apply copies the settings page's values into the element only when that page is
 * current, reads the list page's checkbox, passes both to the save handler and dismisses. Saving a
 * new preset from the settings page triggers refreshListener, which redraws the list page. Without
 * an element the dialog binds nothing and closes itself after half a second.
 */
package app.border.ui;

import app.border.callback.PresetCallback;
import app.border.callback.PresetSaveHandler;
import app.caption.FontRegistry;
import app.color.store.OverlayElement;
import app.editor.FontCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.util.DisplayUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obletix.ui.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class TextSettingsDialog extends DialogFragment {

    private OverlayElement preset;
    private PresetSaveHandler callback;
    private Dialog dialog;
    private Activity activity;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    private TextPagerAdapter pagerAdapter;
    /**
     * Tracks the page selected in the pager; applyAndSave uses it to decide whether the settings
     * page's values are applied.
     */
    private int currentPage = 0;

    /**
     * Handed to the settings page so a newly saved preset shows up on the list page.
     */
    private PresetCallback refreshListener = new PresetCallback() {
        @Override
        public void onPresetChanged() {
            refreshTextList();
        }
    };

    // ==============================================================
    //                      FACTORY
    // ==============================================================

    public static TextSettingsDialog newInstance(PresetSaveHandler callback, OverlayElement preset) {
        TextSettingsDialog fragment = new TextSettingsDialog();
        // Kept as the same reference; applyAndSave hands this object back to the callback.
        fragment.preset = preset;
        fragment.callback = callback;
        return fragment;
    }

    // ==============================================================
    //                      LIFECYCLE
    // ==============================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TextSettingsDialogV3", "onCreateView");

        View dialogView = inflater.inflate(LayoutIds.textSettingsDialogLayout, container);
        activity = this.getActivity();
        dialog = getDialog();

        // Buttons and pages need an element to edit; with none, the dialog closes itself shortly
        // after appearing.
        if (preset != null) {
            bindButtons(dialogView);
            setupPager(dialogView);

        } else {
            dismissAfterDelay(dialogView);

        }

        // Any exception from removing the title bar is only logged, so the view is still returned.
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        Log.i("TextSettingsDialogV3", "onDismiss");
        // Runs on every dismissal, whether from Apply, Cancel or the delayed close.
        FontCache.reset();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width is the activity window's width less 20 dp and height is fixed at 580 dp; for a
        // 1080 px wide window where 20 dp converts to 50 px, the dialog is 1030 px wide.
        int margin = DisplayUtils.dpToPx(activity, 20);
        int heightPx = DisplayUtils.dpToPx(activity, 580);
        int widthPx = activity.getWindow().getDecorView().getWidth() - margin;

        Window window = getDialog().getWindow();
        window.setLayout(widthPx, heightPx);
        window.setGravity(Gravity.CENTER);

        // When FontCache reports loaded fonts, as on return from the font editor, the list page is
        // redrawn and the element's typeface is resolved against FontCache.fonts.
        if (FontCache.fontsLoaded && preset != null) {
            refreshTextList();
            FontRegistry.resolveTypeface(activity, preset, FontCache.fonts);
        }
    }

    // ==============================================================
    //                      REFRESH HANDLERS
    // ==============================================================

    private void refreshTextList() {
        // Index 1 is the list page because setupPages adds it second; a missing page returns null
        // and is skipped.
        TextPresetsFragment textList = (TextPresetsFragment) pagerAdapter.getPageFragment(1);
        if (textList != null) {
            textList.refreshList();
        }
    }

    // ==============================================================
    //                      SETUP
    // ==============================================================

    private void bindButtons(View dialogView) {
        LinearLayout applyButton = (LinearLayout) dialogView.findViewById(IdResources.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAndSave();
                dialog.dismiss();
            }
        });

        LinearLayout cancelButton = (LinearLayout) dialogView.findViewById(IdResources.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setupPager(View dialogView) {
        viewPager = (NonSwipeableViewPager) dialogView.findViewById(IdResources.settingsViewPager);
        tabLayout = (TabLayout) dialogView.findViewById(IdResources.settingsTabLayout);

        // Pages must be in the adapter before the tabs are linked, so setupWithViewPager can read
        // their titles.
        setupPages();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each tab gets the title returned by getPageTitle for its page.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPages() {
        // The child fragment manager ties both pages to this dialog rather than to the activity.
        pagerAdapter = new TextPagerAdapter(getChildFragmentManager());

        // The settings page gets refreshListener so saving a preset there redraws the list page.
        TextSettingsFragment textSettings = TextSettingsFragment.newInstance(preset, refreshListener);
        pagerAdapter.addPage(textSettings, activity.getString(StringIds.textTabTitle));

        TextPresetsFragment textList = TextPresetsFragment.newInstance(preset);
        pagerAdapter.addPage(textList, activity.getString(StringIds.listTabTitle));

        viewPager.setAdapter(pagerAdapter);
    }

    // ==============================================================
    //                      ACTIONS
    // ==============================================================

    private void applyAndSave() {
        // On page 1 the list has already copied a tapped preset's style into preset, so the
        // settings page's values are copied only when page 0 is current; otherwise they would
        // overwrite the tapped style.
        if (currentPage == 0) {
            copyTextPreset();
        }

        // Stays false when the list page or its checkbox is not available yet.
        boolean applyToSelection = false;
        TextPresetsFragment textList = (TextPresetsFragment) pagerAdapter.getPageFragment(1);
        if (textList != null) {
            if (textList.checkBox != null) {
                applyToSelection = textList.checkBox.isChecked();
            }
        }

        callback.onStyleChanged(preset, applyToSelection);
    }

    private void copyTextPreset() {
        // buildPreset works on the settings page's own copy; the listed fields are copied one by
        // one so the callback still receives the original object, and fields not listed keep their
        // values.
        TextSettingsFragment textSettings = (TextSettingsFragment) pagerAdapter.getPageFragment(0);
        if (textSettings != null) {
            OverlayElement updatedPreset = textSettings.buildPreset();
            preset.maxLines = updatedPreset.maxLines;
            preset.strokeWidth = updatedPreset.strokeWidth;
            preset.gravity = updatedPreset.gravity;
            preset.alignment = updatedPreset.alignment;
            preset.scalePercent = updatedPreset.scalePercent;
            preset.priority = updatedPreset.priority;
            preset.highlightColor = updatedPreset.highlightColor;
            preset.textColor = updatedPreset.textColor;
            preset.visible = updatedPreset.visible;
            preset.speedLevel = updatedPreset.speedLevel;
        }
    }

    private void dismissAfterDelay(View dialogView) {
        // Waits 500 ms before dismissing, letting the dialog finish appearing first.
        dialogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 500);
    }

    // ==============================================================
    //                      INNER CLASS: PAGER ADAPTER
    // ==============================================================

    private class TextPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * Parallel lists: a page and its title share the same index.
         */
        List fragments = new ArrayList();
        List titles = new ArrayList();

        public TextPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addPage(Fragment page, String name) {
            fragments.add(page);
            titles.add(name);
        }

        public Fragment getPageFragment(int index) {
            // An out-of-range index logs the exception and returns null, which callers check
            // before use.
            Fragment fragment = null;
            try {
                fragment = (Fragment) fragments.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int index) {
            return (Fragment) fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so pages are re-created rather than kept.
            return POSITION_NONE;
        }
    }
}
