/*
 * Shows, in a one-column list, the tags the server returns for an animal and a category, and opens
 * a video list for the tapped tag. onActivityCreated stores the fragment arguments and calls
 * initUi. initUi styles the toolbar and sets up the list and the no-results panel. It posts both
 * ids to getAllTagList only when both are positive and the device is online. That request runs
 * asynchronously, and its callback replaces allTagList and builds an adapter. Row clicks read from
 * that same list and hand the chosen Tiny, with the category id, to AllVideoCategory.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AllTagAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AllTag extends BaseFragment {

    private RecyclerView mRecyclerView;
    /**
     * Holds half the screen width in pixels, set in initUi.
     */
    private int width;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaRegular, nirMalaBold;
    private ProgressBar pb;
    private RelativeLayout allVideoNoFound;
    private TextView not_found;
    private Bundle bundle;
    /**
     * Each successful response replaces this list rather than filling it, so it holds the list
     * handed to the newest adapter.
     */
    private ArrayList<Tiny> allTagList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.all_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity serves as the Context for preferences, assets, resources and the
        // offline dialog, both here and in the network callback.
        context = getActivity();
        // Arguments must be set before this fragment is shown, because initUi reads them straight
        // away.
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a display 1080 pixels wide gives 540.
        width = metrics.widthPixels / 2;

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);

        // getNavigationIcon returns null when the toolbar has no navigation icon, so the layout
        // must define one before the tint is applied.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        navigationIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));

        pb = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView = getView().findViewById(R.id.rcvAllVideoType);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(margin));
        // A span count of 1 lays the rows out as a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        allVideoNoFound = getView().findViewById(R.id.allVideoNoFound);
        not_found = getView().findViewById(R.id.not_found);
        not_found.setTypeface(nirMalaRegular);

        // The back arrow pops this fragment off the activity's back stack, which returns to the
        // screen that pushed it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // A missing key reads as 0. If either id is absent, no request is sent and the title is
        // not set.
        if (bundle.getInt("ANIMAL_ID", 0) > 0 && bundle.getInt("CATEGORY_ID", 0) > 0)
        {
            // For example, ANIMAL_ID 3 and CATEGORY_ID 7 produce the body
            // {"animal_id":3,"category_id":7}.
            JsonObject object = new JsonObject();
            object.addProperty("animal_id", bundle.getInt("ANIMAL_ID", 0));
            object.addProperty("category_id", bundle.getInt("CATEGORY_ID", 0));

            toolbar.setTitle(bundle.getString("CATEGORY_NAME",""));

            // When offline, only the dialog appears: the progress bar is never shown and the list
            // stays empty.
            if (AppConstant.isOnline(context)) {
                getAllTagList(object, bundle.getInt("CATEGORY_ID", 0));
            } else {
                AppConstant.openDialog(context,"No Internet",context.getResources().getString(R.string.internet_error));
            }

        }

    }

    /**
     * Builds a new Retrofit client on every call. The scalars converter is registered before Gson,
     * so plain-string types are handled by scalars and JSON types by Gson. catId is captured for
     * the row-click listener.
     */
    private void getAllTagList(JsonObject object, int catId) {
        // Stays visible until one of the two callbacks hides it.
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> call = service.getAllTagList(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject object = response.body();
                // Any other status code leaves the list and the not-found panel as they were, with
                // only the progress bar hidden.
                if (response.code() == 200 && !object.get("tag").isJsonNull()) {
                    Type type = new TypeToken<ArrayList<Tiny>>() {
                    }.getType();

                    allTagList.clear();
                    // Gson maps each element of the "tag" array to a Tiny through the ArrayList
                    // type token.
                    allTagList = new Gson().fromJson(object.get("tag").getAsJsonArray(), type);

                    // An empty array shows the no-results panel instead of setting an adapter.
                    if (allTagList.size() > 0) {
                        AllTagAdapter mAdapter = new AllTagAdapter(context, allTagList, new AllTagAdapter.MyAdapterListener() {
                            @Override
                            public void itemRowClick(View view, int position) {
                                AllVideoCategory allVideoCategory = new AllVideoCategory();
                                // The position is looked up in the same list that was handed to the
                                // adapter, so row positions match.
                                Tiny tag = allTagList.get(position);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG_OBJ",tag);
                                bundle.putInt("CATEGORY_ID",catId);
                                allVideoCategory.setArguments(bundle);
                                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                                // myCommunicator is inherited from BaseFragment and displays the
                                // new fragment in place of this one.
                                myCommunicator.setContentFragment(allVideoCategory, true);
                            }
                        });
                        mRecyclerView.setAdapter(mAdapter);
                    } else
                        allVideoNoFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call only hides the progress bar; no message is shown and the list
                // stays empty.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
