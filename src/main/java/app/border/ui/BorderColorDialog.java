/*
 * Runs a two-tab dialog that edits border settings and border color on a shared EditorConfig.
 * newInstance stores the live config and a snapshot copy of it. onCreateView then builds the tabs,
 * whose fragments load their controls from that config. applySettings later copies the controls
 * back into the same config. Both the OK button and the color tab's apply path call applySettings,
 * which notifies the host only when the config differs from the snapshot. A static four-slot
 * recent-colors array is shared by every instance and handed to PaletteStore.
 */
package app.border.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import callbacks.ApplyListener;
import callbacks.HostDialog;

import app.color.store.EditorConfig;
import app.color.store.PaletteStore;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.util.DisplayUtils;

import colorpick.ColorApplyHub;

import com.google.android.material.tabs.TabLayout;
import com.obletix.ui.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class BorderColorDialog extends DialogFragment {
    private Activity activity;
    private Dialog dialog;
    private EditorConfig editorConfig;
    private EditorConfig originalConfig;
    private HostDialog hostDialog;

    private NonSwipeableViewPager viewPager;

    private int currentPage = 0;

    private ColorApplyHub.ColorPickerListener colorPickerListener;
    private ApplyListener applyListener;
    private TabsAdapter tabsAdapter;
    private TabLayout tabLayout;

    /**
     * Hands the shared recent-colors array to PaletteStore.loadPalette under the border file name;
     * it is static, so it needs no dialog instance.
     */
    public static void saveRecentColors(Context context) {
        PaletteStore.loadPalette(context, "recentColorsBorder.data", static_recent_colors_array);
    }

    /**
     * Fields are set directly rather than through arguments, so they exist only on instances made
     * here; originalConfig is a copy taken before any edit and is what applySettings compares
     * against.
     */
    public static BorderColorDialog newInstance(HostDialog hostDialog, EditorConfig editorConfig, ColorApplyHub.ColorPickerListener colorPickerListener) {
        BorderColorDialog borderColorDialog = new BorderColorDialog();
        borderColorDialog.editorConfig = editorConfig;
        borderColorDialog.originalConfig = editorConfig.copySettings();
        borderColorDialog.hostDialog = hostDialog;
        borderColorDialog.colorPickerListener = colorPickerListener;
        return borderColorDialog;
    }

    /**
     * Returns a new four-element array so the color fragment does not share the static one; the
     * static array must hold at least four entries.
     */
    public static int[] getRecentColors() {
        int[] iArr = new int[4];
        for (int i = 0; i < 4; i++) {
            iArr[i] = static_recent_colors_array[i];
        }
        return iArr;
    }

    /**
     * applySettings calls this on a worker thread, so it must not touch views.
     */
    public static void restoreRecentColors(Context context) {
        PaletteStore.savePalette(context, "recentColorsBorder.data", static_recent_colors_array);
    }

    /**
     * Only changes the in-memory array; it is written out later, when restoreRecentColors runs.
     */
    public static final void addRecentColor(int i) {
        PaletteStore.addRecentColor(static_recent_colors_array, i);
    }

    /**
     * Mutable and shared by every dialog; its four slots match the four recent-color swatches in
     * the color tab.
     */
    public static int[] static_recent_colors_array = {-1, -1, -16777216, -16777216};

    private void applySettings() {
        // Captured as a final local so the worker thread below still has the activity after the
        // dialog is dismissed.
        final Activity activity = getActivity();
        // Indices 0 and 1 follow the addPage order in setupAdapter; reordering the tabs there
        // breaks these casts.
        final BorderSettingsFragment borderSettingsFragment = (BorderSettingsFragment) this.tabsAdapter.getPage(0);
        final BorderColorFragment borderColorFragment = (BorderColorFragment) this.tabsAdapter.getPage(1);
        // If a page's view was never created, isViewCreated is false and its fields keep their
        // earlier config values.
        if (borderSettingsFragment != null && borderSettingsFragment.isViewCreated()) {
            // The control-to-field mapping mirrors how BorderSettingsFragment.onCreateView loads
            // them, so opening and closing the tab unchanged writes back the same values.
            this.editorConfig.flipHorizontal = borderSettingsFragment.overrideCheck.isChecked();
            this.editorConfig.zoomLevel = borderSettingsFragment.topSpinner.getSelectedItemPosition();
            this.editorConfig.brightnessLevel = borderSettingsFragment.bottomSpinner.getSelectedItemPosition();
            this.editorConfig.contrastLevel = borderSettingsFragment.leftSpinner.getSelectedItemPosition();
            this.editorConfig.saturationLevel = borderSettingsFragment.rightSpinner.getSelectedItemPosition();
            this.editorConfig.mirrored = borderSettingsFragment.borderCheck.isChecked();
            this.editorConfig.inverted = borderSettingsFragment.shadowCheck.isChecked();
        }

        if (borderColorFragment != null && borderColorFragment.isViewCreated()) {
            // The color is added to the recent list even if the comparison below finds the config
            // unchanged.
            this.editorConfig.borderColor = borderColorFragment.getSelectedColor();
            addRecentColor(this.editorConfig.borderColor);
        }
        // For example, a user who only switches tabs and presses OK gets no host callback and no
        // palette write.
        if (!this.editorConfig.sameSettings(this.originalConfig)) {
            this.hostDialog.onDimensionsChanged();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread so the palette write does not block the UI.
                    restoreRecentColors(activity);
                }
            }).start();
        }
    }

    /**
     * Cancel only dismisses, so nothing from either tab is copied into editorConfig.
     */
    private void setupButtons(View view) {
        ((LinearLayout) view.findViewById(IdResources.okLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySettings();
                dialog.dismiss();
            }
        });
        ((LinearLayout) view.findViewById(IdResources.cancelLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void setupViewPager(View view) {
        this.viewPager = (NonSwipeableViewPager) view.findViewById(IdResources.tabsViewPager);
        this.tabLayout = (TabLayout) view.findViewById(IdResources.tabLayout);
        // Must run before setupWithViewPager, which takes its tab titles from the adapter.
        setupAdapter();

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }
        });
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private void setupAdapter() {


        // Passed to the color tab so that a color picked from an image applies and closes the
        // dialog, just as OK does.
        this.applyListener = new ApplyListener() {
            @Override
            public void onApply() {
                applySettings();
                dialog.dismiss();
            }
        };

        this.tabsAdapter = new TabsAdapter(getChildFragmentManager());


        BorderSettingsFragment SettingsFragment = BorderSettingsFragment.newInstance(this.editorConfig);
        // Uses this.activity, which onCreateView sets before it calls setupViewPager.
        this.tabsAdapter.addPage(SettingsFragment, this.activity.getString(StringIds.settingsTabTitle));

        BorderColorFragment colorFragment = BorderColorFragment.newInstance(this.editorConfig, getRecentColors(), this.colorPickerListener, this.applyListener);
        this.tabsAdapter.addPage(colorFragment, this.activity.getString(StringIds.colorTabTitle));

        this.viewPager.setAdapter(this.tabsAdapter);

    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds.borderColorDialog, viewGroup);
        this.activity = getActivity();
        this.dialog = getDialog();
        // editorConfig comes only from newInstance, so an instance created any other way has none;
        // it then closes itself after 500 ms instead of building tabs.
        if (this.editorConfig != null) {
            // The color tab starts from backgroundColor, so copying borderColor here makes the
            // picker open on the current border color.
            this.editorConfig.backgroundColor = this.editorConfig.borderColor;
            setupButtons(inflate);
            setupViewPager(inflate);
        } else {
            inflate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            }, 500L);
        }
        try {
            // Feature 1 is Window.FEATURE_NO_TITLE; any exception from requestFeature is printed
            // and ignored.
            getDialog().getWindow().requestFeature(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.activity;
        // The dialog is 20 dp narrower than the activity's decor view and 580 dp tall; for
        // example, a decor width of 1080 px with 20 dp converting to 55 px gives 1025 px. Gravity
        // 17 is Gravity.CENTER.
        int a = DisplayUtils.dpToPx(activity, 20);
        int a2 = DisplayUtils.dpToPx(activity, 580);
        int width = activity.getWindow().getDecorView().getWidth();
        Window window = getDialog().getWindow();
        window.setLayout(width - a, a2);
        window.setGravity(17);
    }

    /**
     * Keeps pages and titles in two parallel lists indexed in addPage order.
     */
    private class TabsAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<Fragment> pageList = new ArrayList<>();
        List<String> pageTitleList = new ArrayList<>();

        public TabsAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return this.pageList.get(i);
        }

        public void addPage(Fragment fragment, String str) {
            this.pageList.add(fragment);
            this.pageTitleList.add(str);
        }

        /**
         * Unlike getItem, an out-of-range index is caught and returns null, which applySettings
         * treats as a page with no view.
         */
        public Fragment getPage(int i) {
            try {
                return this.pageList.get(i);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public int getCount() {
            return this.pageList.size();
        }

        public CharSequence getPageTitle(int i) {
            return this.pageTitleList.get(i);
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so notifyDataSetChanged rebuilds every page.
         */
        public int getItemPosition(Object obj) {
            return -2;
        }
    }
}
