/*
 * Shows a two-tab dialog, with text settings in one tab and presets in the other, for editing one
 * CaptionData and reporting the result to a listener. The tab host only draws the tab indicators.
 * switchFragment places each tab's content into textSettingsContainer, creating one child fragment
 * per tab index on first use and caching it in fragmentMap. Both child fragments are built from
 * the same captionData object. Switching to presets, or pressing OK while settings is showing,
 * copies the settings tab's values into that object before the listener receives it with the
 * apply-to-all flag.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.obletix.data.CaptionData;
import com.obletix.videogifmeme.R;

public class TextSettingsDialogV2 extends DialogFragment{

	private TextSettingsListenerV2 textSettingsListener;
	private FragmentTabHost mTabHost;
	private CaptionData captionData;
	private static int currentapiVersion = Build.VERSION.SDK_INT;
	/**
	 * Caches child fragments by tab index, 0 for settings and 1 for presets, so each is created
	 * once and is reused when its tab is shown again.
	 */
	SparseArray<Fragment> fragmentMap = new SparseArray<Fragment>();
	/**
	 * OK checks this to tell whether the settings tab may hold values not yet copied into
	 * captionData.
	 */
	private int lastFragmentIndex = 0;

	
    /**
     * The fields are set directly, so an instance recreated by the system has them null, which
     * onCreateView checks.
     */
    public static TextSettingsDialogV2 newInstance(TextSettingsListenerV2 textSettingsListener, CaptionData captionData) {
        TextSettingsDialogV2 frag = new TextSettingsDialogV2();
        frag.captionData = captionData;
        frag.textSettingsListener = textSettingsListener;
        return frag;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View dialog = inflater.inflate(R.layout.dialog_with_tabs_scrollable, container);
		
		final Activity activity = getActivity();
		// Recreated by the system (e.g. on rotation) it has no caption to edit, so it closes.
		if (captionData == null) {
			// Dismissal is posted, so it runs later on the UI thread, after this method has
			// returned the view.
			dialog.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return dialog;
		}
	
        mTabHost = (FragmentTabHost) dialog.findViewById(R.id.tabs);
	
       
		String stringSettings = activity.getString(R.string.textSettings);
		String stringPresets = activity.getString(R.string.presets);
		
        mTabHost.setup(activity, getChildFragmentManager());
        // Both tabs register the plain Fragment class only to get indicators, and switchFragment
        // puts the shown content into textSettingsContainer.
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(stringSettings), Fragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(stringPresets), Fragment.class, null);
		
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	// The tab id is ignored, and the tab position 0 or 1 is used as the key into
            	// fragmentMap.
            	int i = mTabHost.getCurrentTab();
            	switchFragment(i);
            }
        });
       
        
        int colorGrey = activity.getResources().getColor(R.color.zomboGrey);
        
        TabWidget tabWidget = mTabHost.getTabWidget();

        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(colorGrey);
        }
		
        final Dialog dialog2 = getDialog();

		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retrunChangedSettings();
				dialog2.dismiss();
			}
		});
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		
		// Shows the settings tab at start, which also sets lastFragmentIndex to 0.
		switchFragment(0);
		
		try {
			// Any exception here, such as from requesting a window feature after content is set,
			// is printed so the view is still returned.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return dialog;
    }
	
    
    private void retrunChangedSettings() {
    	// When presets is current, its values were already copied by the switch to that tab.
    	if (lastFragmentIndex == 0) {
    		copyDataFromSettingsTab();
    	}

    	// The presets fragment exists only if that tab was opened, so otherwise applyToAll stays
    	// false.
    	TextPresetsFragment fragment = (TextPresetsFragment) fragmentMap.get(1);
   	
    	boolean applyToAll = false;
    	if (fragment != null) {
    		applyToAll = fragment.chkApplyToAll.isChecked();
    	}

		textSettingsListener.onTextSettingsChangedV2(captionData, applyToAll);
	}

	/**
	 * Copies only these style fields from the CaptionData the settings fragment builds into the
	 * shared captionData. Other fields are left unchanged, and nothing happens if that tab was
	 * never opened.
	 */
	private void copyDataFromSettingsTab() {
		TextSettingsFragment fragment = (TextSettingsFragment) fragmentMap.get(0);
		if (fragment != null) {
			CaptionData captionDataFromSettigsView = fragment.getSetValues();
			captionData.fontSize = captionDataFromSettigsView.fontSize;
			captionData.outlineSize = captionDataFromSettigsView.outlineSize;
			captionData.fontType = captionDataFromSettigsView.fontType;
			captionData.alignment = captionDataFromSettigsView.alignment;
			captionData.width = captionDataFromSettigsView.width;
			captionData.maxLines = captionDataFromSettigsView.maxLines;
			captionData.colorIn = captionDataFromSettigsView.colorIn;
			captionData.colorOut = captionDataFromSettigsView.colorOut;
			captionData.userUperCase = captionDataFromSettigsView.userUperCase;
		}
	}

	public interface TextSettingsListenerV2 {
        void onTextSettingsChangedV2(CaptionData captionData, boolean applyToAll);
    }
    
    private void switchFragment(int index)
    {
    	lastFragmentIndex = index;
    	
    	Fragment fragment = fragmentMap.get(index);
    	if (fragment == null) {
    		if (index == 0) {
    			fragment = TextSettingsFragment.newInstance(captionData);
    			fragmentMap.put(index, fragment);
    		} else {
    			fragment = TextPresetsFragment.newInstance(captionData);
    			fragmentMap.put(index, fragment);
    		}
    	}
    	
    	// Before presets is shown, the settings edits are written into the shared caption.
    	if (index == 1) {
    		copyDataFromSettingsTab();
    	}
    	
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // Replace removes whichever tab fragment is in the container, while the instance stays
        // cached in fragmentMap.
        fragmentTransaction.replace(R.id.textSettingsContainer, fragment);
        fragmentTransaction.commit();
    }
	
}
