/*
 * Supplies a spinner with one plain TextView per Tiny item, showing its name in black with the
 * regular Nirmala font. getView and getDropDownView build the same view, so the closed spinner and
 * its drop-down look alike.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.teltero.teltero.model.Tiny;

import java.util.ArrayList;
import java.util.List;

public class AnimalAdapter extends BaseAdapter implements SpinnerAdapter {

    private final Context context;
    private List<Tiny> animalList = new ArrayList<>();
    private Typeface nirMalaRegular;

    public AnimalAdapter(Context context, List<Tiny> animalList) {
        this.animalList = animalList;
        this.context = context;
        // The font is read from assets once and shared by every view this adapter makes.
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
    }

    public int getCount() {
        return animalList.size();
    }

    public Object getItem(int i) {
        return animalList.get(i);
    }

    public long getItemId(int i) {
        // The id is just the position, so an item's id changes if the list order changes.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call, and convertView is never reused.
        TextView text = new TextView(context);
        // These padding values are in pixels, while setTextSize(18) is in scaled pixels.
        text.setPadding(30, 10, 10, 10);
        text.setTextSize(18);
        text.setGravity(Gravity.LEFT);
        text.setText(animalList.get(position).getName());
        text.setTextColor(Color.parseColor("#000000"));
        text.setTypeface(nirMalaRegular);

        return text;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.LEFT);
        text.setPadding(30, 10, 10, 10);
        text.setTextSize(18);
        text.setText(animalList.get(i).getName());
        text.setTextColor(Color.parseColor("#000000"));
        text.setTypeface(nirMalaRegular);
        return text;
    }
}
