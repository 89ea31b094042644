/*
 * Shows the ImageData taken from DataExchange in a ZoomPanel, and gives the panel a copy of that
 * image's zoom data plus a cut ratio read from the host activity's intent extras. Snap-to-width
 * and snap-to-height checkboxes drive the panel, and their states are kept in static fields so
 * later instances start the same way. The rotate button rotates the image, resets its zoom,
 * reloads the panel and tells the host ZoomBorderActivity. When the view is destroyed, the panel's
 * cut bitmap is kept so getBitmapPreview can still return a preview.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.obletix.data.ImageData;

public class ZoomFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "ZoomFragment";
	
	private View mainView;
	private Button buttonRotate;
	
	private CheckBox checkSnapWidth;
	private CheckBox checkSnapHeight;
	
	private ZoomPanel zoomPanel;
	private ImageData imageDataToZoom;
	
	private ZoomData zoomDataTemp;
	/**
	 * Static, so each new fragment starts with the last snap choice; both default to checked.
	 */
	private static boolean lastSnapWidthState = true;
	private static boolean lastSnapHeightState = true;
	private float cutRatio;
	private Activity activity;
	
	/**
	 * Set from the panel in onDestroyView; getBitmapPreview falls back to it when the panel has no
	 * cut bitmap.
	 */
	public Bitmap lastCutBitmap;
	
	public static ZoomFragment newIstance() {
		ZoomFragment fragment = new ZoomFragment();
		fragment.zoomDataTemp = null;	
		fragment.mainView = null;
		
		return fragment;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		activity = getActivity();
		
		Bundle extras = activity.getIntent().getExtras();
		// Read on every call, but it reaches the panel only when the view is first built below.
		cutRatio = extras.getFloat("EXTRA_RATIO");
		
		// The inflated view is cached and returned as-is when the view is recreated, so initView
		// runs once per instance.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.fragment_zoom, container, false);
			initView();
		}	
		
		return mainView;
	}	

	
	private void initView() {
		
		zoomPanel = (ZoomPanel) mainView.findViewById(R.id.zoomPanel);
		
		imageDataToZoom = DataExchange.getImageDataToZoom();
		Bitmap bitmap = imageDataToZoom.getBitmap(activity);
				
		if (bitmap != null) {			
			// The panel edits this copy, not the image's stored zoom data; a later initView keeps
			// an existing copy.
			if (zoomDataTemp == null) {
				zoomDataTemp = imageDataToZoom.getZoomData().makeCopy();
			}
			
			zoomPanel.setBitmapAndData(bitmap, imageDataToZoom, zoomDataTemp);			
			zoomPanel.setCutRatio(cutRatio);					
		}
		
		
		checkSnapWidth = (CheckBox) mainView.findViewById(R.id.checkSnapWidth);
		checkSnapHeight = (CheckBox) mainView.findViewById(R.id.checkSnapHeight);
		// Set before the listeners are attached so these calls don't fire onCheckedChanged; the
		// panel is set directly next.
		checkSnapWidth.setChecked(lastSnapWidthState);
		checkSnapHeight.setChecked(lastSnapHeightState);
		
		zoomPanel.snapToWidth(lastSnapWidthState);
		zoomPanel.snapToHeight(lastSnapHeightState);
		
		checkSnapWidth.setOnCheckedChangeListener(this);
		checkSnapHeight.setOnCheckedChangeListener(this);
		
		
		buttonRotate = (Button) mainView.findViewById(R.id.buttonRotate);
		buttonRotate.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rotateImage();					
			}
		});
		
		zoomPanel.invalidate();
	}
	
	private void rotateImage() {

		// Rotate and reset first, so the bitmap and the fresh zoom copy below both reflect the
		// rotated image.
		imageDataToZoom.rotateImageRight(activity);
		imageDataToZoom.resetZoomData();
		
		Bitmap bitmap = imageDataToZoom.getBitmap(activity);				
		if (bitmap != null) {			
			zoomDataTemp = imageDataToZoom.getZoomData().makeCopy();
			// Releases the panel's old bitmap before handing it the rotated one.
			zoomPanel.recycleBitmap();
			
			zoomPanel.setBitmapAndData(bitmap, imageDataToZoom, zoomDataTemp);								
			zoomPanel.invalidate();			
		}
		((ZoomBorderActivity) activity).ratioChanged();
		
	}
	
	
	public ZoomPanel getZoomPanel() {
		return zoomPanel;
	}
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only these two checkboxes are handled; any other button is ignored.
		if (buttonView.equals(checkSnapHeight)) {			
			zoomPanel.snapToHeight(isChecked);
			lastSnapHeightState = isChecked;
		}
		else if (buttonView.equals(checkSnapWidth)) {					
			zoomPanel.snapToWidth(isChecked);
			lastSnapWidthState = isChecked;
		}
	}	
	
	
	public void reDrawImage() {
		zoomPanel.invalidate();		
	}
	
	public Bitmap getBitmapPreview() {
		Bitmap result = zoomPanel.getCutBitmap();
		if (result == null) {
			result = lastCutBitmap;
		}
		
		return result;
	}	
		
	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach()");
		super.onDetach();		
	}	

	
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView()");		
			
		Bitmap oldCutBitmap = lastCutBitmap;
		// Keeps the newest cut bitmap and recycles the one saved before, so one saved bitmap is
		// held at a time.
		lastCutBitmap = zoomPanel.getCutBitmap();
		
		if (oldCutBitmap != null) {
			oldCutBitmap.recycle();
		}
		
		super.onDestroyView();
	}
	

	

}
