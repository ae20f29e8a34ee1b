/*
 * Shows a server-fetched list of contacts in a one-column RecyclerView and opens the phone dialer
 * for a row the user taps. Which list is loaded depends on the tokens saved in the "MyPref"
 * preferences. With only TOKEN set, it loads the responsible list under the communication title.
 * With only ACCESS_TOKEN set, it loads the farmer list and adds a search box that filters the
 * adapter. onActivityCreated calls initUi, which sets up the toolbar and views and then starts one
 * asynchronous Retrofit request, whose callback parses the JSON into tempList and installs a
 * SolutionMobileAdapter; the bottom navigation hidden in initUi is shown again in onDetach.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.SolutionMobileAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.model.Temp;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SolutionMobile extends BaseFragment {

    private Context                    context;
    private Bundle                     bundle;
    private SharedPreferences           pref;
    private SolutionMobileAdapter adapter;
    private ProgressBar                pb;
    private SharedPreferences.Editor   editor;
    /**
     * One third of the screen width in pixels, computed in initUi and passed to every adapter
     * built by the two request callbacks.
     */
    private int width;
    private RecyclerView mRecyclerView;
    private TextView not_found;
    private Typeface nirMalaRegular, nirMalaBold;
    private RelativeLayout allVideoNoFound;
    /**
     * Replaced wholesale by each successful response; the row click listeners read this field at
     * tap time, so they always index the list that is currently shown.
     */
    private ArrayList<Temp> tempList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks; the search menu itself is inflated straight onto
        // the toolbar in initUi.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.all_video, container, false);

    }

    /**
     * Setup runs here rather than in onCreateView because initUi needs getView() and
     * getActivity(), which are both set by now.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Kept in a field because the Retrofit callbacks use it later to build the adapter and
        // start the dial intent.
        context = getActivity();
        bundle  = getArguments();
        initUi();


    }

    /**
     * Order matters here: the preferences must be read before the toolbar branch and the request,
     * and pb and mRecyclerView must be found before a request starts, because both request methods
     * and their callbacks use them.
     */
    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a 1080-pixel-wide display gives width = 360.
        width  = displaymetrics.widthPixels / 3;

        pref            = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor          = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the navigation icon black with SRC_ATOP so it stays visible on the colorBg toolbar
        // background.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources()
                .getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));

        // The bottom navigation is hidden while this screen is showing; the null check skips this
        // when the activity has no bottom navigation.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }

        // Exactly one of the two tokens must be non-empty to pick a branch; if both or neither are
        // set, the toolbar keeps its layout title with no menu, and the check further down sends
        // no request either.
        if (TextUtils.isEmpty(pref.getString("ACCESS_TOKEN","")) &&
                !TextUtils.isEmpty(pref.getString("TOKEN",""))){
             toolbar.setTitle(getResources().getString(R.string.communication_title));
        }else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN",""))
                && TextUtils.isEmpty(pref.getString("TOKEN",""))){
             // The search menu is added only in the ACCESS_TOKEN branch, so only the farmer list
             // can be filtered.
             toolbar.inflateMenu(R.menu.search_menu);

            toolbar.setTitle(getResources().getString(R.string.farmers_list));
            final MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            SearchView.SearchAutoComplete searchAutoCompleteTextView =
                    searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            searchAutoCompleteTextView.setTextColor(getResources().getColor(android.R.color.black));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter != null) {
                        // Filters on every keystroke; adapter stays null until a response has
                        // arrived, so typing before that does nothing.
                        adapter.getFilter().filter(newText);
                    }
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
        }



        pb              = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView   = getView().findViewById(R.id.rcvAllVideoType);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Empties any list left from an earlier run before a new request refills it.
        tempList.clear();


        allVideoNoFound = getView().findViewById(R.id.allVideoNoFound);
        not_found = getView().findViewById(R.id.not_found);
        not_found.setTypeface(nirMalaRegular);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen by popping the back stack, with the exit and enter animations
                // applied.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // When offline, only a dialog is shown, and the list stays empty.
        if (AppConstant.isOnline(context)) {

            if (!TextUtils.isEmpty(pref.getString("TOKEN", "")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                getResponsibleList(pref.getString("TOKEN", ""));
            } else if (TextUtils.isEmpty(pref.getString("TOKEN", "")) && !TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                getFarmerList(pref.getString("ACCESS_TOKEN", ""));
            }
        } else {
            AppConstant.openDialog(context,"No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Builds a fresh Retrofit client for each call. Retrofit tries converters in the order they
     * are added, so scalar types go to ScalarsConverterFactory and the JsonObject result goes to
     * Gson. The expected body looks like {"original": {"status": true, "users": [...]}}.
     */
    private void getResponsibleList(String token) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> call = service.getResponsibleList(token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Hidden first, so the progress bar also disappears on every early return below.
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                Log.e("tag", new Gson().toJson(jsonObject));
                // Retrofit gives a null body for unsuccessful responses, so the screen is left
                // unchanged in that case.
                if (jsonObject == null) {
                    return;
                }
                JsonObject finalObject = jsonObject.get("original").getAsJsonObject();
                if (response.code() == 200) {
                    if (finalObject != null) {
                        if (finalObject.get("status").getAsBoolean()) {
                            // A JSON null in "users" leaves the list without an adapter, so
                            // nothing is displayed.
                            if (!finalObject.get("users").isJsonNull()) {
                                JsonArray jsonArray = finalObject.get("users").getAsJsonArray();
                                // The TypeToken subclass records the generic ArrayList<Temp> type
                                // so Gson can build Temp elements rather than untyped maps.
                                Type listType = new TypeToken<ArrayList<Temp>>() {}.getType();
                                tempList = new Gson().fromJson(jsonArray, listType);
                                adapter = new SolutionMobileAdapter(context, width, tempList, new SolutionMobileAdapter.MyAdapterListener(){
                                    @Override
                                    public void itemRowClick(View view, int position) {
                                        try{
                                            // The click position is shifted down by one before
                                            // indexing tempList, so position 1 dials the first
                                            // entry; an out-of-range index throws and is caught
                                            // and printed below, and no dialer opens.
                                            String uri = "tel:" +tempList.get(position - (1)).getMobile_no();
                                            if(!TextUtils.isEmpty(uri)){
                                                // ACTION_DIAL only opens the dialer with the number
                                                // filled in, so the user still has to place the
                                                // call.
                                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                                context.startActivity(intent);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mRecyclerView.setAdapter(adapter);
                            }

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a network or conversion failure, only the progress bar is hidden; the list
                // and any earlier adapter stay as they were.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getResponsibleList, but here "original" is itself the array of entries, with no
     * status flag or "users" wrapper.
     */
    private void getFarmerList(String token) {
        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> call = service.getFarmerList(token);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                if (jsonObject == null) {
                    return;
                }
                JsonArray jsonArray = jsonObject.get("original").getAsJsonArray();
                if (response.code() == 200) {
                    // An empty array installs no adapter, so a list shown earlier would stay on
                    // screen.
                    if (jsonArray.size() > 0){
                        Type listType = new TypeToken<ArrayList<Temp>>() {}.getType();
                        tempList = new Gson().fromJson(jsonArray, listType);
                        adapter = new SolutionMobileAdapter(context, width, tempList, new SolutionMobileAdapter.MyAdapterListener(){
                            @Override
                            public void itemRowClick(View view, int position) {
                                try{
                                    // Same one-off index mapping as in the responsible list:
                                    // position 1 dials tempList entry 0.
                                    String uri = "tel:" +tempList.get(position - (1)).getMobile_no();
                                    if(!TextUtils.isEmpty(uri)){
                                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                        context.startActivity(intent);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                        mRecyclerView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As in the other request, a failure only stops the progress indicator.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the bottom navigation hidden in initUi. This runs whenever the fragment
        // detaches, whichever path it leaves by.
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



}
