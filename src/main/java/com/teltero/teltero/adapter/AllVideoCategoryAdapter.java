/*
 * Shows video entries in a RecyclerView as rows with a thumbnail and a title, and filters them by
 * title. The constructor keeps the caller's list as the displayed list and copies it into a
 * snapshot. The filter searches that snapshot on a worker thread, then clears and refills the
 * displayed list, so the caller's list changes too. Each ViewHolder fills its row through showData
 * and reports taps with the row's position in the displayed, possibly filtered, list.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltero.teltero.R;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import java.util.ArrayList;
import java.util.List;

public class AllVideoCategoryAdapter extends RecyclerView.Adapter<AllVideoCategoryAdapter.ViewHolder> implements Filterable {
    /**
     * Backs the rows. The constructor replaces this initial value with the caller's own list,
     * which the filter then rewrites in place.
     */
    private ArrayList<Tiny> mData = new ArrayList<>();
    /**
     * Snapshot of the items taken at construction and searched by every filter pass; later changes
     * to mData never reach it.
     */
    private List<Tiny> tempList;
    private LayoutInflater mInflater;
    private Context context;
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    /**
     * Assigned as the thumbnail's height on every bind, so each thumbnail is exactly this tall.
     */
    private int width;

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }

    public AllVideoCategoryAdapter(Context context, int width, ArrayList<Tiny> data, MyAdapterListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.tempList = new ArrayList<>(data);
        this.listener = listener;
        this.width = width;

        // The font is read from assets once here and shared by every row, rather than loaded on
        // each bind.
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
    }

    // inflates the row layout from xml when needed
    @Override
    public AllVideoCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_allvideocategory, parent, false);
        return new AllVideoCategoryAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(AllVideoCategoryAdapter.ViewHolder holder, int position) {
        // position indexes mData, so after filtering it refers to the filtered list, not the
        // snapshot.
        holder.showData(mData.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return eventFilter;
    }

    /**
     * Filter runs performFiltering off the main thread and publishResults on it, so only
     * publishResults touches mData and the adapter.
     */
    private Filter eventFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<Tiny> filteredList = new ArrayList<>();

            // A null or empty query restores every snapshot item, which undoes any earlier filter.
            if (constraint == null || constraint.length() == 0) {

                // if the search is blank i.e zero then
                // add all the data to the list.
                filteredList.addAll(tempList);
            } else {

                // Matching ignores case and looks for the query anywhere in the title. A query of
                // only spaces trims to "", which every title contains, so all items with a title
                // match; an item with a null title never matches.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Tiny item : tempList) {

                    // check if item contains the search title tag
                    if (item.getTitle() != null && item.getTitle().toLowerCase().contains(filterPattern)) {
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
            // Clearing and then adding the results keeps the same list object, which the caller
            // also holds; notifyDataSetChanged then redraws all rows.
            mData.clear();
            mData.addAll((List<Tiny>) results.values);
            notifyDataSetChanged();
        }
    };


    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        private View mRodView;
        private TextView tvVCName;
        private ImageView videoPlay;

        ViewHolder(View itemView) {
            super(itemView);

            tvVCName = itemView.findViewById(R.id.tvVCName);

            videoPlay = itemView.findViewById(R.id.videoPlay);

            mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // being updated, and the listener receives that value unchanged.
                    listener.itemRowClick(v, getAdapterPosition());
                }
            });

        }

        @SuppressLint("SetTextI18n")
        private void showData(Tiny tiny) {
            tvVCName.setTypeface(nirMalaBold);

            // The placeholder and error image are applied only in the non-YouTube branch; the
            // YouTube load does not use these options.
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.thumbnail)
                    .error(R.drawable.thumbnail);

            //load video thumbnail
            if (tiny.getLink() != null && !TextUtils.isEmpty(tiny.getLink())) {
                // A link containing the YouTube site address gets its thumbnail from YouTube's
                // image host, using the id that AppConstant.youtubeId takes from the link. Any
                // other link is appended as a path to AppConstant.URL and loaded as a bitmap.
                if (tiny.getLink().contains("https://www.youtube.com")) {
                    String videoId = AppConstant.youtubeId(tiny.getLink());
                    Glide.with(context)
                            .load("http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg")
                            .into(videoPlay);
                } else {
                    Glide.with(context)
                            .asBitmap()
                            .load(AppConstant.URL + tiny.getLink())
                            .apply(options)
                            .into(videoPlay);
                }
            }

            // A null or empty title leaves the TextView's current text in place.
            if (!TextUtils.isEmpty(tiny.getTitle())) {
                tvVCName.setText(tiny.getTitle());
            }

            //set image height to the given width
            videoPlay.getLayoutParams().height = width;

        }
    }
}
