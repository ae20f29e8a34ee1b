/*
 * Shows FAQ entries in a RecyclerView under a single header row and filters them by title. Adapter
 * position 0 is always the header, and item i of mData sits at position i+1, so getItemCount,
 * getItemViewType and onBindViewHolder all apply that offset. The filter searches a snapshot taken
 * in the constructor and rewrites mData in place, and mData is also the caller's list. Item rows
 * show a title cut to 120 characters and a reformatted creation date, and report taps to the
 * listener.
 */
package com.teltero.teltero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Faq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FaqAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private ArrayList<Faq> mData = new ArrayList<>();
    /**
     * Snapshot of all FAQs taken at construction. Every filter pass starts from it, so an earlier
     * filter never narrows a later one.
     */
    private List<Faq> tempList;
    private LayoutInflater mInflater;
    private Context context;
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public interface MyAdapterListener {
        void itemClick(View view, int position);
    }

    public FaqAdapter(Context context, ArrayList<Faq> data, MyAdapterListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.tempList = new ArrayList<>(data);
        this.listener = listener;
        this.nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns TYPE_HEADER or TYPE_ITEM, so this adapter never reaches the
        // exception branch.
        RecyclerView.ViewHolder viewHolder;

        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.row_faq, parent, false);
            viewHolder = new ViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.faq_head, parent, false);
            viewHolder = new VHHeader(view);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return viewHolder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Subtract one for the header. With three FAQs there are four rows, and position 2
            // binds mData.get(1).
            Faq faq = mData.get(position - 1);
            ((ViewHolder) holder).showData(faq);
        } else if (holder instanceof VHHeader) {

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The extra row is the header, which is present even when mData is empty, so an empty
        // search still shows one row.
        return mData.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public Filter getFilter() {
        return faqFilter;
    }

    private Filter faqFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<Faq> filteredList = new ArrayList<>();

            // A null or empty query restores every FAQ in the snapshot.
            if (constraint == null || constraint.length() == 0) {

                // if the search is blank i.e zero then
                // add all the data to the list.
                filteredList.addAll(tempList);
            } else {

                // Matching is a case-insensitive substring test on the title. The query is
                // trimmed, so a query of only spaces matches every title.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Faq item : tempList) {

                    // check if item contains the search title tag
                    if (item.getTitle().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }

                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The same list object is cleared and refilled, and the header stays at position 0
            // after the redraw.
            mData.clear();
            mData.addAll((List<Faq>) results.values);
            notifyDataSetChanged();
        }
    };

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        private View mRodView;
        private TextView tvFaqTitle, tvQDate;

        ViewHolder(View itemView) {
            super(itemView);

            tvFaqTitle = itemView.findViewById(R.id.tvFaqTitle);
            tvQDate = itemView.findViewById(R.id.tvQDate);

            mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reported position counts the header, so a listener reading mData must
                    // subtract one. During updates the position can also be NO_POSITION (-1).
                    listener.itemClick(v, getAdapterPosition());
                }
            });

        }

        @SuppressLint("SetTextI18n")
        private void showData(Faq item) {
            tvFaqTitle.setTypeface(nirMalaBold);
            final String txtVal = item.getTitle();

            // Titles over 120 characters are cut to their first 120 and get "..." appended, so a
            // 150-character title shows as 123 characters.
            if (!TextUtils.isEmpty(txtVal) && txtVal.length() > 120) {
                final String truncatedString = txtVal.substring(0, 120);
                tvFaqTitle.setText(truncatedString + "...");
            } else {
                tvFaqTitle.setText(txtVal);
            }

            // An empty created_at clears the date.
            if (!TextUtils.isEmpty(item.getCreated_at())) {
                tvQDate.setText(convertDateTime(item.getCreated_at()));
            } else {
                tvQDate.setText("");
            }
        }
    }

    private class VHHeader extends RecyclerView.ViewHolder {

        VHHeader(View itemView) {
            super(itemView);
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" form and renders day, full month name, a curly apostrophe
     * and a two-digit year, both in the device locale. A string that fails to parse yields "Date:
     * N/A" instead of throwing.
     */
    private String convertDateTime(String dateTime) {
        Date date = null;
        SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MMMM ’yy", Locale.getDefault());

        try {
            date = dbFormat.parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (date == null) {
            return "Date: N/A";
        } else {
            return requiredFormat.format(date);
        }
    }
}
