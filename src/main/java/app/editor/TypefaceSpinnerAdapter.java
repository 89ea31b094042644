/*
 * ArrayAdapter that draws each spinner row, closed or dropped down, in the FontRegistry typeface
 * at that row's position.
 */
package app.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import app.caption.FontRegistry;

public class TypefaceSpinnerAdapter extends ArrayAdapter {
    Typeface[] typefaces = null;

    public TypefaceSpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList values) {
        super(context, resource, textViewResourceId, values);
        loadTypefaces(context);
    }

    /**
     * The position indexes typefaces directly, so the value list must follow FontRegistry's order.
     * Any failure, such as a missing view or an index past the array, is printed and leaves the
     * default typeface.
     */
    public void applyTypeface(View view, int position) {
        try {
            TextView tv = (TextView) view.findViewById(IdResources.spinnerText);
            tv.setTypeface(typefaces[position]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the adapter's own context, the one given to the constructor, not from the
     * parameter.
     */
    public void loadTypefaces(Context ct) {
        typefaces = FontRegistry.getTypefaces(getContext());
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        View v = super.getDropDownView(position, cnvtView, prnt);
        applyTypeface(v, position);
        return v;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        View v = super.getView(pos, cnvtView, prnt);
        applyTypeface(v, pos);
        return v;
    }
}
