/*
 * Shows the animal entries returned by the server in a two-column grid and opens AllCategory for
 * the tapped entry, passing its id and name. initUi styles the toolbar and hides the bottom
 * navigation bar held by the MainActivity instance. It then sets up the grid and, when the device
 * is online, calls getAllVideoType. onDetach shows the bar again, so the two calls bracket the
 * time this fragment is attached. The response callback parses the "animals" array, reverses it,
 * and shares that list with both the adapter and the row-click listener.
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
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AllVideoTypeAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AllVideoType extends BaseFragment {

    private RecyclerView mRecyclerView;
    private int width;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaRegular, nirMalaBold;
    private ProgressBar pb;
    private RelativeLayout allVideoNoFound;
    private TextView not_found;
    /**
     * Each successful response replaces this list, and it is then reversed in place.
     */
    private List<Tiny> animals = new ArrayList<>();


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
        context = getActivity();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a display 1080 pixels wide gives 540, which is passed to
        // AllVideoTypeAdapter.
        width = metrics.widthPixels / 2;

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        navigationIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        // The title is fixed for this screen and comes from a string resource.
        toolbar.setTitle(context.getResources().getString(R.string.learning_video));

        // The bar is reached through MainActivity's static getInstance. It is hidden only when it
        // has been set, and onDetach restores it.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }
        pb = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView = getView().findViewById(R.id.rcvAllVideoType);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(margin));
        // A span count of 2 places the cells in two columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);


        allVideoNoFound = getView().findViewById(R.id.allVideoNoFound);
        not_found = getView().findViewById(R.id.not_found);
        not_found.setTypeface(nirMalaRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // When offline, only the dialog is shown and no request is made.
        if (AppConstant.isOnline(context)) {
            getAllVideoType();
        } else {
            AppConstant.openDialog(context,"No Internet",context.getResources().getString(R.string.internet_error));
        }

    }

    private void getAllVideoType() {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        // This endpoint takes no request body.
        Call<JsonObject> call = service.getAllVideoType();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject object = response.body();
                // Needs status 200 and an "animals" key; otherwise the list and the panel stay as
                // they were. Hiding the panel first clears it if it was showing.
                if (response.code() == 200 && object.has("animals")) {
                    allVideoNoFound.setVisibility(View.GONE);
                    animals.clear();
                    Type type = new TypeToken<List<Tiny>>() {}.getType();
                    // Through the List<Tiny> type token, Gson builds an ArrayList of Tiny from the
                    // array.
                    animals = new Gson().fromJson(object.get("animals").getAsJsonArray(), type);
                    // Reverses in place, so [A, B, C] from the server displays as C, B, A. Click
                    // positions index this same reversed list, so they match the grid.
                    Collections.reverse(animals);

                    if (animals.size() > 0) {
                        AllVideoTypeAdapter mAdapter = new AllVideoTypeAdapter(context, width, animals, new AllVideoTypeAdapter.MyAdapterListener() {
                            @Override
                            public void itemRowClick(View view, int position) {
                                Tiny tiny = animals.get(position);

                                // AllCategory receives the tapped entry's id and name as its
                                // arguments.
                                AllCategory allCategory = new AllCategory();
                                Bundle bundle = new Bundle();
                                bundle.putInt("ANIMAL_ID",tiny.getId());
                                bundle.putString("ANIMAL_NAME",tiny.getName());
                                allCategory.setArguments(bundle);
                                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                                myCommunicator.setContentFragment(allCategory, true);
                            }
                        });
                        mRecyclerView.setAdapter(mAdapter);
                    } else
                        allVideoNoFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call only hides the progress bar; the grid stays empty.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs when the fragment is removed from its activity and undoes the hiding done in
        // initUi.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
