/*
 * Loads a typeface for each given font name and shows them in a grid, one row per font, with each
 * row's text drawn in its own typeface. The constructor builds the typefaces list once, and
 * getCount and getView read only that list, never the base ArrayAdapter's items.
 */
package com.norsato.android.canvas;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import beauty.plus.garden.photo.frame.R;

import java.util.ArrayList;

public class TextFontAdapter extends ArrayAdapter<ClipData.Item> {

    ArrayList<Typeface> typefaces = new ArrayList<>();
    int resourceId;
    Context context;


    public TextFontAdapter(Context context, int textViewResourceId, String[] fontNames) {
        super(context, textViewResourceId);
        resourceId = textViewResourceId;
        this.context = context;
        // Create arraylist of typefaces
        for (String fontName : fontNames) {
            Typeface typeface = TypefaceLoader.getTypeface(context, fontName);
            // Names that load to null are dropped, so the list can be shorter than fontNames and
            // the row at position 3 may show the fourth name's font or a later one.
            if (typeface != null) {
                typefaces.add(typeface);
            }
        }
    }

    @Override
    public int getCount() {
        return typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater;
            layoutInflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater
                    .inflate(R.layout.item_row_gridview, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.item_text);
        // Set a font from the typeface arraylist
        Typeface typeface = typefaces.get(position);
        textView.setTypeface(typeface);

        return convertView;
    }
}
