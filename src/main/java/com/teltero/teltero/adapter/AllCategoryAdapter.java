/*
 * Shows categories as rows whose height is set to the width passed in. Each row has a bold label
 * in a bundled font and a remote icon, and taps are reported to the listener by adapter position.
 * The list passed in is displayed directly, so click positions are indexes into it.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class AllCategoryAdapter extends RecyclerView.Adapter<AllCategoryAdapter.ViewHolder> {

    private ArrayList<Tiny> mData = new ArrayList<>();
    private Context context;
    private LayoutInflater mInflater;
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    private int width;

    public AllCategoryAdapter(Context context, int width, ArrayList<Tiny> data, MyAdapterListener listener){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.width = width;
        this.listener = listener;
        // Loaded once from the assets and shared by every row, instead of being loaded on each
        // bind.
        this.nirMalaBold = Typeface.createFromAsset(context.getAssets(),"fonts/NirmalaB.ttf");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_allcategory, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Tiny rowItem = mData.get(position);
        holder.showData(rowItem);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvCategoryName;
        private ImageView ivCatIcon;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);

            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ivCatIcon = itemView.findViewById(R.id.ivCatIcon);

            mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.itemRowClick(view,getAdapterPosition());
                }
            });
        }

        private void showData(Tiny item){
            tvCategoryName.setTypeface(nirMalaBold);

            // The row height is set to the width value on every bind, before the view is laid out.
            mRodView.getLayoutParams().height = width;
            if (!TextUtils.isEmpty(item.getTag_name())){
                tvCategoryName.setText(item.getTag_name());
            }

            if (!TextUtils.isEmpty(item.getIcon())){
                // The icon path is appended to BASE_URL with a slash between them; the app icon
                // stands in while loading and on failure.
                Picasso.get().load(AppConstant.BASE_URL+"/"+item.getIcon())
                        .placeholder(R.drawable.ico_app)
                        .error(R.drawable.ico_app)
                        .transform(new RoundedTransformation(0, 0))
                        .into(ivCatIcon);
            }
        }
    }

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }

    /**
     * Picks a random 24-bit RGB value and formats it as six hex digits with a leading #: 255
     * becomes #0000ff and 0 becomes #000000.
     */
    private String getColor() {
        Random random = new Random();
        int color = random.nextInt(0x1000000);
        return String.format("#%06x", color);
    }
}
