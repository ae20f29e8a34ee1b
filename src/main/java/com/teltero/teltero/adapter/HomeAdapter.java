/*
 * Shows a list of Tiny items as tiles of a fixed size set by the caller. Each tile shows an image
 * whose drawable resource id comes from the item's id, and the item's name in a bold font loaded
 * from assets. Only the first three positions get their own background color and image alignment.
 * Taps on a whole row are passed to MyAdapterListener with the row's adapter position.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Tiny;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
    /**
     * Together with width, this overrides the inflated row_home size for every row when it is
     * bound, so all tiles share the caller's dimensions.
     */
    private int height;
    private int width;
    private LayoutInflater mInflater;
    /**
     * The caller's list replaces this initial empty list in the constructor, so later changes to
     * that list show up in getItemCount and binding.
     */
    private ArrayList<Tiny> mData = new ArrayList<Tiny>();
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    private Context context;

    public HomeAdapter(Context context, int height, int width, ArrayList<Tiny> mData, MyAdapterListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        this.height = height;
        this.width = width;
        this.listener = listener;
        // Loaded once per adapter and reused for every row instead of being read from assets on
        // each bind.
        this.nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
    }

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.row_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.showData(mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivHome;
        private TextView tvTitle;
        private View mRodView;

        ViewHolder(final View itemView) {
            super(itemView);
            ivHome = itemView.findViewById(R.id.ivHome);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            this.mRodView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects moves since the row was
                    // bound.
                    HomeAdapter.this.listener.itemRowClick(v, getAdapterPosition());
                }
            });
        }

        private void showData(Tiny tiny, int position) {
            mRodView.getLayoutParams().height = height;
            mRodView.getLayoutParams().width = width;

            // This cast needs ivHome's parent to be a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivHome.getLayoutParams();
            // Positions 3 and above skip all three branches, so no alignment rule or background is
            // set for them here.
            if (position == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                ivHome.setLayoutParams(layoutParams);
                mRodView.setBackgroundColor(Color.parseColor("#8BDBDB"));
            } else if (position == 1) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                ivHome.setLayoutParams(layoutParams);
                mRodView.setBackgroundColor(Color.parseColor("#76C965"));
            } else if (position == 2) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                ivHome.setLayoutParams(layoutParams);
                mRodView.setBackgroundColor(Color.parseColor("#D0DECD"));
            }

            tvTitle.setTypeface(nirMalaBold);
            // A null or empty name leaves the title text as it is.
            if (!TextUtils.isEmpty(tiny.getName()))
                tvTitle.setText(tiny.getName());
            // The item's id is used directly as a drawable resource id.
            ivHome.setImageResource(tiny.getId());
        }
    }

    /**
     * Implemented by the screen that owns the list to react to tile taps.
     */
    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }
}
