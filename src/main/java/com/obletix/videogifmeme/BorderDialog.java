/*
 * Shows a two-tab dialog that edits the border settings of one MemeData object in place: one tab
 * holds the border sizes and options, and the other holds the border colour. Each tab's fragment
 * is built the first time it is shown, cached in fragmentMap, and swapped into a shared container.
 * Pressing OK copies values from whichever tabs were opened back into the meme data. It then
 * compares the result with a snapshot taken at creation, and only when something differs does it
 * notify the listener and save the recent colours. The recent colours live in a static four-entry
 * array that every instance shares, and they are loaded and saved through RecentColors under a
 * fixed file name.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.obletix.data.MemeData;
import com.obletix.data.RecentColors;

import java.util.HashMap;

public class BorderDialog extends DialogFragment {
	static final String LOG_TAG = "BorderDialog";
	public static final String recentColorsDataFile = "recentColorsBorder.data";
	/**
	 * Shared by every dialog instance and changed by addRecentColor; getRecentColors reads four
	 * entries from it, so it should keep at least four.
	 */
	public static int[] recentColors = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};

	private BorderChangeListener borderChangeListener;
	private MemeData memeData;
	/**
	 * Snapshot of the border fields taken in newInstance, used on OK to decide whether anything
	 * changed.
	 */
	private MemeData originalMemeData;

	private FragmentTabHost mTabHost;

	/**
	 * Keys are tab indexes, 0 for settings and 1 for colour; a missing key means that tab was
	 * never opened.
	 */
	HashMap<Integer, Fragment> fragmentMap = new HashMap<>();
	
	/**
	 * Use this factory instead of the constructor, because a dialog built any other way has null
	 * memeData and closes itself in onCreateView.
	 */
	public static BorderDialog newInstance(BorderChangeListener callback, MemeData memeData) {
		BorderDialog fragment = new BorderDialog();	
		fragment.memeData = memeData;
		fragment.originalMemeData = memeData.makeCopyBorderData();
		fragment.borderChangeListener = callback;
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_with_tabs_scrollable, container);
		final Activity activity = getActivity();
		// Recreated by the system (e.g. on rotation) it has no meme to edit, so it closes.
		if (memeData == null) {
			view.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			return view;
		}


		// Tab Host
		mTabHost = (FragmentTabHost) view.findViewById(R.id.tabs);

		String addBorder = activity.getString(R.string.addBorder);
		String borderColor = activity.getString(R.string.borderColor02);

		// Both tabs register the plain Fragment class only so the host has tab indicators; the
		// real content is placed by switchFragment into textSettingsContainer.
		mTabHost.setup(activity, getChildFragmentManager());
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator(addBorder), Fragment.class, null); 
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(borderColor), Fragment.class, null); 

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int pos = mTabHost.getCurrentTab();
				switchFragment(pos);
			}
		});

		// change text color
		int tabTextColor = activity.getResources().getColor(R.color.zomboGrey);
		TabWidget tabWidget = mTabHost.getTabWidget();

		// Recolours the title TextView inside each tab indicator, so every tab view must contain
		// android.R.id.title.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			View tabView = tabWidget.getChildAt(i);
			TextView tv = (TextView) tabView.findViewById(android.R.id.title); 
			tv.setTextColor(tabTextColor);      
		}


		// Captured once so the button handlers below can close this same dialog.
		final Dialog dialog = getDialog();
		Button button = (Button) view.findViewById(R.id.buttonOk);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				retrunChangedSettings();
				
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button) view.findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();			
			}
		});

		// The working colour starts from the saved colour before the first tab's fragment is
		// created.
		memeData.tempBorderColor = memeData.borderColor;
		switchFragment(0);

		// Asking for no title can throw once the window is already set up, so a failure is only
		// printed and the dialog still shows.
		try {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}



	/**
	 * A tab that was never opened stays null, and its fields in memeData keep their earlier
	 * values. For example, if only the colour tab was viewed, only borderColor is written and the
	 * recent colours are updated.
	 */
	private void retrunChangedSettings() {
		final Activity activity = getActivity();


		BorderSettingsFragment tab01 = (BorderSettingsFragment) fragmentMap.get(0);
		BorderColorFragment tab02 = (BorderColorFragment) fragmentMap.get(1);
		
		if (tab01 != null) {
			memeData.borderSquare = tab01.checkMakeSquare.isChecked();
			memeData.borderTop = tab01.spinnerTop.getSelectedItemPosition();
			memeData.borderBottom = tab01.spinnerBottom.getSelectedItemPosition();
			memeData.borderLeft = tab01.spinnerLeft.getSelectedItemPosition();
			memeData.borderRight = tab01.spinnerRight.getSelectedItemPosition();
			memeData.dontAdjustForBorder = tab01.checkDontAdjustCaption.isChecked();
			memeData.borderSquareWithOtherBorders = tab01.checkMakeSquareWithBorders.isChecked();
		}
		
		if (tab02 != null) {
			memeData.borderColor = tab02.getColor();
			addRecentColor(memeData.borderColor);
		}
		

		// The listener call and the save both run only when at least one border value differs from
		// the snapshot.
		boolean allValuesIdentical = memeData.areBorderValuesIndentical(originalMemeData);
		if (!allValuesIdentical) {
			borderChangeListener.onBorderChanged();

			// Writes the shared recent-colour array on a new thread, so the file write does not
			// block the OK click.
			new Thread(new Runnable() {
				public void run() {
					BorderDialog.saveRecentColors(activity);    	
				}}).start();

		}
	}

	/**
	 * Reuses a cached fragment when there is one, so edits made in a tab survive switching back
	 * and forth; each call still commits a replace of the container.
	 */
	private void switchFragment(int fragPos) {
		
		Fragment fragment = fragmentMap.get(fragPos);			
		if (fragment == null) {
			switch (fragPos) {
			case 0:
				fragment = BorderSettingsFragment.newInstance(memeData);
				break;
				
			// Any index other than 0 gets the colour fragment, which is given a copy of the recent
			// colours.
			default:
				fragment = BorderColorFragment.newInstance(memeData, getRecentColors());
				break;
			}
			
			fragmentMap.put(fragPos, fragment);
		}
		
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.textSettingsContainer, fragment);
        fragmentTransaction.commit();
	}

	@Override
	public void onResume() {		
		super.onResume();
		Log.i(LOG_TAG, "onResume");
		fixHeight();			
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged");
		fixHeight();
	}
	
	

	/**
	 * Posting the change to the container makes it run on a later pass of the UI thread. In
	 * portrait the container gets a minimum height of 340dp, which is 680 pixels at a display
	 * density of 2.0, and in landscape the minimum is reset to 0.
	 */
	private void fixHeight() {
		
		final FrameLayout textSettingsContainer = (FrameLayout) getView().findViewById(R.id.textSettingsContainer);
		textSettingsContainer.post(new Runnable() {
			@Override
			public void run() {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					int heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
							340.0f, getResources().getDisplayMetrics());
					textSettingsContainer.setMinimumHeight(heightPixels);		

					Log.i(LOG_TAG, "textSettingsContainer.setMinimumHeight: " + heightPixels);
				} else {
					textSettingsContainer.setMinimumHeight(0);	
					Log.i(LOG_TAG, "textSettingsContainer.setMinimumHeight: 0");
				}
			}
		});

	}


	public interface BorderChangeListener {
		public void onBorderChanged();
	}




	//////////////////////////////////////////////////
	// RECENT COLORS
	//////////////////////////////////////////////////

	public final static void addRecentColor(int color) {
		RecentColors.addRecentColor(recentColors, color);
	}

	public static void saveRecentColors(Context context) {
		RecentColors.saveRecentColors(context, recentColorsDataFile, recentColors);		
	}

	public static void loadRecentColors(Context context) {
		RecentColors.loadRecentColors(context, recentColorsDataFile, recentColors);
	}

	/**
	 * Returns a new array holding the first four shared entries, so callers can change it without
	 * touching the static array.
	 */
	public static int[] getRecentColors() {
		int[] rc = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};
		for (int i = 0; i < 4; i++) rc[i] = recentColors[i];		
		return rc;
	}




}
