/*
 * Shows the comments of one item passed in the fragment arguments and lets the user switch each
 * comment between approved and not approved. Once the activity exists, initUi styles the screen,
 * hides the action bar and bottom navigation, and, when the device is online with the expected
 * stored tokens and a published item, calls getCommentsEventAdmin. That request fills the list
 * from the "comments" array nested under "original" in the reply. A tap in the adapter sends the
 * opposite approval value through eventCommentAppDeny, and a successful reply detaches and
 * re-attaches the fragment so the list is fetched again.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.LaunchActivity;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.CommentEventAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.DividerItemDecoration;
import com.teltero.teltero.model.Faq;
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

public class Comments extends BaseFragment {
    private RecyclerView mRecyclerView;
    private Context context;
    private ProgressBar pb;
    private TextView not_found;
    private RelativeLayout allCommentsNoFound;
    private CommentEventAdapter adapter;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    /**
     * Replaced as a whole by each successful fetch; the approval callback indexes it by adapter
     * position, so it must stay the list the current adapter was built with.
     */
    private ArrayList<Temp> tempList = new ArrayList<>();
    private Bundle bundle;
    /**
     * Overwritten from the "STORY" argument in initUi, which then reads its publish flag and id.
     */
    private Faq faq = new Faq();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds it to the container
        // itself.
        return inflater.inflate(R.layout.all_comments, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in fields because initUi and both request callbacks read them instead of asking the
        // fragment again.
        context = getActivity();
        bundle = getArguments();
        // Runs after onCreateView, so getView() is already set for the lookups in initUi.
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // SRC_ATOP keeps the icon's shape and paints it black, so it stays visible on the colorBg
        // background set next.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        TextView tvTitle = getView().findViewById(R.id.tvTitleApp);
        ImageView homeBtn = getView().findViewById(R.id.homeBtn);
        homeBtn.setVisibility(View.GONE);
        tvTitle.setText(context.getResources().getString(R.string.comments));
        // Hidden while this screen is shown; onDetach makes it visible again.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        pb = getView().findViewById(R.id.pbComments);
        mRecyclerView = getView().findViewById(R.id.rcvComments);
        // The same pixel spacing goes into the divider decoration for every row.
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_padding5);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(spacing));

        int ORIENTATION = GridLayoutManager.VERTICAL;
        // One span makes the grid act as a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, ORIENTATION, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        allCommentsNoFound = getView().findViewById(R.id.allCommentsNoFound);
        not_found = getView().findViewById(R.id.not_found);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                // Popping the back stack returns to the screen that opened this one.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Without arguments nothing is requested and the list stays empty.
        if (bundle != null) {
            faq = bundle.getParcelable("STORY");
            if (AppConstant.isOnline(context)) {
                // Comments load only when ACCESS_TOKEN is non-empty, TOKEN is empty, and the
                // item's is_published equals 1; for example a stored access token with
                // is_published 0 gives the toast instead of a request.
                if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))
                        && TextUtils.isEmpty(pref.getString("TOKEN", ""))
                        && faq.getIs_published() == 1) {
                    getCommentsEventAdmin(pref.getString("ACCESS_TOKEN", ""), faq.getId());
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.message_comments_app), Toast.LENGTH_SHORT).show();
                }
            } else {
                AppConstant.openDialog(context, "No Internet",
                        context.getResources().getString(R.string.internet_error));
            }
        }
    }

    /**
     * A new Retrofit client is built for each call; Retrofit tries converters in the order they
     * were added, and the scalars converter handles only strings and primitives, so the JsonObject
     * reply falls through to Gson.
     */
    private void getCommentsEventAdmin(String ACCESS_TOKEN, int id) {

        pb.setVisibility(View.VISIBLE);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        ApiService client = retrofit.create(ApiService.class);

        Call<JsonObject> call = client.getCommentsEventAdmin(ACCESS_TOKEN, id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                // Hidden before any checks so it disappears whatever the reply holds.
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                // Error responses carry no body
                if (jsonObject == null) {
                    allCommentsNoFound.setVisibility(View.VISIBLE);
                    return;
                }
                // The reply is expected to wrap its payload as an object under "original".
                JsonObject original = jsonObject.get("original").getAsJsonObject();
                // serializeNulls keeps null fields in the logged copy so the log shows the full
                // reply.
                Gson gson = new GsonBuilder().serializeNulls().create();
                String json = gson.toJson(jsonObject);
                Log.e("response", json);
                // The list is shown only for status 200 with a non-empty "comments" array; a
                // missing key or an empty array shows the not-found layout.
                if (response.code() == 200 && original.has("comments")
                        && original.get("comments").getAsJsonArray().size() > 0) {
                    allCommentsNoFound.setVisibility(View.GONE);
                    Type listType = new TypeToken<ArrayList<Temp>>() {
                    }.getType();
                    // Gson maps each array element onto a Temp by field name.
                    tempList = new Gson().fromJson(original.get("comments").getAsJsonArray(), listType);
                    adapter = new CommentEventAdapter(context, tempList, new CommentEventAdapter.MyAdapterListener() {
                        @Override
                        public void approvedDeny(View v, int position) {
                            Temp temp = tempList.get(position);
                            JsonObject object = new JsonObject();
                            // Any positive is_approved counts as approved and sends 0; zero sends
                            // 1, so a comment with is_approved 2 is switched to 0.
                            if (temp.getIs_approved() > 0) {
                                object.addProperty("is_approved", 0);
                            } else {
                                object.addProperty("is_approved", 1);
                            }
                            // The token is read from preferences again at tap time rather than
                            // reused from the load.
                            eventCommentAppDeny(pref.getString("ACCESS_TOKEN", ""), object, temp.getId());
                        }
                    });
                    // Each load installs a new adapter instead of updating the old one.
                    mRecyclerView.setAdapter(adapter);
                } else {
                    allCommentsNoFound.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only the bar is hidden, so the list and the not-found layout keep whatever state
                // they had.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sends the body built by the tap, {"is_approved": n}, for comment id, and reloads the screen
     * on success.
     */
    private void eventCommentAppDeny(String ACCESS_TOKEN, JsonObject object, int id) {
        pb.setVisibility(View.VISIBLE);
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        ApiService client = retrofit.create(ApiService.class);

        Call<JsonObject> call = client.eventCommentAppDeny(ACCESS_TOKEN, object, id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                // The user may have left this screen while the request was pending.
                if (!isAdded()) {
                    return;
                }
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                // With no body nothing is reloaded, so the row keeps showing its old approval
                // state.
                if (jsonObject == null) {
                    return;
                }
                JsonObject original = jsonObject.get("original").getAsJsonObject();
                // Only a true "success" flag triggers the reload; false leaves the list untouched.
                if (original.get("success").getAsBoolean()) {
                    // Reload this fragment to show the updated comment list
                    final FragmentManager fragmentManager = getFragmentManager();
                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Reordering stays off for the detach.
                        fragmentTransaction.setReorderingAllowed(false);
                    }
                    // Detaching and re-attaching rebuilds this fragment's view, which runs the
                    // setup again and fetches a fresh list, so the toggled state comes from the
                    // server.
                    // The attach goes in a transaction of its own: in one transaction the
                    // fragment manager merges the pair into nothing. Both allow state loss, as
                    // the reply may come after the app has gone to the background.
                    fragmentTransaction.detach(Comments.this).commitNowAllowingStateLoss();
                    fragmentManager.beginTransaction().attach(Comments.this).commitNowAllowingStateLoss();
                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The list is left as it was, so the shown approval state is the one from before
                // the tap.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates the custom alert layout and wires its two buttons: ok restarts through
     * LaunchActivity and closes the current activity, NO only dismisses.
     */
    private void showMessage(String title, String message) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View v = li.inflate(R.layout.alert, null);

        // Build the Alert dialog
        final AlertDialog d = new AlertDialog.Builder(context).create();
        d.setView(v);
        TextView alertTitle = v.findViewById(R.id.alertTitle);
        TextView alertDesc = v.findViewById(R.id.alertDesc);
        alertTitle.setText(title);
        alertDesc.setText(message);
        // The ok button restarts the app and closes this activity
        v.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restart is started before the dialog closes; getActivity() is checked before
                // finish because the fragment may no longer be attached by then.
                LaunchActivity.reStart(getActivity());
                d.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        v.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }

        });
        // Show the dialog
        d.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the hiding in initUi so other screens get their bottom navigation back.
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; no requests or views are released here.
        super.onDestroy();
    }
}
