/*
 * Shows one header row followed by one row per Temp comment. Position 0 is always the header, and
 * item position n reads mData at index n - 1, so the count is the list size plus one. On each
 * bind, tokens read from the "MyPref" preferences choose which action button a row shows. With
 * TOKEN set, only deletable comments show delete. Otherwise, with ACCESS_TOKEN set and approve
 * equal to "Y", an approve or deny button is shown, and approved comments get an inline label
 * after the commenter's name. Button taps go to MyAdapterListener with the adapter position.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Temp;

import java.util.ArrayList;

public class OpinionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned by getItemViewType for position 0 only; TYPE_ITEM covers every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private LayoutInflater mInflater;
    private ArrayList<Temp> mData = new ArrayList<Temp>();
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    private Typeface nirMalaRegular;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Compared case-insensitively with "Y" only when TOKEN is empty and ACCESS_TOKEN is set; it
     * must not be null by then.
     */
    private String approve;

    public OpinionAdapter(Context context, String approve, ArrayList<Temp> mData, MyAdapterListener listener) {
        this.context = context;
        this.approve = approve;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        this.listener = listener;
        this.nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        this.nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the two constants below are expected.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.row_opinion, parent, false);
            return new ViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = mInflater.inflate(R.layout.head, parent, false);
            return new VHHeader(view);
        }
        // Any other view type is rejected with an exception instead of returning a holder.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // pref is reloaded on every bind before showData reads it, so token changes take effect on
        // the next bind.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        if (holder instanceof ViewHolder) {
            // Item positions are shifted by the header, so position 1 reads mData index 0.
            Temp temp = mData.get(position - 1);
            ((ViewHolder) holder).showData(temp);

        } else if (holder instanceof VHHeader) {
            ((VHHeader) holder).showSummary();
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows one row.
        return mData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private class VHHeader extends RecyclerView.ViewHolder {
        private TextView tvHeadTitle;

        VHHeader(View headerView) {
            super(headerView);
            tvHeadTitle = headerView.findViewById(R.id.tvHeadTitle);
        }

        private void showSummary() {
            tvHeadTitle.setTypeface(nirMalaBold);
            tvHeadTitle.setGravity(Gravity.LEFT);
            tvHeadTitle.setText(context.getResources().getString(R.string.comments));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView deleteOpinion;
        private TextView approvedComment;
        private TextView tvCommenter;
        private TextView tvOpinion;
        private View mRodView;

        ViewHolder(final View itemView) {
            super(itemView);
            deleteOpinion = itemView.findViewById(R.id.deleteOpinion);
            approvedComment = itemView.findViewById(R.id.approvedComment);
            tvCommenter = itemView.findViewById(R.id.tvCommenter);
            tvOpinion = itemView.findViewById(R.id.tvOpinion);
            this.mRodView = itemView;

            deleteOpinion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed here still includes the header offset, so the comment at
                    // mData index 0 reports 1.
                    OpinionAdapter.this.listener.deleteOpinion(v, getAdapterPosition());
                }
            });

            approvedComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpinionAdapter.this.listener.approvedDeny(v, getAdapterPosition());
                }
            });
        }

        private void showData(Temp temp) {
            tvCommenter.setTypeface(nirMalaRegular);
            tvOpinion.setTypeface(nirMalaRegular);
            // Set first: the approval label below is built on the commenter's name.
            tvCommenter.setText(temp.getCommenter() != null ? temp.getCommenter().getName() : "");

            // TOKEN is checked first, so the ACCESS_TOKEN branch is reached only when TOKEN is
            // empty. If no branch matches, both buttons keep the visibility they already had.
            if (!TextUtils.isEmpty(pref.getString("TOKEN", "")) && !temp.isDeletable()) {
                deleteOpinion.setVisibility(View.GONE);
                approvedComment.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(pref.getString("TOKEN", "")) && temp.isDeletable()) {
                approvedComment.setVisibility(View.GONE);
                deleteOpinion.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && approve.equalsIgnoreCase("Y")) {
                deleteOpinion.setVisibility(View.GONE);
                approvedComment.setVisibility(View.VISIBLE);
                approvedComment.setTextColor(context.getResources().getColor(R.color.colorWhite));
                // A positive approver value means the comment is approved, so the button offers
                // DENY.
                if (temp.getApproved_by() > 0) {
                    approvedComment.setText("DENY");
                    // Horizontal padding uses margin_padding22 and vertical padding uses
                    // margin_padding5.
                    approvedComment.setPadding(
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding22),
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding5),
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding22),
                            context.getResources().getDimensionPixelOffset(R.dimen.margin_padding5)
                    );
                    approvedComment.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
                    approvedComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.deny_icon, 0, 0, 0); // left

                    // Builds "name · " plus an icon plus "Approve". For the name "Ann", the text
                    // is 6 characters after the separator. The image then replaces index 5, the
                    // trailing space, and "Approve" fills indexes 6 to 13.
                    SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
                    mSpannableStringBuilder.append(tvCommenter.getText().toString());
                    mSpannableStringBuilder.append(" \u00B7 ");
                    mSpannableStringBuilder.setSpan(
                            new ImageSpan(context, R.drawable.sign_approved),
                            mSpannableStringBuilder.length() - 1,
                            mSpannableStringBuilder.length(),
                            0
                    );
                    mSpannableStringBuilder.append("Approve");
                    // Starts at name length + 2 (5 for "Ann"), so the styling covers the icon slot
                    // and "Approve" but not the name or the middle dot.
                    mSpannableStringBuilder.setSpan(
                            new TextAppearanceSpan(context, R.style.TextAppearance_Compat_Notification_Time),
                            tvCommenter.getText().toString().length() + 2,
                            mSpannableStringBuilder.length(),
                            0
                    );
                    mSpannableStringBuilder.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.colorDivider)),
                            tvCommenter.getText().toString().length() + 2,
                            mSpannableStringBuilder.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    );
                    if (temp.getApproved_by() > 0) {
                        tvCommenter.setText(mSpannableStringBuilder);
                    }
                } else {
                    // Unapproved comments get a green APPROVE button and keep the plain commenter
                    // name set above.
                    approvedComment.setText("APPROVE");
                    approvedComment.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    approvedComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approved_icon, 0, 0, 0); // left
                }
            }

            // A null or empty comment leaves tvOpinion's text as it is.
            if (!TextUtils.isEmpty(temp.getComment()))
                tvOpinion.setText(temp.getComment());
        }
    }

    /**
     * Implemented by the owning screen to delete a comment or toggle its approval.
     */
    public interface MyAdapterListener {
        void deleteOpinion(View view, int position);

        void approvedDeny(View view, int position);
    }
}
