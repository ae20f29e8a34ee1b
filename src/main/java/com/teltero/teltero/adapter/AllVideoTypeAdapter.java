package com.teltero.teltero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows video types with a name and an icon loaded by Picasso.
 */
public class AllVideoTypeAdapter extends RecyclerView.Adapter<AllVideoTypeAdapter.ViewHolder> {
    private List<Tiny> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    private int width;

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }

    public AllVideoTypeAdapter(Context context, int width, List<Tiny> data, MyAdapterListener listener) {
        this.context = context;
        this.width = width;
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept as is, so later changes to it show up only after a notify
        // call.
        this.mData = data;
        this.listener = listener;

        // The font is loaded once per adapter, not on every bind.
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
    }

    // inflates the row layout from xml when needed
    @Override
    public AllVideoTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_allvideotype, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(AllVideoTypeAdapter.ViewHolder holder, int position) {
        holder.showData(mData.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivVideo;
        private View mRodView;
        private TextView tvVideoName;
        private LinearLayout item;

        ViewHolder(View itemView) {
            super(itemView);

            ivVideo = itemView.findViewById(R.id.ivVideo);
            tvVideoName = itemView.findViewById(R.id.tvVideoName);

            //set image height to the given width
            ivVideo.getLayoutParams().height = width;

            mRodView = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be RecyclerView.NO_POSITION if the row is clicked while the
                    // list is changing.
                    listener.itemRowClick(v, getAdapterPosition());
                }
            });

        }

        @SuppressLint("SetTextI18n")
        private void showData(Tiny tiny) {
            tvVideoName.setTypeface(nirMalaBold);

            // An empty name clears the text, so a reused view does not keep the previous name.
            if (!TextUtils.isEmpty(tiny.getName())) {
                tvVideoName.setText(tiny.getName());
            } else {
                tvVideoName.setText("");
            }

            // The icon is a path joined to BASE_URL with a "/". With no icon the view shows the
            // app icon, as the layout does.
            if(!TextUtils.isEmpty(tiny.getIcon())) {
                Picasso.get()
                        .load(AppConstant.BASE_URL+"/"+tiny.getIcon())
                        .placeholder(R.drawable.ico_app)
                        .error(R.drawable.ico_app)
                        .transform(new RoundedTransformation(0, 0))
                        .into(ivVideo);
            } else {
                Picasso.get().cancelRequest(ivVideo);
                ivVideo.setImageResource(R.drawable.ico_app);
            }
        }
    }

    private String getColor() {
        Random rand = new Random();

        return String.format("#%06x", rand.nextInt(16777216));
    }
}
