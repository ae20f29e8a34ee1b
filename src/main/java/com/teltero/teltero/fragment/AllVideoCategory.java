/*
 * Lists the videos for one tag in a single column, filters them through a search box in the
 * toolbar, and opens a detail screen for the tapped video. Its arguments must hold a Tiny under
 * TAG_OBJ and a positive CATEGORY_ID, which is what AllTag supplies. initUi sets up the toolbar,
 * search menu and list. When both arguments are present and the device is online, it posts
 * animal_id, tag_id and category_id to getAllVideo. The response callback replaces videos and
 * creates the adapter field that the search listener filters. Row clicks send the chosen Tiny to
 * VideoDetails.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.AllVideoCategoryAdapter;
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

public class AllVideoCategory extends BaseFragment {

    private RecyclerView mRecyclerView;
    /**
     * Holds half the screen width in pixels, which is passed to the video adapter.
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
     * Each successful response replaces this list, and the row-click listener indexes into it by
     * adapter position.
     */
    private ArrayList<Tiny> videos = new ArrayList<>();
    /**
     * Stays null until a non-empty response arrives, so any typing in the search box before that
     * does nothing.
     */
    private AllVideoCategoryAdapter adapter;
    /**
     * Starts as an empty Tiny and is replaced by the TAG_OBJ argument in initUi.
     */
    private Tiny tag = new Tiny();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment for options-menu callbacks. The menu itself is inflated straight
        // into the toolbar in initUi.
        setHasOptionsMenu(true);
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
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a display 720 pixels wide gives 360.
        width = metrics.widthPixels / 2;

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // The menu goes into the layout's toolbar because the activity's action bar is hidden
        // above. This inflation must come before the findItem lookup for action_search below.
        toolbar.inflateMenu(R.menu.search_menu);

        Drawable navigationIcon = toolbar.getNavigationIcon();
        navigationIcon.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));

        pb = getView().findViewById(R.id.pbAllVideo);
        mRecyclerView = getView().findViewById(R.id.rcvAllVideoType);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(margin));
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // The menu item's action view must be an androidx SearchView, or this cast fails.
        SearchView searchView = (SearchView) item.getActionView();
        // Reaches the SearchView's inner text field through its appcompat id so the typed text can
        // be set to black.
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every text change, and the adapter's Filter decides how the query
                // matches rows.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        });

        // A missing CATEGORY_ID reads as 0. Without both arguments, no request is sent and no
        // title is set.
        if (bundle.getParcelable("TAG_OBJ") != null && bundle.getInt("CATEGORY_ID", 0) > 0)
        {
            tag = bundle.getParcelable("TAG_OBJ");
            JsonObject object = new JsonObject();
            // If tag is null, the body carries only category_id.
            if(tag != null){
                object.addProperty("animal_id", tag.getAnimal_id());
                object.addProperty("tag_id", tag.getTag_id());
            }

            // For example, a tag with animal_id 3 and tag_id 12 and a CATEGORY_ID of 7 give
            // {"animal_id":3,"tag_id":12,"category_id":7}.
            object.addProperty("category_id",bundle.getInt("CATEGORY_ID"));

            if (AppConstant.isOnline(context)) {
                getAllVideo(object);
            } else {
                AppConstant.openDialog(context,"No Internet",context.getResources().getString(R.string.internet_error));
            }

            // The title comes from the tag's category name and is set whether or not the request
            // was sent.
            toolbar.setTitle(tag.getCategory_name());
        }


        // These views are looked up after the request is queued. Retrofit delivers callbacks on
        // the main thread after initUi returns, so they are assigned by the time the reply is
        // handled.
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

    }

    /**
     * Builds its own Retrofit client the same way getAllTagList does and posts the body to
     * getAllVideo.
     */
    private void getAllVideo(JsonObject object) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> call = service.getAllVideo(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject object = response.body();
                // Logs the whole body at error level under the tag "response". Gson writes "null"
                // when the body is null.
                Log.e("response",new Gson().toJson(object));
                // A missing or null "tag_videos" leaves the list empty, which shows the not-found
                // panel.
                if (response.code() == 200 && object != null) {
                    // Clearing first is what makes the list empty when no array replaces it.
                    videos.clear();
                    Type type = new TypeToken<ArrayList<Tiny>>() {
                    }.getType();
                    // isJsonArray is false for JsonNull, objects and primitives, so only a real
                    // array is parsed.
                    if (object.has("tag_videos") && object.get("tag_videos").isJsonArray())
                        videos = new Gson().fromJson(object.get("tag_videos").getAsJsonArray(), type);

                    if (videos.size() > 0) {
                       // Assigning the field here is what gives the search listener an adapter to
                       // filter.
                       adapter = new AllVideoCategoryAdapter(context, width, videos, new AllVideoCategoryAdapter.MyAdapterListener() {
                           @Override
                           public void itemRowClick(View view, int position) {
                               VideoDetails videoDetails = new VideoDetails();
                               // The click position is used as an index into videos.
                               Tiny video = videos.get(position);
                               Bundle bundle = new Bundle();
                               bundle.putParcelable("VIDEO_DETAILS",video);
                               videoDetails.setArguments(bundle);
                               getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                               // Pushes the detail screen through myCommunicator, which is
                               // inherited from BaseFragment.
                               myCommunicator.setContentFragment(videoDetails, true);
                           }
                       });
                        mRecyclerView.setAdapter(adapter);
                    } else
                        allVideoNoFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call only hides the progress bar; any earlier adapter stays in place.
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
