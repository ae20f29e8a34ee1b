/*
 * Spinner adapter that shows each District by its bn_name, with getView and getDropDownView
 * sharing one builder so the closed spinner and its list look the same. The list given to the
 * constructor also backs ArrayAdapter's count, so both read the same items.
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
import com.teltero.teltero.model.District;

import java.util.ArrayList;
import java.util.List;

public class DistrictAdapter extends ArrayAdapter<District> {

    private final Context context;
    private List<District> distList = new ArrayList<>();
    private Typeface nirMalaRegular;

    public DistrictAdapter(Context context, int textResourceId, List<District> distList) {
        super(context, textResourceId, distList);
        this.distList = distList;
        this.context = context;
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return getCustomView(pos, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, and convertView is never reused.
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        TextView label = row.findViewById(R.id.text1);

        label.setText(distList.get(position).getBn_name());

        // Only the first entry gets colorPrimary; the other rows keep the text color from
        // spinner_item.
        if (position == 0) {
            label.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }
        return row;
    }
}
