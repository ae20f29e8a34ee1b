/*
 * Lists Faq questions and lets a search box narrow them by title. The constructor copies the
 * caller's list into tempList, and every filter pass rebuilds the shown list from that copy. The
 * results are written back into mData in place and the list is refreshed. Answered rows hide the
 * edit button and show a solver block with the answer's formatted update time; unanswered rows do
 * the reverse. Titles are shortened to 30 characters and descriptions to 70, each followed by
 * "...". Row, edit and delete taps go to the listener with the adapter position.
 */
package com.teltero.teltero.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.model.Faq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> implements Filterable {

    private LayoutInflater mInflater;
    private ArrayList<Faq> mData = new ArrayList<Faq>();
    /**
     * A copy taken once in the constructor. Filtering reads only this copy, so items added to the
     * caller's list later are dropped by the next filter pass.
     */
    private List<Faq> tempList;
    private MyAdapterListener listener;
    private Typeface nirMalaBold;
    private Context context;

    public QuestionAdapter(Context context, ArrayList<Faq> mData, MyAdapterListener listener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
        this.tempList = new ArrayList<Faq>(mData);
        this.listener = listener;
        this.nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
    }

    /* Search from field */
    private Filter myQFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Faq> filteredList = new ArrayList<Faq>();
            // A null or empty query brings back the whole snapshot.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(tempList);
            } else {
                // Case-insensitive substring match on the title. The query is lowercased and
                // trimmed, so " Fee" matches "Late fee". A null title never matches.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Faq faq : tempList) {
                    if (faq.getTitle() != null && faq.getTitle().toLowerCase().contains(filterPattern)) {
                        filteredList.add(faq);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Per the Filter contract, this runs on the UI thread after performFiltering finishes
            // on a worker thread. mData is the caller's list, so clearing and refilling it changes
            // that list too.
            mData.clear();
            // Raw cast: results.values always holds the List<Faq> built in performFiltering.
            mData.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    @Override
    public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.showData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Filter getFilter() {
        return myQFilter;
    }

    private String convertDateTime(String createdAt) {
        // Parses server timestamps such as "yyyy-MM-dd HH:mm:ss". The display form gives day, full
        // month name in the default locale, a typographic apostrophe and a two-digit year.
        SimpleDateFormat createdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MMMM ’yy", Locale.getDefault());
        String date = "";

        Date createdDate = null;
        // Any exception, including unparseable text, is printed and leaves createdDate null, which
        // produces "Date: N/A".
        try {
            createdDate = createdFormat.parse(createdAt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (createdDate == null) {
            date = "Date: N/A";
        } else date = displayFormat.format(createdDate);

        return date;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvQQDesc;
        private RelativeLayout viewSolver;
        private TextView tvOfcName;
        private TextView tvAnsTime;
        private RelativeLayout myQ;
        private View mRodView;
        private ImageView btnEdit;
        private ImageView btnDelete;

        ViewHolder(final View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvQQDesc = itemView.findViewById(R.id.tvQQDesc);
            viewSolver = itemView.findViewById(R.id.viewSolver);
            tvOfcName = itemView.findViewById(R.id.tvOfcName);
            tvAnsTime = itemView.findViewById(R.id.tvAnsTime);
            myQ = itemView.findViewById(R.id.myQ);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            this.mRodView = itemView;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionAdapter.this.listener.itemClick(v, getAdapterPosition());
                }
            });

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionAdapter.this.listener.itemEdit(v, getAdapterPosition());
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionAdapter.this.listener.itemDelete(v, getAdapterPosition());
                }
            });
        }

        private void showData(Faq faq) {
            tvTitle.setTypeface(nirMalaBold);

            // A non-null answer marks the question as solved, so it can no longer be edited.
            if (faq.getAnswer() != null) {
                myQ.setBackgroundColor(context.getResources().getColor(R.color.colorDivider));
                btnEdit.setVisibility(View.GONE);
                viewSolver.setVisibility(View.VISIBLE);
                tvAnsTime.setText(convertDateTime(faq.getAnswer().getUpdated_at()));
                // A small grey bold solver label, then a line break, then a fixed name literal.
                tvOfcName.setText(Html.fromHtml("<small><font color='#858585'><b>" + context.getString(R.string.solver)
                        + ": </b></font></small>" + "<br>" + "J. Doe"));
            } else {
                myQ.setBackgroundColor(context.getResources().getColor(R.color.colorRowBg));
                btnEdit.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the solver area's space, so answered and
                // unanswered rows keep the same layout.
                viewSolver.setVisibility(View.INVISIBLE);
            }

            /* Question title */
            if (!TextUtils.isEmpty(faq.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                String title = faq.getTitle();
                tvTitle.setVisibility(View.VISIBLE);
                // A 45-character title is shown as its first 30 characters plus "...", 33 in all.
                if (title.length() > 30) {
                    tvTitle.setText(title.substring(0, 30) + "...");
                } else {
                    tvTitle.setText(title);
                }
            } else {
                // A missing title hides the text but keeps its space.
                tvTitle.setVisibility(View.INVISIBLE);
            }

            /* Question Description */
            if (!TextUtils.isEmpty(faq.getDescription())) {
                tvQQDesc.setVisibility(View.VISIBLE);
                String description = faq.getDescription();
                // A 100-character description is cut to 70 characters plus "...", 73 in all.
                if (description.length() > 70) {
                    tvQQDesc.setText(description.substring(0, 70) + "...");
                } else {
                    tvQQDesc.setText(description);
                }
            } else {
                tvQQDesc.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Implemented by the owning screen to open, edit or delete a question.
     */
    public interface MyAdapterListener {
        void itemClick(View view, int position);

        void itemEdit(View view, int position);

        void itemDelete(View view, int position);
    }
}
