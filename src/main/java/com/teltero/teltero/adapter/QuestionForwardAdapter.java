/*
 * Shows Superior entries as a single-choice list, each row with a name, a location and a radio
 * button. lastSelectedPosition is the one shared selection. A row click stores the row's position
 * there and then reports it to the listener. Each bind checks the radio button only on the row
 * whose position matches that value.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Superior;

import java.util.ArrayList;

public class QuestionForwardAdapter extends RecyclerView.Adapter<QuestionForwardAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<Superior> mData = new ArrayList<Superior>();
    /**
     * -1 means nothing is selected, so no radio button is checked before the first click.
     */
    private int lastSelectedPosition = -1;
    private MyAdapterListener listener;
    private Context context;

    public QuestionForwardAdapter(Context context, ArrayList<Superior> mData, MyAdapterListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        this.listener = listener;
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_forward, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.showData(mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private TextView textLocation;
        private RadioButton mRadioButton;
        private View mRodView;

        ViewHolder(final View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.textName);
            textLocation = itemView.findViewById(R.id.textLocation);
            mRadioButton = itemView.findViewById(R.id.radio);
            this.mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the callback, so the listener and later binds see the same
                    // selection.
                    lastSelectedPosition = getAdapterPosition();
                    QuestionForwardAdapter.this.listener.itemRowClick(v, lastSelectedPosition);
                }
            });
        }

        private void showData(Superior superior, int position) {
            // An empty name or location leaves the existing text in place.
            if (!TextUtils.isEmpty(superior.getName())) {
                mTextView.setText(superior.getName());
            }
            if (!TextUtils.isEmpty(superior.getLocation_name())) {
                textLocation.setText(superior.getLocation_name());
            }
            // Each row is set explicitly to checked or unchecked. With a selection of 2, only the
            // row bound at position 2 is checked, and a reused holder drops its old check.
            mRadioButton.setChecked(lastSelectedPosition == position);
        }
    }

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }
}
