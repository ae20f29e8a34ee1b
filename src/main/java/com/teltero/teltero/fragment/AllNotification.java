/*
 * Lists notifications handed in through the arguments as a parcelable list of Faq items, without
 * any network call. The list is shown in a single-column grid, or the not-found view appears when
 * it is missing or empty. A tap uses the ACCESS_TOKEN and TOKEN values in "MyPref" to choose the
 * next screen. An admin session opens the question list, and a user session opens that item's
 * question details.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AllNotificationAdapter;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.model.Faq;

import java.util.ArrayList;

public class AllNotification extends BaseFragment {
    private Context context;
    private Bundle bundle;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ProgressBar pb;
    private RecyclerView mRecyclerView;
    private RelativeLayout allNotificationNoFound;
    private TextView not_found;
    /**
     * Starts empty but may become null after loading the arguments, since getParcelableArrayList
     * returns null when the key is absent.
     */
    private ArrayList<Faq> notificationList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses the all_video layout, so the progress bar, list and empty view are looked up by
        // that layout's ids.
        return inflater.inflate(R.layout.all_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));

        toolbar.setTitle(context.getResources().getString(R.string.title_notification));
        // The progress bar is looked up but never shown, because the data is already in the
        // arguments.
        pb = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView = getView().findViewById(R.id.rcvAllVideoType);

        int spacingInPixel = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(spacingInPixel));

        // A grid with one column behaves as a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        allNotificationNoFound = getView().findViewById(R.id.allVideoNoFound);
        not_found = getView().findViewById(R.id.not_found);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Without arguments the list stays empty and the not-found view is shown.
        if (bundle != null) {
            notificationList = bundle.getParcelableArrayList("NOTIFICATION_LIST");
        }
        // Both a null list and an empty one take the else branch and show the not-found view.
        if (notificationList != null && notificationList.size() > 0) {
            allNotificationNoFound.setVisibility(View.GONE);
            AllNotificationAdapter allNotificationAdapter = new AllNotificationAdapter(context, notificationList, new AllNotificationAdapter.MyAdapterListener() {
                @Override
                public void itemRowClick(View view, int position) {
                    // Admins (access token only) see the question list; users (token only) open the question
                    if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                        QuestionList questionList = new QuestionList();
                        getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                        myCommunicator.setContentFragment(questionList, true);
                    } else if (TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && !TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                        Bundle bundle = new Bundle();
                        QuestionDetails questionDetails = new QuestionDetails();
                        // The question id is taken from the tapped notification and passed to
                        // QuestionDetails under the key "ID".
                        bundle.putInt("ID", notificationList.get(position).getQuestion_id());
                        questionDetails.setArguments(bundle);
                        getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                        myCommunicator.setContentFragment(questionDetails, true);
                    }
                }
            });
            mRecyclerView.setAdapter(allNotificationAdapter);
        } else {
            allNotificationNoFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context as soon as the fragment attaches; onActivityCreated later overwrites
        // it with the activity.
        this.context = context;
    }
}
