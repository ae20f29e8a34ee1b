/*
 * Lists tag names as plain text rows and passes the tapped row's adapter position, which is its
 * index in the given list, to the listener.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Tiny;

import java.util.ArrayList;

public class AllTagAdapter extends RecyclerView.Adapter<AllTagAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Tiny> mData = new ArrayList<>();
    private MyAdapterListener listener;
    private LayoutInflater mInflater;

    public AllTagAdapter(Context context, ArrayList<Tiny> data, MyAdapterListener listener){
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is shown as it is, so later changes to it appear only after the caller
        // notifies the adapter.
        this.mData = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Tiny rowitem = mData.get(position);
        holder.showData(rowitem);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTag;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tvTag);
            mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION (-1) if the row is being removed when it is
                    // tapped.
                    listener.itemRowClick(view,getAdapterPosition());
                }
            });
        }

        private void showData(Tiny item){
            // A null or empty tag name leaves the text view as it was.
            if (!TextUtils.isEmpty(item.getTag_name())){
                tvTag.setText(item.getTag_name());
            }
        }
    }

    public interface MyAdapterListener {
        void itemRowClick(View view, int position);
    }
}
