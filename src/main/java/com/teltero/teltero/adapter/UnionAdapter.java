/*
 * Supplies spinner rows for Tiny items, each labelled with getBn_name(). getView and
 * getDropDownView both delegate to getCustomView, so the selected value and the drop-down list
 * share one row layout and colouring rule.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Tiny;

import java.util.ArrayList;
import java.util.List;

public class UnionAdapter extends ArrayAdapter<Tiny> {
    private final Context context;
    private List<Tiny> unionList = new ArrayList<>();
    private Typeface nirMalaRegular;

    public UnionAdapter(Context context, int textViewResourceId, List<Tiny> unionList) {
        super(context, textViewResourceId, unionList);
        // Keeps a reference to the caller's list, and getCustomView reads the rows from it by
        // position.
        this.unionList = unionList;
        this.context = context;
        // The Nirmala typeface is loaded from assets each time an adapter is created.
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
     * Inflates a new spinner_item view on each call, and pos must be a valid index into unionList.
     * The label is set only when getBn_name() is non-empty; otherwise the row shows the layout's
     * default text. Only position 0 is tinted colorPrimary.
     */
    private View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = mInflater.inflate(R.layout.spinner_item, prnt, false);

        TextView main_text = mySpinner.findViewById(R.id.text1);
        if (!TextUtils.isEmpty(unionList.get(pos).getBn_name())) {
            main_text.setText(unionList.get(pos).getBn_name());
        }

        if (pos == 0) {
            main_text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        return mySpinner;
    }
}
