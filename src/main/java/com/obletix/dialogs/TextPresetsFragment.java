/*
 * Lists the saved caption presets and lets the user pick one, edit one in CaptionPresetActivity,
 * or delete a non-default one. Picking a preset copies its styling into the CaptionData passed to
 * newInstance. The view is inflated once in onCreateView and kept. onStart then loads the fonts
 * and presets and binds the adapter a single time, guarded by viewInitialized. The fragment and
 * the adapter share the loadedPresets list, so removing an item from it and notifying the adapter
 * is enough to drop a row. positionSelected marks the highlighted row across redraws.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obletix.data.CaptionData;
import com.obletix.data.CaptionPreset;
import com.obletix.data.DataTransferHelper;
import com.obletix.fonts.storage.FontHelper;
import com.obletix.help.AnalitycsHelper;
import com.obletix.storage.CaptionPresetStorage;
import com.obletix.videogifmeme.CaptionPresetActivity;
import com.obletix.videogifmeme.R;

import java.util.ArrayList;

public class TextPresetsFragment extends Fragment  implements AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "TextPresetsFragment";

    private Activity activity;
    private CaptionPresetAdapter captionPresetAdapter;
    private View dialogView;
    private ListView mListView;
    public CheckBox chkApplyToAll;

    private CaptionData captionData;
    /**
     * This is the same list object the adapter was built on, and getView and deletePreset index
     * into it directly.
     */
    ArrayList<CaptionPreset> loadedPresets = null;
    private Typeface[] fontsArray;
    /**
     * A value of -1 means no row is highlighted.
     */
    private int positionSelected = -1;


   /**
    * captionData is held only in a field, not in fragment arguments. copyCaptionValuesFromPreset
    * skips the copy when it is null.
    */
   public static TextPresetsFragment newInstance(CaptionData captionData) {
       TextPresetsFragment f = new TextPresetsFragment();
        f.captionData = captionData;
        return f;
    }

    boolean viewInitialized = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreateView");

        activity = getActivity();

        // Reusing the inflated view keeps the checkbox and the list, with its adapter, across
        // repeated onCreateView calls.
        if(dialogView == null) {
            dialogView = inflater.inflate(R.layout.fragment_text_presets_02, container, false);
            chkApplyToAll = (CheckBox) dialogView.findViewById(R.id.chkApplyToAll);
            mListView = (ListView) dialogView.findViewById(android.R.id.list);
        }
        return dialogView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(LOG_TAG, "onStart");
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists here because onStart runs before onResume. The refresh redraws the
        // rows on return, for example from the edit screen.
        captionPresetAdapter.notifyDataSetChanged();
    }

    private void initView() {
        if (!viewInitialized) {
            viewInitialized = true;
            // fontsArray must cover every fontType stored in a preset, because getView indexes it
            // without a range check.
            fontsArray = FontHelper.getFontsArray(getContext());
            loadedPresets = CaptionPresetStorage.getLoadedPresets(activity);
            captionPresetAdapter = new CaptionPresetAdapter(activity, R.layout.item_caption_preset, loadedPresets);
            mListView.setAdapter(captionPresetAdapter);
            mListView.setOnItemClickListener(this);
        }
        captionPresetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The selection is stored before notifying, so the redraw moves the border to the tapped
        // row.
        positionSelected = position;
        captionPresetAdapter.notifyDataSetChanged();

        // Copy preset data to caption data
        copyCaptionValuesFromPreset(position);

        AnalitycsHelper.trackEvent(activity, "CaptionData", "preset selected", null);

    }

    private void copyCaptionValuesFromPreset(int position) {
        CaptionPreset captionPreset = loadedPresets.get(position);
        if(captionPreset != null && captionData != null) {
            captionData.copyPresetDataFrom(captionPreset.getCaptionData());
        }
    }

    private class CaptionPresetAdapter extends ArrayAdapter<CaptionPreset> {
        public CaptionPresetAdapter(Context context, int resourceId, ArrayList<CaptionPreset> imageNameArray) {
            super(context, resourceId, imageNameArray);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;

            final CaptionPreset captionPreset = loadedPresets.get(position);
            CaptionData captionData1 = captionPreset.getCaptionData();
            Typeface typeface = fontsArray[captionData1.fontType];

            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) TextPresetsFragment.this.activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(R.layout.item_caption_preset, null);
            }

            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.linearItemCaption);

            TextView textPresetName = (TextView) view.findViewById(R.id.textPresetName);
            TextView textPresetDesc = (TextView) view.findViewById(R.id.textPresetDesc);
            ImageView buttonDeletePreset = (ImageView) view.findViewById(R.id.buttonDeletePreset);
            ImageView buttonEditPreset = (ImageView) view.findViewById(R.id.buttonEditPreset);

            String nameUsed = captionPreset.name;
            // The name is upper-cased for display only when the preset's own caption data has
            // userUperCase set. The stored name is unchanged.
            textPresetName.setText(captionPreset.getCaptionData().userUperCase? nameUsed.toUpperCase() : nameUsed);
            textPresetName.setTypeface(typeface);
            textPresetDesc.setText(captionPreset.getDescription(activity));

            if(captionPreset.isDefault) {
                // Default presets can't be deleted
                buttonDeletePreset.setVisibility(View.INVISIBLE);
                // The listener must be cleared because convertView may be a recycled row that
                // still holds a delete listener from a non-default preset.
                buttonDeletePreset.setOnClickListener(null);
            } else {
                buttonDeletePreset.setVisibility(View.VISIBLE);
                buttonDeletePreset.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v56) {
                        // position is captured when the row is bound. The notify in deletePreset
                        // rebinds the visible rows, so their listeners take the shifted positions.
                        deletePreset(position);
                    }
                });
            }

            buttonEditPreset.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v56) {
                    // The preset goes to the edit screen as an id from DataTransferHelper rather
                    // than as Intent data.
                    long presetExchangeId = DataTransferHelper.putCaptionPreset(captionPreset);
                    Intent intent = new Intent(TextPresetsFragment.this.activity, CaptionPresetActivity.class);
                    intent.putExtra("presetExchangeId", presetExchangeId);
                    TextPresetsFragment.this.activity.startActivity(intent);
                }
            });

            // The border is set on every bind, because a recycled view may still carry the border
            // of another row.
            if (position == positionSelected) {
                itemLayout.setBackgroundResource(R.drawable.view_border_color);
            } else {
                itemLayout.setBackgroundResource(R.drawable.view_border_transparent);
            }

            return view;
        }
    }

    /**
     * The preset is removed from the list first and then from storage. Example with row 3
     * highlighted: deleting row 1 moves the highlight to 2, deleting row 3 clears it to -1, and
     * deleting row 5 leaves it at 3.
     */
    private void deletePreset(int position) {
        // Delete preset from list and file
        CaptionPreset captionPresetDelete = loadedPresets.get(position);
        loadedPresets.remove(position);
        CaptionPresetStorage.deletePreset(activity, captionPresetDelete);

        if(positionSelected == position) {
            positionSelected = -1;
        } else if(positionSelected > position) {
            positionSelected--;
        }

        captionPresetAdapter.notifyDataSetChanged();
    }

}
