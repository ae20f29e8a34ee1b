/*
 * Shows the categories of one animal in a two-column grid. The animal's id and name come from the
 * fragment arguments. initUi sets up the toolbar and grid and, only for a positive ANIMAL_ID while
 * online, calls getCategoryList. That request parses the "category" array into Tiny items and
 * builds an adapter over them. A tap on a category opens AllTag with the item's animal id,
 * category id and category name. An empty array shows the not-found view instead of the grid.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AllCategoryAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class AllCategory extends BaseFragment {
    private Context context;
    private Bundle bundle;
    private Typeface nirMalaBold, nirMalaRegular;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ProgressBar pb;
    /**
     * Half the screen width in pixels, handed to the adapter to match the two grid columns.
     */
    private int width;
    private RecyclerView mRecyclerView;
    private RelativeLayout allVideoNoFound;
    private TextView not_found;
    /**
     * Replaced by the parsed list on each successful response; the click handler reads this field,
     * so positions match the list the adapter was built with.
     */
    private ArrayList<Tiny> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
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

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a 1080-pixel-wide display gives width 540.
        width = displaymetrics.widthPixels / 2;

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        Drawable upArrow = toolbar.getNavigationIcon();
        upArrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));

        pb = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView = getView().findViewById(R.id.rcvAllVideoType);

        int spacingInPixel = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        // Adds spacing of margin_padding5 pixels between grid cells.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(spacingInPixel));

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

        // Arguments are required here. A missing or zero ANIMAL_ID loads nothing and leaves the
        // title unchanged.
        if (bundle.getInt("ANIMAL_ID", 0) > 0) {
            toolbar.setTitle(bundle.getString("ANIMAL_NAME", ""));
            if (AppConstant.isOnline(context)) {
                getCategoryList(bundle.getInt("ANIMAL_ID", 0));
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }
    }

    private void getCategoryList(int id) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);
        api.getCategoryList(id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // The progress bar is hidden before any check, so it also disappears on error
                // responses.
                pb.setVisibility(View.GONE);
                JsonObject jsonData = response.body();
                // serializeNulls keeps null fields in the logged copy of the whole body.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String toJson = gson.toJson(jsonData);
                Log.e("response<>", toJson);

                // Only a 200 response is handled. A null "category" leaves the grid empty and
                // shows no message.
                if (response.code() == 200) {
                    if (!jsonData.get("category").isJsonNull()) {
                        // A TypeToken is needed because the generic list type is erased at runtime
                        // and Gson would not otherwise know to build Tiny items.
                        final TypeToken<ArrayList<Tiny>> typeToken = new TypeToken<ArrayList<Tiny>>() {
                        };
                        categories.clear();
                        categories = new Gson().fromJson(jsonData.get("category").getAsJsonArray(), typeToken.getType());
                        // An empty array shows the not-found view and sets no adapter.
                        if (categories.size() > 0) {
                            AllCategoryAdapter allCategoryAdapter = new AllCategoryAdapter(context, width, categories, new AllCategoryAdapter.MyAdapterListener() {
                                @Override
                                public void itemRowClick(View view, int position) {
                                    // The position comes from the adapter and indexes the same
                                    // list it was built with.
                                    Tiny tiny = categories.get(position);
                                    AllTag allTag = new AllTag();
                                    Bundle bundle = new Bundle();
                                    // AllTag receives its ids and name through these argument
                                    // keys.
                                    bundle.putInt("ANIMAL_ID", tiny.getAnimal_id());
                                    bundle.putInt("CATEGORY_ID", tiny.getCategory_id());
                                    bundle.putString("CATEGORY_NAME", tiny.getCategory_name());
                                    allTag.setArguments(bundle);
                                    getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                                    myCommunicator.setContentFragment(allTag, true);
                                }
                            });
                            mRecyclerView.setAdapter(allCategoryAdapter);
                        } else {
                            allVideoNoFound.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A failed request only hides the progress bar; no message or empty view is shown.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
