/*
 * Dialog fragment with two tabbed pages of TextColorFragment. Page 0 edits the highlight color and
 * page 1 the text color of a shared OverlayElement. newInstance must be used to supply the store,
 * host and listener; onCreateView then binds the buttons and builds the pager, or closes the
 * dialog after 500 ms when no store is set. Applying, from the OK button or from a page's
 * ApplyListener, copies each page's picked color into the store, pushes both colors into a static
 * four-entry recent-color array, notifies the host and saves the array on a new thread. The static
 * array is shared by every instance and is loaded and saved under one fixed file name through
 * PaletteStore.
 */
package app.border.ui;

import app.color.store.OverlayElement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import app.color.store.PaletteStore;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.ViewIds;
import app.util.DisplayUtils;
import callbacks.ApplyListener;
import callbacks.CaptionPanelListener;
import colorpick.ColorApplyHub;

import com.google.android.material.tabs.TabLayout;
import com.obletix.ui.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialogFragment extends DialogFragment {

    private Activity activity;
    private TabLayout tabLayout;
    /**
     * Process-wide and shared by all instances; it defaults to two white and two black entries
     * until loadRecentColors fills it from storage.
     */
    public static int[] recentColors = new int[]{Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};
    private NonSwipeableViewPager pager;
    private ColorPagerAdapter pagerAdapter;
    private Dialog dialog;
    private OverlayElement colorStore;
    private CaptionPanelListener colorHost;
    private ColorApplyHub.ColorPickerListener applyListener;
    /**
     * Follows the selected tab through the pager's page-change listener.
     */
    private int currentPage = 0;
    private ApplyListener colorListener;

    public static final void addRecentColor(int i) {
        // Passes the shared static array and the new color to PaletteStore.
        PaletteStore.addRecentColor(recentColors, i);
    }

    private void dismissDelayed(View view) {
        // The delay gives the dialog time to appear before it is dismissed; the runnable runs on
        // the UI thread through the view's handler.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 500);
    }

    public static int[] getRecentColors() {
        // Returns a fresh copy of the four entries so each page gets its own array; later changes
        // to the shared array do not reach pages that were already built.
        int copy[] = new int[4];
        for (int i = 0; i < 4; i++) {
            copy[i] = recentColors[i];
        }
        return copy;
    }

    public static void loadRecentColors(Context activity) {
        // Reads into the shared array under the same file name that persistRecentColorsNow writes.
        PaletteStore.loadPalette(activity, "recentColorsText.data", recentColors);
    }

    public static ColorPickerDialogFragment newInstance(CaptionPanelListener host, OverlayElement store, ColorApplyHub.ColorPickerListener listener) {
        ColorPickerDialogFragment dialogFragment = new ColorPickerDialogFragment();
        dialogFragment.colorStore = store;
        dialogFragment.colorHost = host;
        dialogFragment.applyListener = listener;
        return dialogFragment;
    }

    private void applyColors() {
        // The indices follow the order in which createPages added the pages: 0 is highlight and 1
        // is text. getFragmentAt returns null instead of throwing if a page is missing.
        TextColorFragment highlightFragment = (TextColorFragment) pagerAdapter.getFragmentAt(0);
        TextColorFragment textFragment = (TextColorFragment) pagerAdapter.getFragmentAt(1);
        if (highlightFragment != null) {
            Integer color = highlightFragment.getPickedColor();
            // A null color means that page's picker was never created. The store keeps its old
            // color, and that old color is still added to the recents.
            if (color != null) {
                colorStore.highlightColor = color;
            }
            addRecentColor(colorStore.highlightColor);
        }
        if (textFragment != null) {
            Integer color = textFragment.getPickedColor();
            if (color != null) {
                colorStore.textColor = color;
            }
            addRecentColor(colorStore.textColor);
        }
        // The host is notified only after both colors have been written into the store, so it sees
        // them together.
        colorHost.onColorChanged(colorStore);
        // The file write runs on its own thread so that saving stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ColorPickerDialogFragment.persistRecentColorsNow(activity);
            }
        }).start();
    }

    public static void persistRecentColorsNow(Context activity) {
        PaletteStore.savePalette(activity, "recentColorsText.data", recentColors);
    }

    private void bindButtons(View root) {
        LinearLayout okButton = (LinearLayout) root.findViewById(ViewIds.button_apply);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying comes before dismissing, so the store and the host are updated while
                // the fragment is still attached.
                applyColors();
                dialog.dismiss();
            }
        });
        LinearLayout closeButton = (LinearLayout) root.findViewById(ViewIds.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setupPager(View root) {
        pager = (NonSwipeableViewPager) root.findViewById(ViewIds.pager_colors);
        tabLayout = (TabLayout) root.findViewById(ViewIds.tabs_colors);
        // The pager gets its adapter before the tabs are linked, so the tab layout is built from
        // the two page titles.
        createPages();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        tabLayout.setupWithViewPager(pager);
    }

    private void createPages() {
        // A page that finishes a pick on its own triggers the same apply-and-dismiss as the OK
        // button.
        colorListener = new ApplyListener() {
            @Override
            public void onApply() {
                applyColors();
                dialog.dismiss();
            }
        };
        pagerAdapter = new ColorPagerAdapter(getChildFragmentManager());
        // Each page receives its own copy of the recent colors and the same store, so both pages
        // edit one OverlayElement.
        TextColorFragment highlightFragment = TextColorFragment.newInstance(0, colorStore, getRecentColors(), applyListener, colorListener);
        pagerAdapter.addPage(highlightFragment, activity.getString(StringIds.tab_highlight_color));
        TextColorFragment textFragment = TextColorFragment.newInstance(1, colorStore, getRecentColors(), applyListener, colorListener);
        pagerAdapter.addPage(textFragment, activity.getString(StringIds.tab_text_color));
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_text_color, container);
        activity = getActivity();
        dialog = getDialog();
        if (colorStore != null) {
            bindButtons(view);
            setupPager(view);
        } else {
            // nothing to edit (e.g. after a restore), close shortly after showing
            dismissDelayed(view);
        }
        try {
            // Any exception from this call is logged and ignored, so the view is still returned.
            getDialog().getWindow().requestFeature(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The width follows the activity's current decor width minus a 20 dp margin, and the
        // height is a fixed 580 dp. For example, a 1080 px decor with a 60 px margin gives a width
        // of 1020 px. Running this in onResume reapplies the size on every resume.
        int side_margin = DisplayUtils.dpToPx(activity, 20);
        int SIZE_HEIGHT = DisplayUtils.dpToPx(activity, 580);
        int SIZE_WIDTH = activity.getWindow().getDecorView().getWidth() - side_margin;
        Window window = getDialog().getWindow();
        window.setLayout(SIZE_WIDTH, SIZE_HEIGHT);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Holds the pages and their tab titles in two parallel lists kept in insertion order; addPage
     * must be called before the adapter is set on the pager.
     */
    private class ColorPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List fragments = new ArrayList();
        List titles = new ArrayList();

        public ColorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return (Fragment) fragments.get(i);
        }

        public void addPage(Fragment page, String title) {
            fragments.add(page);
            titles.add(title);
        }

        /**
         * An out-of-range index logs the exception and yields null, which applyColors treats as a
         * missing page.
         */
        public Fragment getFragmentAt(int index) {
            Fragment fragment;
            try {
                fragment = (Fragment) fragments.get(index);
            } catch (Exception e) {
                fragment = null;
                e.printStackTrace();
            }
            return fragment;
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
            // POSITION_NONE tells the pager to treat every page as gone on a data-set change, so
            // pages are rebuilt rather than kept.
            return POSITION_NONE;
        }
    }
}
