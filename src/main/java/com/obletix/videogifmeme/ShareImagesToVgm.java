/*
 * Takes images shared from another app and passes them on to the image setup screen. One second
 * after the screen starts, it reads the shared stream URIs from the launching intent into a static
 * list. It then opens ImagesSetupActivity as the root of a fresh task and finishes. The setup side
 * collects the list through takeSharedUris, which hands it over once. Any failure while reading
 * shows an error dialog whose button closes this screen.
 */
package com.obletix.videogifmeme;

import app.editor.ColorRes;
import app.editor.LayoutIds;
import app.editor.RemoteConfigInit;
import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.border.ui.DialogUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics2.AnalyticsHelper;
import app.util.FlagChecker;

import java.util.ArrayList;

public class ShareImagesToVgm extends AppCompatActivity {
    private FirebaseAnalytics analytics;
	private Activity activity;
	private boolean initialized = false;
	/**
	 * Static so another activity can pick the URIs up without passing them through an intent;
	 * readSharedImages fills it and takeSharedUris empties it.
	 */
	public static ArrayList sharedUris;


	/**
	 * Hands over the current list and resets the field to null, so a second call returns null
	 * until another share is read.
	 */
	public static ArrayList takeSharedUris() {
		ArrayList temp = sharedUris;
		sharedUris = null;
		return temp;
	}

	private void openImagesSetup() {
		Intent intent = new Intent(ShareImagesToVgm.this, ImagesSetupActivity.class);
		// NEW_TASK together with CLEAR_TASK starts the setup screen as the root of a cleared task,
		// so back navigation does not return to this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		finish();
	}


	private void readSharedImages() {
		// A new list replaces any earlier one, even if that one was never taken.
		sharedUris = new ArrayList();
		try {
			// A multi-item share carries a list of URIs; a null list leaves sharedUris empty, but
			// the setup screen still opens.
			if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
				ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
					for (int i = 0; i < imageUris.size(); i++) {
						Uri urii = imageUris.get(i);
						sharedUris.add(urii);
					}
				}
			} else {
				// Any other action is read as a single stream extra; if the intent has no extras
				// bundle, the exception lands in the catch and shows the error dialog.
				Uri uri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
				sharedUris.add(uri);
	    	}

			openImagesSetup();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorAndExit();
		}
	}

	private void showErrorAndExit() {
		// Uses the activity field, which onCreate sets before any delayed read can run.
		AlertDialog alertDialog = DialogUtils.createDialog(activity);
		alertDialog.setMessage(getString(StringIds.shareErrorMessage));
		alertDialog.setButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.finish();
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = AnalyticsHelper.getAnalytics(this);
		setContentView(LayoutIds.shareLayout);
		activity = this;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarColor)));
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FlagChecker.checkFlag(activity).booleanValue();
		initialized = false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		RemoteConfigInit.initRemoteConfig(activity);

		// onStart runs each time the screen becomes visible, so each start schedules a read after
		// 1000 ms; the isFinishing check stops a read once this screen is already closing.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					readSharedImages();
				}
			}
		}, 1000);
	}
}
