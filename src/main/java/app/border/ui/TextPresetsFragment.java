/*
 * Shows the saved text-style presets as a list and copies the style of a tapped row into the
 * element given to newInstance, which the surrounding dialog later reports as the chosen style.
 * onCreateView inflates the layout once and keeps it. onStart calls setupList, which loads
 * typefaces and presets and attaches the adapter on its first run, and only redraws after that.
 * The adapter reads presetItems, typefaces and selectedPosition straight from the fragment, so
 * each change to them is followed by notifyDataSetChanged. Rows that are not builtin offer delete,
 * behind a confirmation dialog, and edit, which opens another activity.
 */
package app.border.ui;

import app.color.store.OverlayElement;
import app.color.store.ObjectRegistry;
import app.dialog.PresetManager;
import app.editor.DrawableIds;
import app.editor.FontCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.caption.FontRegistry;
import app.preset.PresetEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.obletix.captionpresets.ui.CaptionPresetActivityV2;

import java.util.ArrayList;

public class TextPresetsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The element that applyPresetAt writes into; the caller keeps the same reference, so copied
     * styles reach it without any return value.
     */
    private OverlayElement preset;
    private Activity activity;
    private View rootView;
    private ListView listView;
    private PresetListAdapter adapter;
    /**
     * Public so the owning dialog can read whether it is checked; onItemClick enables it once a
     * row has been tapped.
     */
    public AppCompatCheckBox checkBox;
    /**
     * Indexed by each preset element's gravity field to pick the typeface used for that row's
     * name.
     */
    private Typeface[] typefaces;
    ArrayList presetItems = null;

    /**
     * Index of the highlighted row, or -1 for none; deletePresetAt keeps it in step with removals.
     */
    private int selectedPosition = -1;

    /**
     * Guards setupList's one-time loading, which covers the preset list and adapter as well as the
     * typefaces.
     */
    boolean fontsLoaded = false;
    /**
     * True before onCreateView runs and again after onDestroyView, so refreshList skips redrawing
     * while no view exists.
     */
    private boolean viewDestroyed = true;

    // ==============================================================
    //                      FACTORY
    // ==============================================================

    public static TextPresetsFragment newInstance(OverlayElement preset) {
        TextPresetsFragment fragment = new TextPresetsFragment();
        // The reference is kept as given, so later style copies land on the caller's own object.
        fragment.preset = preset;
        return fragment;
    }

    // ==============================================================
    //                      LIFECYCLE
    // ==============================================================

    @Override
    public void onStart() {
        super.onStart();
        Log.i("TextPresetsFragment", "onStart");
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TextPresetsFragment", "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TextPresetsFragment", "onCreateView");
        activity = getActivity();
        viewDestroyed = false;

        // The inflated layout is reused when the view is recreated, so the checkbox and list keep
        // their state and bindings.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.presetListLayout, container, false);
            checkBox = rootView.findViewById(IdResources.presetCheckBox);
            listView = (ListView) rootView.findViewById(android.R.id.list);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }

    // ==============================================================
    //                      LIST SETUP
    // ==============================================================

    private void setupList() {
        // The first run loads typefaces and presets and attaches the adapter and click listener;
        // later onStart calls only redraw, keeping the loaded list and the selection.
        if (!fontsLoaded) {
            fontsLoaded = true;
            typefaces = FontRegistry.getTypefaces(getContext());

            presetItems = PresetManager.getPresets(activity);
            adapter = new PresetListAdapter(activity, LayoutIds.simpleListItemLayout, presetItems);
            // The adapter is built on presetItems itself, so a removal from presetItems in
            // deletePresetAt changes the rows once the adapter is notified.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        Log.i("TextPresetsFragment", "refreshList isViewDestroyed: " + viewDestroyed);
        if (!viewDestroyed) {
            // Typefaces are reloaded only when FontCache reports loaded fonts, as after the font
            // editor was opened; otherwise rows redraw with the typefaces already held.
            if (FontCache.fontsLoaded) {
                typefaces = FontRegistry.getTypefaces(getContext());
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void enableCheckBox() {
        checkBox.setEnabled(true);
    }

    // ==============================================================
    //                      EVENT HANDLERS
    // ==============================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is stored and the list redrawn so the highlight moves, then the style is
        // copied into the shared element, then the checkbox is enabled.
        selectedPosition = position;
        adapter.notifyDataSetChanged();
        applyPresetAt(selectedPosition);
        enableCheckBox();
    }

    /** Loads the selected preset values into the editable preset object. */
    private void applyPresetAt(int position) {
        // A null entry or a missing element leaves the shared element untouched.
        PresetEntry item = (PresetEntry) presetItems.get(position);
        if (item != null && preset != null) {
            preset.copyStyleFrom(item.getElement());
        }
    }

    private void confirmDelete(final int position) {
        // Only the positive button deletes; the negative button has no listener and just closes
        // the dialog.
        AlertDialog.Builder dialogBuilder = DialogUtils.createDialogBuilder(activity);
        dialogBuilder.setMessage(getString(StringIds.deleteMessage));

        dialogBuilder.setPositiveButton(StringIds.positiveLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deletePresetAt(position);
            }
        });

        dialogBuilder.setNegativeButton(StringIds.negativeLabel, null);

        AlertDialog changeDialog = dialogBuilder.create();
        changeDialog.show();
    }

    private void deletePresetAt(int position) {
        PresetEntry item = (PresetEntry) presetItems.get(position);
        // The entry is fetched before removal so its file can still be deleted afterwards.
        presetItems.remove(position);
        PresetManager.deletePresetFile(activity, item);

        // Keeps the selection on the same entry: with row 3 selected, deleting row 1 moves it to
        // 2, deleting row 3 clears it to -1, and deleting row 5 leaves it at 3.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else if (selectedPosition > position) {
            selectedPosition--;
        }

        adapter.notifyDataSetChanged();
    }

    // ==============================================================
    //                      INNER CLASS: LIST ADAPTER
    // ==============================================================

    private class PresetListAdapter extends ArrayAdapter {

        public PresetListAdapter(Context context, int resource, ArrayList items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the fragment's presetItems by position rather than going through the adapter's
            // getItem.
            final PresetEntry presetEntry = (PresetEntry) presetItems.get(position);
            OverlayElement preset = presetEntry.getElement();
            // The element's gravity value is used as an index into typefaces, so it has to lie
            // within the array's range.
            Typeface selectedTypeface = typefaces[preset.gravity];

            // Rows are recycled, so every view below is set again on each call, including
            // listeners and background.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(LayoutIds.presetRowLayout, null);
            }

            RelativeLayout layout = convertView.findViewById(IdResources.presetRowContainer);

            TextView textName = convertView.findViewById(IdResources.presetNameText);
            ImageView buttonDelete = convertView.findViewById(IdResources.presetDeleteButton);
            ImageView buttonEdit = convertView.findViewById(IdResources.presetEditButton);

            TextView textFont = convertView.findViewById(IdResources.presetFontText);
            TextView textSize = convertView.findViewById(IdResources.presetSizeText);
            TextView textFg = convertView.findViewById(IdResources.presetFgText);
            TextView textBorder = convertView.findViewById(IdResources.presetBorderText);
            TextView textBorderSize = convertView.findViewById(IdResources.presetBorderSizeText);
            TextView textLines = convertView.findViewById(IdResources.presetLinesText);

            textFont.setText(presetEntry.getFontLabel(activity));
            textSize.setText(presetEntry.getSizeLabel(activity));
            textFg.setText(presetEntry.getColorLabel(activity));
            textBorder.setText(presetEntry.getStrokeLabel(activity));
            textBorderSize.setText(presetEntry.getShadowLabel(activity));
            textLines.setText(presetEntry.getSpacingLabel(activity));

            String displayName = presetEntry.name;
            // The element's visible flag shows the name in upper case, matching the case buttons
            // on the settings page.
            if (preset.visible) {
                displayName = displayName.toUpperCase();
            }
            textName.setText(displayName);
            textName.setTypeface(selectedTypeface);

            // Builtin presets offer neither edit nor delete; their listeners are cleared because a
            // recycled row may still hold ones bound for a user preset.
            if (presetEntry.builtin) {
                buttonDelete.setVisibility(View.INVISIBLE);
                buttonDelete.setOnClickListener(null);

                buttonEdit.setVisibility(View.INVISIBLE);
                buttonEdit.setOnClickListener(null);
            } else {
                buttonDelete.setVisibility(View.VISIBLE);
                buttonEdit.setVisibility(View.VISIBLE);

                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the position at bind time; the confirmation dialog deletes
                        // whatever sits at that index when it is confirmed.
                        confirmDelete(position);
                    }
                });

                buttonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The entry is placed in ObjectRegistry and only the returned id travels
                        // in the intent under "presetExchangeId", so the opened activity looks the
                        // entry up by that id.
                        long presetExchangeId = ObjectRegistry.putEntry(presetEntry);
                        Intent intent = new Intent(activity, CaptionPresetActivityV2.class);
                        intent.putExtra("presetExchangeId", presetExchangeId);
                        activity.startActivity(intent);
                    }
                });
            }

            // Both branches set the background because a recycled row may still carry the previous
            // row's highlight.
            if (position == selectedPosition) {
                layout.setBackgroundResource(DrawableIds.rowSelectedBackground);
            } else {
                layout.setBackgroundResource(DrawableIds.rowBackground);
            }

            return convertView;
        }
    }
}
