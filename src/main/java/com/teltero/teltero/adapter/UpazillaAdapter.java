/*
 * Supplies spinner rows for Upazilla items, each labelled with getBn_name(). getView and
 * getDropDownView both call getCustomView, so the closed spinner and its drop-down list share the
 * same layout and first-row colouring.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Upazilla;

import java.util.ArrayList;
import java.util.List;

public class UpazillaAdapter extends ArrayAdapter<Upazilla> {
    private final Context context;
    private List<Upazilla> upazillaList = new ArrayList<>();
    private Typeface nirMalaRegular;

    public UpazillaAdapter(Context context, int textViewResourceId, List<Upazilla> upazillaList) {
        super(context, textViewResourceId, upazillaList);
        // Stores the caller's list itself, not a copy; getCustomView indexes into it directly.
        this.upazillaList = upazillaList;
        this.context = context;
        // The Nirmala typeface is loaded from the app's assets once per adapter instance.
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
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
     * Inflates a new spinner_item view on each call and sets getBn_name() as the label
     * unconditionally, so pos must be within upazillaList's bounds. Only position 0 gets
     * colorPrimary text.
     */
    private View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = mInflater.inflate(R.layout.spinner_item, prnt, false);

        TextView main_text = mySpinner.findViewById(R.id.text1);
        main_text.setText(upazillaList.get(pos).getBn_name());

        if (pos == 0) {
            main_text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        return mySpinner;
    }
}
