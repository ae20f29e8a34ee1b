/*
 * Builds the home grid from four fixed tiles plus one tile that depends on the session, and routes
 * each tap, by the tile's drawable id, to a screen through myCommunicator. The session is read
 * from MyPref: a non-empty ACCESS_TOKEN comes first, then a non-empty TOKEN, and with neither the
 * user is a guest. The same test picks the question tile's title, the screen that tile opens and
 * the notification endpoint. Notifications are fetched with Retrofit, turned into Faq items by
 * Gson and handed to AllNotification as a parcelable list.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.HomeAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.model.Faq;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.utils.AppConstant;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Home screen of MainActivity: a grid of tiles that open the learning videos, the FAQ, the
 * success stories, the notifications and, when logged in, the questions of the session.
 */
public class HomeDash extends BaseFragment implements HomeAdapter.MyAdapterListener {
    /**
     * Shared with the adapter, and read by itemRowClick to map a tapped position back to its tile.
     */
    private final ArrayList<Tiny> tiles = new ArrayList<>();
    private SharedPreferences pref;
    private ProgressBar pb;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_dash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The other screens hide the support action bar; home shows it again.
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        pb = view.findViewById(R.id.pbHome);

        // The fragment instance, and this list with it, survives while its view is rebuilt on
        // return from the back stack; without the clear, every return would add another set of
        // tiles.
        tiles.clear();
        tiles.add(tile(R.drawable.home_video, getString(R.string.learning_video)));
        tiles.add(tile(R.drawable.home_faq, getString(R.string.ask_question)));
        tiles.add(tile(R.drawable.home_story, getString(R.string.successful_events)));
        tiles.add(tile(R.drawable.home_notification, getString(R.string.title_notification)));
        // ACCESS_TOKEN is tested first, so a session holding both values gets the question_list
        // tile. A guest gets only the four fixed tiles.
        if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
            tiles.add(tile(R.drawable.home_question, getString(R.string.question_list)));
        } else if (!TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
            tiles.add(tile(R.drawable.home_question, getString(R.string.my_question)));
        }

        // The screen size sets the tile size. For example, at 1080 × 1920 px each tile is 1920 / 5
        // = 384 px high and 1080 / 2 = 540 px wide, two to a row.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RecyclerView rcvHome = view.findViewById(R.id.rcvHome);
        rcvHome.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false));
        rcvHome.setAdapter(new HomeAdapter(context, metrics.heightPixels / 5, metrics.widthPixels / 2, tiles, this));
    }

    /** A tile: its id is the drawable it shows, its name the title. */
    private Tiny tile(int drawable, String title) {
        // The title is passed as both of Tiny's string arguments.
        return new Tiny(drawable, title, title);
    }

    @Override
    public void itemRowClick(View view, int position) {
        // A tile's id is its drawable, so taps are routed by drawable resource id; a tile matching
        // no case does nothing.
        switch (tiles.get(position).getId()) {
            case R.drawable.home_video:
                myCommunicator.setContentFragment(new AllVideoType(), true);
                break;
            case R.drawable.home_faq:
                myCommunicator.setContentFragment(new FrequentlyQuestion(), true);
                break;
            case R.drawable.home_story:
                myCommunicator.setContentFragment(new SuccessfulEvents(), true);
                break;
            case R.drawable.home_notification:
                getNotifications();
                break;
            case R.drawable.home_question:
                // This repeats the test from onViewCreated, so the screen that opens matches the
                // title the tile shows.
                myCommunicator.setContentFragment(TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))
                        ? new MyQuestion() : new QuestionList(), true);
                break;
        }
    }

    /**
     * Fetches the notifications of the session (officer or farmer) and opens AllNotification with
     * them; a guest gets the empty list.
     */
    private void getNotifications() {
        String accessToken = pref.getString("ACCESS_TOKEN", "");
        String token = pref.getString("TOKEN", "");
        // A guest gets no request; AllNotification still opens, with an empty list.
        if (TextUtils.isEmpty(accessToken) && TextUtils.isEmpty(token)) {
            showNotifications(new ArrayList<Faq>());
            return;
        }
        if (!AppConstant.isOnline(context)) {
            AppConstant.openDialog(context, "No Internet", getString(R.string.internet_error));
            return;
        }
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        // When both values are set, the ACCESS_TOKEN endpoint is used.
        Call<JsonArray> call = TextUtils.isEmpty(accessToken)
                ? apiService.getAllNotificationFarmer(token) : apiService.getAllNotificationUser(accessToken);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                pb.setVisibility(View.GONE);
                // Only a 200 reply with a body opens the list; any other reply only stops the
                // spinner. isAdded stops a late reply from navigating after this fragment has left
                // its activity.
                if (response.code() == 200 && response.body() != null && isAdded()) {
                    // The TypeToken keeps the generic type, ArrayList<Faq>, that erasure would
                    // otherwise hide from Gson.
                    ArrayList<Faq> notifications = new Gson().fromJson(response.body(), new TypeToken<ArrayList<Faq>>() {
                    }.getType());
                    showNotifications(notifications);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    private void showNotifications(ArrayList<Faq> notifications) {
        AllNotification allNotification = new AllNotification();
        Bundle bundle = new Bundle();
        // Faq implements Parcelable, so the list can go into the Bundle as a parcelable list.
        bundle.putParcelableArrayList("NOTIFICATION_LIST", notifications);
        allNotification.setArguments(bundle);
        myCommunicator.setContentFragment(allNotification, true);
    }
}
