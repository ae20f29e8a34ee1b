/*
 * Shows notification rows built from question records: title, description, farmer name and a
 * rounded profile picture. Each row's background is set by whether the notification was seen. Rows
 * map one-to-one to the list passed in, so the position reported on a tap is the item's index in
 * that list.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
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
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllNotificationAdapter extends RecyclerView.Adapter<AllNotificationAdapter.ViewHolder>{

    private Context context;
    private LayoutInflater mInflater;
    private MyAdapterListener listener;
    private ArrayList<Faq> mData = new ArrayList<>();


    public AllNotificationAdapter(Context context, ArrayList<Faq> data, MyAdapterListener listener){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_noti, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Faq rowItem = mData.get(position);
        holder.showData(rowItem);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout flagNotification;
        private ImageView profile;
        private TextView tvNotiTitle,tvNotiDes,tvNameFarUser;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);

            flagNotification = itemView.findViewById(R.id.flagNotification);
            profile = itemView.findViewById(R.id.ivNotificationProfile);
            tvNotiTitle = itemView.findViewById(R.id.tvNotificationTitle);
            tvNotiDes = itemView.findViewById(R.id.tvNotificationDes);
            tvNameFarUser = itemView.findViewById(R.id.tvNameFarUser);

            mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION (-1) if the row is being removed or is waiting
                    // for a pending layout.
                    listener.itemRowClick(view,getAdapterPosition());
                }
            });
        }

        /**
         * Every field is set on every bind, empty values included, so a recycled row never keeps
         * text or a picture from an earlier item.
         */
        private void showData(Faq item){
            if (!TextUtils.isEmpty(item.getQuestion_title())){
                tvNotiTitle.setText(item.getQuestion_title());
            }else{
                tvNotiTitle.setText("");
            }
            if (!TextUtils.isEmpty(item.getQuestion_description())){
                tvNotiDes.setText(item.getQuestion_description());
            }else{
                tvNotiDes.setText("");
            }
            if (!TextUtils.isEmpty(item.getFarmer_name())){
                tvNameFarUser.setText(item.getFarmer_name());
            }else{
                tvNameFarUser.setText("");
            }
            // The farmer image path is appended to AppConstant.URL; the profile icon shows while
            // loading and if the load fails.
            if (!TextUtils.isEmpty(item.getFarmer_img())){
                Picasso.get().load(AppConstant.URL + item.getFarmer_img())
                        .placeholder(R.drawable.ic_profile)
                        .error(R.drawable.ic_profile)
                        .transform(new RoundedTransformation(10, 0))
                        .into(profile);
            }else{
                // Cancelling first stops a pending load for the previous item from replacing the
                // default icon later.
                Picasso.get().cancelRequest(profile);
                profile.setImageResource(R.drawable.ic_profile);
            }
            // Any positive is_seen counts as seen and gets the divider colour; zero or a negative
            // value keeps the normal row background. So 1 means seen and 0 means unseen.
            if (item.getIs_seen()>0){
                flagNotification.setBackgroundColor(context.getResources().getColor(R.color.colorDivider));
            }else{
                flagNotification.setBackgroundColor(context.getResources().getColor(R.color.colorRowBg));
            }
        }
    }

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }
}
