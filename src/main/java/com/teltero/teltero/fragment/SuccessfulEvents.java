/*
 * Shows a single-column list of success stories or events fetched over Retrofit, with live search,
 * a submit-story button and taps that open detail, edit or comment fragments. onActivityCreated
 * stores the context and calls initUi, which builds the toolbar, search field and list. initUi
 * then uses the stored tokens to pick getSuccessEvent (a JsonObject whose "original" object holds
 * "data") or getSuccessStory (a bare JsonArray). Each successful response builds a new
 * SuccessEventAdapter over tempList, and the search listener filters whichever adapter is current.
 * The bottom navigation is hidden in initUi and shown again in onDetach.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.LaunchActivity;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.SuccessEventAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.holder.AllFaq;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SuccessfulEvents extends BaseFragment{

    /**
     * Assigned in onActivityCreated before initUi runs; initUi and both request callbacks read it
     * for preferences, assets, adapters and toasts.
     */
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaRegular, nirMalaBold;
    private RecyclerView mRecyclerView;
    private SuccessEventAdapter adapter;

    private ProgressBar pb;

    private TextView not_found, btnSubmitStory;
    private RelativeLayout allSuccessNoFound;
    /**
     * Backs the adapter and is indexed by every click handler, so positions from the adapter map
     * straight onto this list. getSuccessEvent appends to it, while getSuccessStory swaps in a new
     * list.
     */
    private ArrayList<Faq> tempList = new ArrayList<>();
    private AllFaq allResponse;
    /**
     * Reset to PAGE_START (1) in initUi before the first request, so each new view asks for page
     * 1.
     */
    private int currentPage = PAGE_START;
    private int width;
    private static final int PAGE_START = 1;
    /**
     * Set back to false whenever a non-empty page arrives.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu; the search menu itself is
        // inflated directly onto the fragment's own toolbar in initUi.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUi later looks up tBar, pbSuccess, rcvSuccess, allSuccessNoFound, not_found and
        // btnSubmitStory by id in this layout.
        return inflater.inflate(R.layout.success_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before initUi, which reads this.context for preferences and assets.
        // getView() is already non-null here because onCreateView has returned.
        context = getActivity();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // Three keys read from these preferences drive this screen: IS_LOGIN gates story
        // submission, and ACCESS_TOKEN and TOKEN pick the request to run.
        pref = this.context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(this.context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(this.context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.tBar);

        // The search menu is inflated here, so the action_search lookup further down must come
        // after this call.
        toolbar.inflateMenu(R.menu.search_menu);

        // Tints the back arrow black, so the layout's toolbar must declare a navigation icon for
        // this call to have one to tint.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));

        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.successful_events));

        // The activity instance is reached through a static accessor. The bottom bar stays hidden
        // while this screen is shown, and onDetach makes it visible again.
        if(MainActivity.getInstance().mBottomNav != null){
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }


        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer division rounds down: a 1080 px wide display gives 540, and a 1081 px one also
        // gives 540. The result is passed to every adapter built below.
        int halfWidth = displaymetrics.widthPixels / 2;

        width = halfWidth;
        // The search text a recreated view gets back must not filter into the fresh list through
        // the old adapter.
        tempList.clear();
        // With the adapter null, onQueryTextChange skips filtering until the first response has
        // built a new one.
        adapter = null;

        pb = getView().findViewById(R.id.pbSuccess);
        mRecyclerView = getView().findViewById(R.id.rcvSuccess);
        int space = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        // Adds margin_padding5 pixels of spacing around each item.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(space));

        // A span count of 1 makes the grid behave like a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(mLayoutManager);

        allSuccessNoFound = getView().findViewById(R.id.allSuccessNoFound);

        not_found = getView().findViewById(R.id.not_found);
        btnSubmitStory = getView().findViewById(R.id.btnSubmitStory);
        not_found.setTypeface(nirMalaRegular);

        //search view
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // search_src_text is the AppCompat id of the SearchView's text field. Its text colour is
        // set to black, the same colour as the tinted back arrow.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering happens on
                // every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(adapter != null){
                    // Runs on each keystroke against whichever adapter is current at that moment.
                    adapter.getFilter().filter(newText);
                }
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation,R.anim.enter_animation);
                // Popping the back stack returns to the previous fragment. The transition override
                // runs first so that it applies to this exit.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        btnSubmitStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing IS_LOGIN key reads as "", which fails the check. Any casing of
                // "success", such as "SUCCESS", passes.
                if(!pref.getString("IS_LOGIN", "").equalsIgnoreCase("success")){

                    showMessage(getResources().getString(R.string.need_login), getResources().getString(R.string.success_submit_title));

                }else{
                    Bundle bundle = new Bundle();
                    HistoryInput inputFragment = new HistoryInput();
                    // "NEW" marks a fresh story for HistoryInput; the edit path in getSuccessEvent
                    // sends "EDITE" together with the story.
                    bundle.putString("STORY_TYPE", "NEW");
                    inputFragment.setArguments(bundle);
                    getActivity().overridePendingTransition(R.anim.enter_animation,R.anim.exit_animation);
                    myCommunicator.setContentFragment(inputFragment, true);
                }

            }
        });


        //get all success story
        tempList.clear();

        // When offline, no request is sent: the progress bar never appears, the list stays empty
        // and only the dialog is shown.
        if(AppConstant.isOnline(context)){
            currentPage = PAGE_START;
            // Example: ACCESS_TOKEN "abc" with an empty TOKEN calls getSuccessEvent("abc", 1).
            // ACCESS_TOKEN "abc" with TOKEN "x", or an empty ACCESS_TOKEN, falls through to
            // getSuccessStory(1).
            if(!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))){
                getSuccessEvent(pref.getString("ACCESS_TOKEN", ""), currentPage);

            }else{
                getSuccessStory(currentPage);
            }

        }else{

            AppConstant.openDialog(context, "No Internet", this.context.getResources().getString(R.string.internet_error));

        }
    }


    /**
     * Fetches one page of the token holder's own events. Its currentPage parameter shadows the
     * field of the same name.
     */
    private void getSuccessEvent(String token, int currentPage){
        pb.setVisibility(View.VISIBLE);

        // A client is built for every call. Retrofit uses the first converter that accepts a type,
        // and the scalars converter handles only strings and primitives, so JsonObject bodies go
        // to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService interfaceApi = retrofit.create(ApiService.class);

        Call<JsonObject> call = interfaceApi.getSuccessEvent(token, currentPage);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress bar is hidden before any checks, so it clears on every response,
                // including one without a body.
                pb.setVisibility(View.GONE);

                JsonObject res = response.body();

                // error responses carry no body
                if(res == null){
                    return;
                }

                JsonObject originalRes = res.get("original").getAsJsonObject();

                // serializeNulls keeps null fields in the logged JSON, so the log shows every key
                // the server sent.
                String resToString = new GsonBuilder().serializeNulls().create().toJson(res);

                Log.e("response", resToString);

                // A non-null body with any success code other than 200 is dropped without any
                // change on screen.
                if(response.code() == 200){
                    if(originalRes.has("data")){
                        String originalJson = new GsonBuilder().serializeNulls().create().toJson(originalRes);

                        // The "original" object is serialised back to a string and then parsed
                        // into AllFaq, whose getData() supplies the page items.
                        allResponse = new Gson().fromJson(originalJson, AllFaq.class);

                        // An empty data array shows the not-found panel, but any items already in
                        // tempList stay in it.
                        if(allResponse.getData().size() > 0){
                            allSuccessNoFound.setVisibility(View.GONE);

                            isLoading = false;

                            // This appends rather than replaces, so pages accumulate in tempList.
                            // initUi clears the list before the first request, so page 1 starts
                            // empty.
                            tempList.addAll(allResponse.getData());
                            // A new adapter is built over the same growing list on each page. For
                            // example, a page of 10 items followed by a page of 5 gives an adapter
                            // with 15 items.
                            adapter = new SuccessEventAdapter(context, width, tempList, new SuccessEventAdapter.MyAdapterListener() {
                                @Override
                                public void itemDetails(View view, int position) {
                                    EventDetails eventFragment = new EventDetails();
                                    Bundle bundle = new Bundle();
                                    // The Faq at the tapped position is handed to EventDetails as
                                    // a Parcelable under the key VIDEO_DETAILS.
                                    bundle.putParcelable("VIDEO_DETAILS", tempList.get(position));
                                    eventFragment.setArguments(bundle);
                                    getActivity().overridePendingTransition(R.anim.exit_animation,R.anim.enter_animation);
                                    myCommunicator.setContentFragment(eventFragment, true);
                                }

                                @Override
                                public void itemEdit(View view, int position) {

                                    Bundle bundle = new Bundle();
                                    HistoryInput inputFragment = new HistoryInput();
                                    // "EDITE" together with STORY tells HistoryInput to open the
                                    // existing story for editing.
                                    bundle.putString("STORY_TYPE", "EDITE");
                                    bundle.putParcelable("STORY",  tempList.get(position));
                                    inputFragment.setArguments(bundle);
                                    getActivity().overridePendingTransition(R.anim.enter_animation,R.anim.exit_animation);
                                    myCommunicator.setContentFragment(inputFragment, true);
                                }

                                @Override
                                public void showComments(View view, int position) {
                                    Bundle bundle = new Bundle();
                                    Comments commentFragment = new Comments();
                                    // The Comments fragment receives USER_TYPE "admin" along with
                                    // the tapped story.
                                    bundle.putString("USER_TYPE", "admin");
                                    bundle.putParcelable("STORY", tempList.get(position));
                                    commentFragment.setArguments(bundle);
                                    getActivity().overridePendingTransition(R.anim.enter_animation,R.anim.exit_animation);
                                    myCommunicator.setContentFragment(commentFragment, true);
                                }
                            });

                            mRecyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        } else{
                            allSuccessNoFound.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the progress bar: no message is shown and the list
                // is left unchanged.
                pb.setVisibility(View.GONE);


            }
        });

    }

    /**
     * Fetches one page of stories without a token; the server replies with a bare JSON array
     * instead of the wrapped object.
     */
    private void getSuccessStory(int page){

        pb.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService interfaceApi = retrofit.create(ApiService.class);

        Call<JsonArray> call = interfaceApi.getSuccessStory(page);

        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                pb.setVisibility(View.GONE);

                JsonArray res = response.body();

                String resToString = new GsonBuilder().serializeNulls().create().toJson(res);
                Log.e("response", resToString);

                if(response.code() == 200){
                    // An empty array changes nothing on screen, not even the not-found panel.
                    if(res.size() > 0){

                        // The anonymous TypeToken subclass keeps the generic type List<Faq>, which
                        // Gson needs to build typed elements.
                        Type dataSetListType = new TypeToken<List<Faq>>(){}.getType();

                        // Gson creates an ArrayList for a List type, so the result fits the
                        // ArrayList field. It replaces the previous list instead of adding to it.
                        tempList =  new Gson().fromJson(res, dataSetListType);

                        if(tempList.size() > 0){
                            allSuccessNoFound.setVisibility(View.GONE);


                            isLoading = false;

                            // The listener reads the tempList field when an item is tapped, so it
                            // always indexes the list this adapter was built with.
                            adapter = new SuccessEventAdapter(context, width, tempList, new SuccessEventAdapter.MyAdapterListener() {
                                @Override
                                public void itemDetails(View view, int position) {
                                    EventDetails eventFragment = new EventDetails();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("VIDEO_DETAILS", tempList.get(position));
                                    eventFragment.setArguments(bundle);
                                    getActivity().overridePendingTransition(R.anim.exit_animation,R.anim.enter_animation);
                                    myCommunicator.setContentFragment(eventFragment, true);
                                }

                                @Override
                                public void itemEdit(View view, int position) {
                                    // On this path, edit and comments only show a short toast; no
                                    // fragment is opened.
                                    Toast.makeText(context, "Edit", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void showComments(View view, int position) {
                                    Toast.makeText(context, "show comments", Toast.LENGTH_SHORT).show();
                                }
                            });

                            mRecyclerView.setAdapter(adapter);

                            adapter.notifyDataSetChanged();

                        } else{
                            allSuccessNoFound.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Same as the event request: a failure hides the progress bar and nothing else.
                pb.setVisibility(View.GONE);
            }
        });
    }


    // login prompt dialog; OK restarts the app
    private void showMessage(String title, String message){

        // get alert.xml view
        View view = LayoutInflater.from(getContext()).inflate(R.layout.alert, null); // init alert box
        // The dialog is created first and given the custom view afterwards. Its own title and
        // message are not used; the text goes into the inflated alert layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setView(view);

        TextView alertTitle = view.findViewById(R.id.alertTitle);
        TextView alertDesc = view.findViewById(R.id.alertDesc);
        alertTitle.setText(title);
        alertDesc.setText(message);

        View btnOK = view.findViewById(R.id.btnOk);
        View btnNO = view.findViewById(R.id.btnNO);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The app is restarted first, then the dialog is dismissed, and the current
                // activity is finished only if the fragment is still attached.
                LaunchActivity.reStart(getActivity());
                alertDialog.dismiss();

                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        });

        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leaves the user on this list without starting the submission.
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Restores the bottom navigation hidden in initUi.
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
