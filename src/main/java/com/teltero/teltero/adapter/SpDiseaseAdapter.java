/*
 * Supplies the views for a spinner of Tiny items, each labelled with getDisease_name(). getView
 * and getDropDownView both delegate to getCustomView, so the closed spinner and its drop-down list
 * render the same way.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Tiny;

import java.util.List;

public class SpDiseaseAdapter extends ArrayAdapter<Tiny> {
    private Context context;
    private List<Tiny> list;

    public SpDiseaseAdapter(Context context, int textViewResourceId, List<Tiny> list) {
        super(context, textViewResourceId, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    /**
     * Inflates a new spinner_item row on every call and reads list at pos, so pos must lie within
     * the list's bounds. Only position 0 is tinted colorPrimary; the other rows keep the layout's
     * text colour.
     */
    public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = mInflater.inflate(R.layout.spinner_item, prnt, false);

        TextView main_text = mySpinner.findViewById(R.id.text1);
        main_text.setText(list.get(pos).getDisease_name());

        if (pos == 0) {
            main_text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        return mySpinner;
    }
}
