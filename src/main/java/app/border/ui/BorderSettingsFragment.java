/*
 * Shows four level spinners and three check boxes that mirror fields of a shared EditorConfig; the
 * hosting dialog reads them back through the public view fields. Each spinner has 31 entries, and
 * its selected position is stored directly as the level. The override and shadow boxes exclude
 * each other, and turning override on also disables the spinners. After each change,
 * updateBorderCheck enables the border box only when some other option is active and unchecks it
 * otherwise.
 */
package app.border.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.color.store.EditorConfig;
import app.editor.IdResources;
import app.editor.LayoutIds;

import java.util.ArrayList;

public class BorderSettingsFragment extends Fragment {
    private EditorConfig editorConfig;
    public Spinner topSpinner;
    public Spinner leftSpinner;
    public Spinner bottomSpinner;
    public Spinner rightSpinner;
    public AppCompatCheckBox overrideCheck;
    public AppCompatCheckBox borderCheck;
    public AppCompatCheckBox shadowCheck;

    // Border checkbox is only enabled when any border option is active
    private void updateBorderCheck() {
        // borderCheck is found last in onCreateView, so calls that arrive earlier do nothing until
        // the final explicit call.
        if (this.borderCheck == null) return;
        this.borderCheck.isEnabled();
        // For example, with override off, shadow off and all four spinners at position 0, the
        // border box is disabled and unchecked; moving any spinner to 1 enables it again without
        // checking it.
        boolean isChecked2 = this.overrideCheck.isChecked();
        if (this.topSpinner.getSelectedItemPosition() > 0) {
            isChecked2 = true;
        }
        if (this.bottomSpinner.getSelectedItemPosition() > 0) {
            isChecked2 = true;
        }
        if (this.rightSpinner.getSelectedItemPosition() > 0) {
            isChecked2 = true;
        }
        if (this.leftSpinner.getSelectedItemPosition() > 0) {
            isChecked2 = true;
        }
        if (this.shadowCheck.isChecked()) {
            isChecked2 = true;
        }
        this.borderCheck.setEnabled(isChecked2);
        if (!isChecked2) {
            this.borderCheck.setChecked(false);
        }
    }

    /**
     * The config is set directly, so only instances made here get their controls wired in
     * onCreateView.
     */
    public static BorderSettingsFragment newInstance(EditorConfig editorConfig) {
        BorderSettingsFragment settingsFragment2 = new BorderSettingsFragment();
        settingsFragment2.editorConfig = editorConfig;
        return settingsFragment2;
    }

    private String[] getSpinnerArray(Context context) {
        // Index i is labeled EditorConfig.formatLevel(i) plus " %", so positions 0 to 30 map
        // one-to-one onto stored levels.
        String[] strArr = new String[31];
        for (int i = 0; i < 31; i++) {
            strArr[i] = new StringBuilder(EditorConfig.formatLevel(i)).append(" %").toString();
        }
        return strArr;
    }

    public boolean isViewCreated() {
        // overrideCheck is assigned only when editorConfig was present, so it marks a fully built
        // view.
        return this.overrideCheck != null;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final FragmentActivity activity = getActivity();
        View inflate = layoutInflater.inflate(LayoutIds.borderSettingsFragment, viewGroup, false);
        if (this.editorConfig != null) {
            String[] spinnerArray = getSpinnerArray(activity);
            this.topSpinner = (Spinner) inflate.findViewById(IdResources.topSpinner);
            this.bottomSpinner = (Spinner) inflate.findViewById(IdResources.bottomSpinner);
            // Each spinner gets its own adapter over the same label array.
            ArrayAdapter arrayAdapter = new ArrayAdapter(activity, LayoutIds.spinnerItem, spinnerArray);
            arrayAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
            ArrayAdapter arrayAdapter2 = new ArrayAdapter(activity, LayoutIds.spinnerItem, spinnerArray);
            arrayAdapter2.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
            this.topSpinner.setAdapter(arrayAdapter);
            this.bottomSpinner.setAdapter(arrayAdapter2);
            this.leftSpinner = (Spinner) inflate.findViewById(IdResources.leftSpinner);
            this.rightSpinner = (Spinner) inflate.findViewById(IdResources.rightSpinner);
            ArrayAdapter arrayAdapter3 = new ArrayAdapter(activity, LayoutIds.spinnerItem, spinnerArray);
            arrayAdapter3.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
            ArrayAdapter arrayAdapter4 = new ArrayAdapter(activity, LayoutIds.spinnerItem, spinnerArray);
            arrayAdapter4.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
            this.leftSpinner.setAdapter(arrayAdapter3);
            this.rightSpinner.setAdapter(arrayAdapter4);
            this.overrideCheck = (AppCompatCheckBox) inflate.findViewById(IdResources.overrideCheckBox);
            this.overrideCheck.setChecked(this.editorConfig.flipHorizontal);
            this.shadowCheck = (AppCompatCheckBox) inflate.findViewById(IdResources.shadowCheckBox);
            this.shadowCheck.setChecked(this.editorConfig.inverted);
            ArrayList arrayList = new ArrayList();
            arrayList.add(this.topSpinner);
            arrayList.add(this.bottomSpinner);
            arrayList.add(this.leftSpinner);
            arrayList.add(this.rightSpinner);
            // Any spinner change rechecks the border rule.
            for (int i = 0; i < arrayList.size(); i++) {
                ((Spinner) arrayList.get(i)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                        updateBorderCheck();
                    }

                    @Override
                    public void onNothingSelected(AdapterView adapterView) {
                        updateBorderCheck();
                    }
                });
            }
            // With override on at open, the spinners are not set from the config and show their
            // first entry.
            if (this.overrideCheck.isChecked()) {
                this.topSpinner.setEnabled(false);
                this.bottomSpinner.setEnabled(false);
                this.leftSpinner.setEnabled(false);
                this.rightSpinner.setEnabled(false);
            } else {
                this.topSpinner.setEnabled(true);
                this.bottomSpinner.setEnabled(true);
                this.leftSpinner.setEnabled(true);
                this.rightSpinner.setEnabled(true);
                this.topSpinner.setSelection(this.editorConfig.zoomLevel);
                this.bottomSpinner.setSelection(this.editorConfig.brightnessLevel);
                this.leftSpinner.setSelection(this.editorConfig.contrastLevel);
                this.rightSpinner.setSelection(this.editorConfig.saturationLevel);
            }
            this.overrideCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    // Turning override on clears shadow; shadow's own listener then runs with
                    // false and rechecks the border rule.
                    if (z) {
                        topSpinner.setEnabled(false);
                        bottomSpinner.setEnabled(false);
                        leftSpinner.setEnabled(false);
                        rightSpinner.setEnabled(false);
                        shadowCheck.setChecked(false);
                    } else {
                        topSpinner.setEnabled(true);
                        bottomSpinner.setEnabled(true);
                        leftSpinner.setEnabled(true);
                        rightSpinner.setEnabled(true);
                    }
                    updateBorderCheck();
                }
            });
            this.shadowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                    // Clearing override here fires its listener, which enables the spinners again.
                    if (z) {
                        overrideCheck.setChecked(false);
                    }
                    updateBorderCheck();
                }
            });
            // Loaded last so updateBorderCheck can apply the rule to the saved state at once,
            // which may clear a saved mirrored value.
            this.borderCheck = (AppCompatCheckBox) inflate.findViewById(IdResources.borderCheckBox);
            this.borderCheck.setChecked(this.editorConfig.mirrored);
            updateBorderCheck();
        }
        return inflate;
    }
}
