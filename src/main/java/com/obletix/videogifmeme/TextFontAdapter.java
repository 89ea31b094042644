/*
 * ArrayAdapter over font names that draws each row in the typeface at the same position of the
 * array from FontRegistry. This applies to both the normal view and the drop-down view, so the
 * names list and that array must share their order.
 */
package com.obletix.videogifmeme;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.caption.FontRegistry;

import java.util.ArrayList;

public class TextFontAdapter extends ArrayAdapter {

    /**
     * Typefaces indexed by list position, filled once in the constructor.
     */
    Typeface[] fontsArray = null;


    public TextFontAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects) {
        super(context, resource, textViewResourceId, objects);

        setUpTyfaces(context);
    }


    private void setUpTyfaces(Context context) {
        fontsArray = FontRegistry.getTypefaces(getContext());

    }


    /**
     * The row layout must contain a TextView with id text. A missing view or a position past the
     * end of fontsArray throws; the exception is printed and the row keeps its default typeface.
     */
    public void changeFontForTextViews(View view, int position) {
        try {
            TextView tv = (TextView) view.findViewById(R.id.text);
            Typeface tf = fontsArray[position];
            tv.setTypeface(tf);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        changeFontForTextViews(view, position);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);

        changeFontForTextViews(view, position);

        return view;
    }


}
