/*
 * Lists comments in a RecyclerView with each commenter's name and text. When an access token is
 * stored in the "MyPref" preferences, each row also gets an approve/deny button. onBindViewHolder
 * must load the preferences into pref before it calls showData, because showData reads the token
 * from pref. Tapping the button passes the row position to the listener; the adapter itself does
 * not change the item.
 */
package com.teltero.teltero.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Temp;

import java.util.ArrayList;

public class CommentEventAdapter extends RecyclerView.Adapter<CommentEventAdapter.ViewHolder> {
    private ArrayList<Temp> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Set on each bind rather than in the constructor, so it is null until the first bind, and
     * showData depends on it.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private MyAdapterListener listener;

    public interface MyAdapterListener {
        void approvedDeny(View view, int position);
    }

    public CommentEventAdapter(Context context, ArrayList<Temp> data, MyAdapterListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.listener = listener;
    }

    // inflates the row layout from xml when needed
    @Override
    public CommentEventAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_opinion, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(CommentEventAdapter.ViewHolder holder, int position) {
        // The preferences are read again on every bind, so a token saved or removed later takes
        // effect for rows bound after that.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        holder.showData(mData.get(position));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCommenter, tvOpinion, deleteOpinion, approvedComment;
        private View mRodView;

        ViewHolder(View itemView) {
            super(itemView);

            // Only approvedComment gets a click listener; taps elsewhere in the row are not
            // handled here.
            approvedComment = itemView.findViewById(R.id.approvedComment);
            deleteOpinion = itemView.findViewById(R.id.deleteOpinion);
            tvCommenter = itemView.findViewById(R.id.tvCommenter);
            tvOpinion = itemView.findViewById(R.id.tvOpinion);

            mRodView = itemView;

            approvedComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position can be RecyclerView.NO_POSITION (-1) while the list is being
                    // updated.
                    listener.approvedDeny(v, getAdapterPosition());
                }
            });
        }

        @SuppressLint("SetTextI18n")
        private void showData(Temp item) {
            // The delete control is hidden on every bind, whatever the item holds.
            deleteOpinion.setVisibility(View.GONE);

            // A missing token reads as "" and skips this block, so the button's visibility stays
            // as the layout or an earlier bind left it.
            if(!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                approvedComment.setVisibility(View.VISIBLE);
                approvedComment.setTextColor(context.getResources().getColor(R.color.colorWhite));

                // The button offers the opposite of the current state. An approved comment
                // (is_approved above 0) shows a red DENY with extra padding; any other value,
                // including 0 or a negative one, shows a green APPROVE.
                if (item.getIs_approved()>0) {
                    approvedComment.setText("DENY");
                    approvedComment.setPadding(
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding22),
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding5),
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding22),
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding5)
                    );
                    approvedComment.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                    approvedComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deny_icon,0,0,0);
                }else {
                    approvedComment.setText("APPROVE");
                    approvedComment.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    approvedComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approved_icon,0,0,0);
                }
            }

            // The name and the comment are set only when present; otherwise the views keep their
            // earlier text.
            if (item.getCommenter() != null) {
                tvCommenter.setText(item.getCommenter().getName());
            }

            if (!TextUtils.isEmpty(item.getComment())) {
                tvOpinion.setText(item.getComment());
            }
        }
    }
}
