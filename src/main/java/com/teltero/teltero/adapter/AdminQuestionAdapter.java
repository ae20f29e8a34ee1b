/*
 * Lists questions under a single header row in a RecyclerView and lets them be searched by title.
 * Adapter position 0 is always the header, so the row count and every item lookup are shifted by
 * one. The click listener receives the raw adapter position, which is one more than the index in
 * the list. The filter searches a snapshot taken in the constructor, writes its matches back into
 * the displayed list (the same object the caller passed in), then redraws everything.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdminQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    private int width;
    private ArrayList<Faq> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private MyAdapterListener listener;
    /**
     * Snapshot of the full list, copied at construction. Every search runs against it, so items
     * added to the caller's list later are never found, and an empty search restores this
     * snapshot.
     */
    private List<Faq> tempList;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public AdminQuestionAdapter(Context context, int width, ArrayList<Faq> data, MyAdapterListener listener) {
        this.context = context;
        this.width = width;
        this.mInflater = LayoutInflater.from(context);
        // Kept by reference, not copied: publishResults clears and refills this list, which
        // changes the caller's list too.
        this.mData = data;
        this.tempList = new ArrayList<>(data);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types returned by getItemViewType arrive here; any other value throws.
        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            View view = mInflater.inflate(R.layout.row_row, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            //inflate your layout and pass it to view holder
            View view = mInflater.inflate(R.layout.faq_head, parent, false);
            return new VHHeader(view);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // For example, adapter position 3 binds mData.get(2); the header branch binds nothing.
            ViewHolder vhItem = (ViewHolder) holder;
            // position 0 is the header row
            Faq rowItem = mData.get(position-1);
            vhItem.showData(rowItem);

        }
        else if (holder instanceof VHHeader){

        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header (a count of 1).
        return mData.size() + 1 ;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSenderName, tvQuestionTitle, tvQDesc, tvDateTime;
        private ImageView ivFarmer;
        private LinearLayout ansColor;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);
            tvSenderName = itemView.findViewById(R.id.tvSenderName);
            tvQuestionTitle = itemView.findViewById(R.id.tvQuestionTitle);
            tvQDesc = itemView.findViewById(R.id.tvQDesc);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            ivFarmer = itemView.findViewById(R.id.ivFarmer);
            ansColor = itemView.findViewById(R.id.ansColor);

            mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition counts the header, so the first question is reported as 1
                    // and the listener must subtract one to index the list. It is NO_POSITION (-1)
                    // if the row is being removed.
                    listener.itemClick(view, getAdapterPosition());
                }
            });
        }

        /**
         * A null or empty field clears its view (the icon for the picture), so a recycled row keeps
         * nothing of the previous item.
         */
        private void showData(Faq item) {
            if (item.getFarmer() != null && !TextUtils.isEmpty(item.getFarmer().getName())) {
                tvSenderName.setText(item.getFarmer().getName());
            } else {
                tvSenderName.setText("");
            }

            if (!TextUtils.isEmpty(item.getTitle())) {
                tvQuestionTitle.setText(item.getTitle().trim());
            } else {
                tvQuestionTitle.setText("");
            }

            if (!TextUtils.isEmpty(item.getDescription())) {
                tvQDesc.setText(item.getDescription());
            } else {
                tvQDesc.setText("");
            }

            // Any non-null answer object marks the question as answered.
            if (item.getAnswer()!=null){
                // answered color - light gray
                ansColor.setBackgroundColor(context.getResources().getColor(R.color.colorLightGrey));
            }else{
                // not answer color --- white
                ansColor.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            }

            if (!TextUtils.isEmpty(item.getCreated_at())) {
                String mDate = convertDateTime(item.getCreated_at());
                tvDateTime.setText(mDate);
            } else {
                tvDateTime.setText("");
            }

            if (item.getFarmer() != null && !TextUtils.isEmpty(item.getFarmer().getImage())) {
                Picasso.get().load(AppConstant.URL + item.getFarmer().getImage()).placeholder(R.drawable.farmer_icon)
                        .error(R.drawable.farmer_icon)
                        .transform(new RoundedTransformation(10, 0))
                        .into(ivFarmer);
            } else {
                // Cancelling stops a load still pending for the previous item bound to this
                // recycled view, so its picture cannot land over the default icon.
                Picasso.get().cancelRequest(ivFarmer);
                ivFarmer.setImageResource(R.drawable.farmer_icon);
            }
        }
    }

    public interface MyAdapterListener {
        void itemClick(View view, int position);
    }

    @Override
    public Filter getFilter() {
        return aQuestionFilter;
    }

    /**
     * Per android.widget.Filter, performFiltering runs on a background worker and publishResults
     * on the main thread.
     */
    private Filter aQuestionFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Faq> filteredList = new ArrayList<>();
            // A null or empty search returns the whole snapshot. Otherwise matching is a
            // case-insensitive substring test with the trimmed, lower-cased query: "Rice " matches
            // the title "Best rice seed". Questions with a null title are skipped when searching.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(tempList);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Faq faq : tempList) {
                    if (faq.getTitle() != null) {
                        if (faq.getTitle().toLowerCase().contains(filterPattern)) {
                            filteredList.add(faq);
                        }
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mData is refilled in place rather than reassigned, so the adapter and the caller
            // keep sharing one list; notifyDataSetChanged also redraws the header.
            mData.clear();
            mData.addAll((Collection<? extends Faq>) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Reformats server time text in yyyy-MM-dd HH:mm:ss into the day, full month name and
     * two-digit year, using the device locale for both. A parse failure is logged and shown as
     * "Date: N/A" instead of failing the bind.
     */
    private String convertDateTime(String dateTime) {
        SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMMM ’yy", Locale.getDefault());
        Date date = null;
        try {
            date = currentFormat.parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date == null)
            return "Date: N/A";
        return myFormat.format(date);
    }


    /**
     * Holds the header layout. It has nothing bound and no click listener, so taps on the header
     * are not reported.
     */
    private class VHHeader extends RecyclerView.ViewHolder {

        VHHeader(View itemView) {
            super(itemView);


        }
    }
}
