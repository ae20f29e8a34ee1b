/*
 * Shows a filterable RecyclerView list of Faq items. Each row holds a title, shortened details, an
 * average rating and a video thumbnail. onBindViewHolder reloads the MyPref preferences and passes
 * the item to ViewHolder.showData, which reads the stored tokens to decide whether the edit and
 * comment buttons appear. Button taps go back to the caller through MyAdapterListener with the
 * row's adapter position. eventFilter searches a snapshot taken at construction and writes the
 * matches back into mData.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.teltero.teltero.R;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;

import java.util.ArrayList;
import java.util.List;

public class SuccessEventAdapter extends RecyclerView.Adapter<SuccessEventAdapter.ViewHolder> implements Filterable {

    private LayoutInflater mInflater;
    private MyAdapterListener listener;
    /**
     * This is the caller's own list object. eventFilter clears and refills it, so filtering also
     * changes the caller's list.
     */
    private ArrayList<Faq> mData = new ArrayList<>();
    /**
     * Snapshot of mData taken in the constructor. Filtering always searches this copy, so items
     * added to mData later are not found.
     */
    private List<Faq> tempList;
    private Context context;
    private int width;
    /**
     * Assigned in onBindViewHolder before showData reads the tokens from it.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaBold;

    public SuccessEventAdapter(Context context, int width, ArrayList<Faq> mData, MyAdapterListener listener) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.width = width;
        this.mData = mData;
        tempList = new ArrayList<>(mData);
        this.listener = listener;
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
    }

    /**
     * There is one callback per button in a row. Each gets the tapped view and the adapter
     * position, which indexes mData directly because this adapter has no header.
     */
    public interface MyAdapterListener {
        void itemDetails(View view, int position);

        void itemEdit(View view, int position);

        void showComments(View view, int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_success, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.showData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView videoName;
        private TextView videoDesc;
        private RatingBar rattingEvent;
        private ImageView videoThumpNil, playSuccess, editSuccess,showComments;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);
            videoName = itemView.findViewById(R.id.videoName);
            videoDesc = itemView.findViewById(R.id.videoDesc);
            rattingEvent = itemView.findViewById(R.id.rattingEvent);
            videoThumpNil = itemView.findViewById(R.id.videoThumpNil);
            playSuccess = itemView.findViewById(R.id.playSuccess);
            editSuccess = itemView.findViewById(R.id.editSuccess);
            showComments = itemView.findViewById(R.id.showComments);
            mRodView = itemView;
            playSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is
                    // being removed, so listeners can receive -1.
                    listener.itemDetails(v, getAdapterPosition());
                }
            });
            editSuccess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.itemEdit(v, getAdapterPosition());
                }
            });
            showComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showComments(v,getAdapterPosition());
                }
            });
        }

        private void showData(Faq faq) {

            // Any positive is_published value greys the row. Zero or a negative value sets white,
            // which also resets a recycled row's background.
            if (faq.getIs_published() > 0) {
                mRodView.setBackgroundColor(context.getResources().getColor(R.color.colorGrayLight));
            } else {
                mRodView.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            }

            rattingEvent.setRating(faq.getAvg());

            // The edit and comment buttons appear only when ACCESS_TOKEN is non-empty and TOKEN is
            // empty; every other combination hides both.
            if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                editSuccess.setVisibility(View.VISIBLE);
                showComments.setVisibility(View.VISIBLE);
            } else {
                editSuccess.setVisibility(View.GONE);
                showComments.setVisibility(View.GONE);
            }
            videoName.setTypeface(nirMalaBold);
            // The title is written only when non-empty, so an empty title leaves the text the view
            // already held.
            if (!TextUtils.isEmpty(faq.getTitle())) {
                videoName.setText(faq.getTitle());
            }
            String desc = faq.getDetails();
            // Details longer than 120 characters are cut to the first 120 plus "...", so a
            // 150-character text shows 123 characters. A text of exactly 120 characters is shown
            // whole, and null or empty details go to setText as they are.
            if (!TextUtils.isEmpty(desc) && desc.length() > 120) {
                videoDesc.setText(desc.substring(0, 120) + "...");
            } else {
                videoDesc.setText(desc);
            }
            // Only the height follows the constructor's width; the layout supplies the width.
            videoThumpNil.getLayoutParams().height = width;
            // These options apply only to the non-YouTube load below; the YouTube load uses
            // Glide's defaults.
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.thumbnail).error(R.drawable.thumbnail);
            if (faq.getVideo() != null && !TextUtils.isEmpty(faq.getVideo())) {
                // A video string containing the YouTube site address takes its thumbnail from
                // YouTube's image host, using the id that AppConstant.youtubeId extracts. Any
                // other value is treated as a path under AppConstant.URL, loaded as a bitmap and
                // centre-cropped, with the thumbnail drawable shown while loading and on error.
                if (faq.getVideo().contains("https://www.youtube.com")) {
                    String id = AppConstant.youtubeId(faq.getVideo());
                    Glide.with(context).load("http://img.youtube.com/vi/" + id + "/hqdefault.jpg").into(videoThumpNil);
                } else {
                    Glide.with(context).asBitmap().load(AppConstant.URL + faq.getVideo()).apply(options).into(videoThumpNil);
                }
            } else {
                // Without a video the row shows the placeholder, not a recycled row's thumbnail.
                Glide.with(context).clear(videoThumpNil);
                videoThumpNil.setImageResource(R.drawable.thumbnail);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return eventFilter;
    }

    private Filter eventFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            List<Faq> filterList = new ArrayList<>();
            if (keyword == null || keyword.length() == 0) {
                filterList.addAll(tempList);
            } else {
                // Case-insensitive substring match on the trimmed keyword. An item with a null
                // title never matches.
                String filteredPattern = keyword.toString().toLowerCase().trim();
                for (Faq faq : tempList) {
                    if (faq.getTitle() != null && faq.getTitle().toLowerCase().contains(filteredPattern))
                        filterList.add(faq);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. It replaces mData's contents in place and redraws all rows.
            mData.clear();
            mData.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
