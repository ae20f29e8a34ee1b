/*
 * Shows a filterable RecyclerView list of Temp items with one header row above them.
 * onBindViewHolder reloads the MyPref preferences into pref before it hands off to either holder,
 * and both holders read the stored ACCESS_TOKEN and TOKEN values to choose texts, images and the
 * header title. Row taps go back to the caller through MyAdapterListener. farmerFilter searches a
 * snapshot of the items taken at construction and writes the matches back into mData, which the
 * rows display.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.model.Temp;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SolutionMobileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Position 0 is always TYPE_HEADER and every later position is TYPE_ITEM, as isPositionHeader
     * decides.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private LayoutInflater mInflater;
    private MyAdapterListener listener;
    /**
     * This is the list object the caller passed in, and the rows display it. The filter clears and
     * refills it in place, so filtering also changes the caller's list.
     */
    private ArrayList<Temp> mData = new ArrayList<>();
    /**
     * Copy of mData taken in the constructor. Every filter run searches this snapshot, so items
     * added to mData afterwards cannot be found by the filter.
     */
    private List<Temp> tempList;
    private Context context;
    private int width;
    /**
     * Reloaded on every bind and read by both holders. It must be set before showData or
     * showSummary runs, which onBindViewHolder ensures by assigning it first.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaBold;
    private Typeface nirMalaRegular;

    public SolutionMobileAdapter(Context context, int width, ArrayList<Temp> mData, MyAdapterListener listener) {
        this.context = context;
        this.width = width;
        mInflater = LayoutInflater.from(context);
        this.mData = mData;
        tempList = new ArrayList<>(mData);
        this.listener = listener;
        // Both typefaces are loaded once from the app's assets and shared by every row.
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
    }

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.row_solution, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.head, parent, false);
            return new VHHeader(view);
        }
        // Reached only if a view type other than the two constants arrives.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // With three items, getItemCount is 4: position 0 binds the header, and positions 1 to 3
        // bind mData indexes 0 to 2.
        if (holder instanceof ViewHolder) {
            // position 0 is the header row
            Temp temp = mData.get(position - 1);
            ((ViewHolder) holder).showData(temp);
        } else if (holder instanceof VHHeader) {
            ((VHHeader) holder).showSummary();
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the header, so an empty list still shows the header row.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivStaff;
        private TextView tvName;
        private TextView tvTitle;
        private TextView tvMobile;
        private TextView tvAddress;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);
            ivStaff = itemView.findViewById(R.id.ivStaff);
            tvName = itemView.findViewById(R.id.tvName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            mRodView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reported position counts the header, so the row for mData index i passes
                    // i+1. getAdapterPosition can also return RecyclerView.NO_POSITION while the
                    // item is being removed.
                    listener.itemRowClick(v, getAdapterPosition());
                }
            });
        }

        private void showData(Temp temp) {
            tvName.setTypeface(nirMalaBold);
            tvTitle.setTypeface(nirMalaRegular);
            tvMobile.setTypeface(nirMalaRegular);

            // Forces the image into a width-by-width square, using the width given to the
            // constructor.
            ivStaff.getLayoutParams().width = width;
            ivStaff.getLayoutParams().height = width;

            // Text fields are written only when the value is non-empty. Otherwise they keep
            // whatever text the view already held.
            if (!TextUtils.isEmpty(temp.getName())) {
                tvName.setText(temp.getName());
            }
            // The title shows only when the stored ACCESS_TOKEN is non-empty and the item has a
            // designation name; otherwise it is hidden.
            if (temp.getDesignation() != null && !TextUtils.isEmpty(temp.getDesignation().getName()) && !TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                tvTitle.setText(temp.getDesignation().getName());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(temp.getAddress())) {
                tvAddress.setText(temp.getAddress());
            }
            if (!TextUtils.isEmpty(temp.getMobile_no())) {
                tvMobile.setText(temp.getMobile_no());
            }
            // Which token is set decides the image. With only TOKEN set, getPhoto() loads with the
            // farmer_icon placeholder, and the designation name replaces the address. With only
            // ACCESS_TOKEN set, getImage() loads with advisor_icon. With both or neither set, no
            // image is requested.
            if (TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && !TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                if (!TextUtils.isEmpty(temp.getPhoto())) {
                    // Image paths are joined to AppConstant.URL, and the same drawable covers both
                    // loading and failure.
                    Picasso.get().load(AppConstant.URL + temp.getPhoto()).placeholder(R.drawable.farmer_icon).error(R.drawable.farmer_icon).transform(new RoundedTransformation(10, 0)).into(ivStaff);
                }
                if (temp.getDesignation() != null && !TextUtils.isEmpty(temp.getDesignation().getName())) {
                    tvAddress.setText(temp.getDesignation().getName());
                }
            } else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                if (!TextUtils.isEmpty(temp.getImage())) {
                    Picasso.get().load(AppConstant.URL + temp.getImage()).placeholder(R.drawable.advisor_icon).error(R.drawable.advisor_icon).transform(new RoundedTransformation(10, 0)).into(ivStaff);
                }
            }
        }

    }

    private class VHHeader extends RecyclerView.ViewHolder {
        private TextView tvHeadTitle;

        VHHeader(View itemView) {
            super(itemView);
            tvHeadTitle = itemView.findViewById(R.id.tvHeadTitle);
        }

        private void showSummary() {
            // Uses the same token test as showData. When both tokens or neither are set, the
            // header text is left as it already was.
            if (TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && !TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                tvHeadTitle.setText(context.getResources().getString(R.string.message_head));
            } else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                tvHeadTitle.setText(context.getResources().getString(R.string.farmers_list));
            }
        }
    }

    @Override
    public Filter getFilter() {
        return farmerFilter;
    }

    private Filter farmerFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence keyword) {
            List<Temp> filterList = new ArrayList<>();
            if (keyword == null || keyword.length() == 0) {
                filterList.addAll(tempList);
            } else {
                String filteredPattern = keyword.toString().toLowerCase().trim();
                for (Temp temp : tempList) {
                    if (temp.getMobile_no().toLowerCase().contains(filteredPattern))
                        filterList.add(temp);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filterList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. It replaces mData's contents in place and redraws every row,
            // including the header.
            mData.clear();
            mData.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
