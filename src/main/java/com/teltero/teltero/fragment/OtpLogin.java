/*
 * Lets a user enter the OTP for the mobile number passed in the fragment arguments, log in with
 * it, or ask the server for a fresh OTP. onCreateView stores the arguments, and onActivityCreated
 * sets the context and runs initUi, which sets up the views, the click listeners and an
 * asynchronous Firebase token lookup saved to the "MyPref" preferences. The login button sends
 * mobile_no, otp and fcm_token to farmerLogin, which on success writes the login state to
 * preferences and restarts MainActivity. The resend button calls getOtp, whose success response
 * replaces the stored mobile number used by later logins. Both requests show the progress bar
 * until their callback runs.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.utils.AppConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class OtpLogin extends BaseFragment {

    private TextInputEditText etUserOtp;
    private TextView btnLoginOtp, tvOtpTitle, tvOtpCont;
    private TextView btnResetOtp;
    private int height;
    /**
     * Starts empty and stays non-null: it is filled from the "MOBILE" argument, then replaced by
     * the number getOtp's success response returns, and sent as mobile_no on login.
     */
    private String mobile = "";
    private ProgressBar pb;

    private Typeface nirMalaRegular, nirMalaBold;
    private Context context;
    /**
     * The "MyPref" file that this fragment writes FCM_TOKEN, IS_LOGIN, TOKEN, FARMER_RESPONSE and
     * ACCESS_TOKEN into through the editor below.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Bundle bundle;

    public OtpLogin() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments returns null when the fragment was added without arguments, which is why
        // initUi checks bundle before reading MOBILE.
        bundle = getArguments();
        return inflater.inflate(R.layout.otp_log, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // initUi needs both getView() and the host activity, so it runs here rather than in
        // onCreate.
        initUi();
    }

    private void initUi() {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // getNavigationIcon returns null when the toolbar has no navigation icon, so the layout
        // must define one for this tint to work.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolBar));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorBlack));
        toolbar.setTitle("SET OTP");

        // Typeface.createFromAsset throws if the font file is absent from the assets folder.
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        pb = getView().findViewById(R.id.pbOtpLog);
        tvOtpTitle = getView().findViewById(R.id.tvOtpTitle);
        tvOtpCont = getView().findViewById(R.id.tvOtpCont);
        btnLoginOtp = getView().findViewById(R.id.btnLoginOtp);
        btnResetOtp = getView().findViewById(R.id.btnResetOtp);
        etUserOtp = getView().findViewById(R.id.etUserOtp);

        // On focus the cursor moves to the end of the existing text, so with "12" already typed, a
        // tap anywhere in the field puts the cursor after the 2 and new digits are appended.
        View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
            if (hasFocus) {
                TextInputEditText textInputEditText = ((TextInputEditText) view);
                textInputEditText.setSelection(textInputEditText.getText().length());
            }
        };
        etUserOtp.setOnFocusChangeListener(focusChangeListener);

        btnLoginOtp.setTypeface(nirMalaBold);
        etUserOtp.setTypeface(nirMalaRegular);

        if (bundle != null) {
            // A missing MOBILE key gives the "" default, so mobile is never null.
            mobile = bundle.getString("MOBILE", "");
        }

        btnLoginOtp.setOnClickListener(view -> {
            bundle.getInt("OTP", 0);
            // Trimming makes whitespace-only input count as empty; an empty OTP does nothing, and
            // no message is shown.
            String userOtp = etUserOtp.getText().toString().trim();
            boolean isValid = true;

            if (TextUtils.isEmpty(userOtp)) {
                isValid = false;
            }

            if (isValid) {
                if (AppConstant.isOnline(context)) {
                    JsonObject loginDetails = new JsonObject();
                    loginDetails.addProperty("mobile_no", mobile);
                    loginDetails.addProperty("otp", userOtp);
                    // The token comes from the Firebase lookup at the end of initUi, which is
                    // asynchronous, so an early tap can send "".
                    loginDetails.addProperty("fcm_token", pref.getString("FCM_TOKEN", ""));
                    farmerLogin(loginDetails);
                } else {
                    AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
                }
            }
        });

        btnResetOtp.setOnClickListener(v -> {
            // The field is cleared before the new OTP is requested, so the previous code cannot be
            // submitted with the new one.
            etUserOtp.setText("");
            if (AppConstant.isOnline(context)) {
                getOtp(mobile);
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        });


        toolbar.setNavigationOnClickListener(v -> {
            getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
            getActivity().getSupportFragmentManager().popBackStack();
        });


        // addOnSuccessListener with an Activity scopes the listener to that activity's lifecycle.
        // An empty token is not stored, so any token saved earlier is kept.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), instanceIdResult -> {
                    String fcmToken = instanceIdResult.getToken();
                    if (!TextUtils.isEmpty(fcmToken)) {
                        editor.putString("FCM_TOKEN", fcmToken);
                        editor.apply();
                    }
                });
    }

    /**
     * Builds a Retrofit client on each call and posts the login JSON; Retrofit on Android runs
     * these callbacks on the main thread, so the views and toasts can be touched directly.
     */
    private void farmerLogin(JsonObject loginDetails) {
        pb.setVisibility(View.VISIBLE);
        new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class)
                .farmerLogin(loginDetails)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        pb.setVisibility(View.GONE);
                        JsonObject jsonObject = response.body();
                        // Non-2xx responses carry no parsed body
                        if (jsonObject == null) {
                            return;
                        }
                        boolean status = jsonObject.get("status").getAsBoolean();

                        // Success needs both HTTP 200 and "status" true; a 200 reply with status
                        // false goes to the error branch.
                        if (response.code() == 200 && status) {
                            // Four values are saved: the login flag, the auth_token as TOKEN, the
                            // whole response serialized back to a JSON string, and ACCESS_TOKEN
                            // reset to empty.
                            editor.putString("IS_LOGIN", "success");
                            editor.apply();

                            editor.putString("TOKEN", jsonObject.get("auth_token").getAsString());
                            editor.apply();

                            editor.putString("FARMER_RESPONSE", new Gson().toJson(jsonObject));
                            editor.apply();

                            editor.putString("ACCESS_TOKEN", "");
                            editor.apply();

                            // This runs after every apply above, whose edits are already visible
                            // in memory, so the restarted activity reads the new login state.
                            MainActivity.reStart(context);
                            MainActivity.getInstance().finish();
                        } else {
                            JsonElement element = jsonObject.get("errors");
                            // A missing or JSON null "errors" falls back to the single "error"
                            // string. Only the first message is shown, and mobile_no errors take
                            // precedence over otp errors.
                            if (element != null && !(element instanceof JsonNull)) {
                                JsonObject errors = (JsonObject) element;
                                // Example: {"errors":{"mobile_no":[],"otp":["Invalid OTP"]}} skips
                                // mobile_no because its array is empty and toasts "Invalid OTP".
                                if (errors.has("mobile_no") && errors.getAsJsonArray("mobile_no").size() > 0) {
                                    Toast.makeText(context, errors.getAsJsonArray("mobile_no").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                                } else if (errors.has("otp") && errors.getAsJsonArray("otp").size() > 0) {
                                    Toast.makeText(context, errors.getAsJsonArray("otp").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // If neither "errors" nor "error" is present, the failed login
                                // shows nothing.
                                JsonElement error = jsonObject.get("error");
                                if (error != null)
                                    Toast.makeText(context, error.getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A network failure only hides the progress bar; the user gets no message.
                        pb.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The parameter shadows the mobile field, which is why the success branch writes through
     * OtpLogin.this.
     */
    private void getOtp(String mobile) {
        pb.setVisibility(View.VISIBLE);
        new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class)
                .getOTP(mobile)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        pb.setVisibility(View.GONE);
                        JsonObject jsonObject = response.body();
                        // The body is logged before the null check; Gson serializes a null body as
                        // "null".
                        Log.e("response", new Gson().toJson(jsonObject));
                        // Non-2xx responses carry no parsed body
                        if (jsonObject == null) {
                            return;
                        }
                        boolean status = jsonObject.get("status").getAsBoolean();

                        if (response.code() == 200 && status) {
                            // Later logins send the number the server echoed back rather than the
                            // one passed in the arguments.
                            OtpLogin.this.mobile = jsonObject.get("mobile").getAsString();
                        } else {
                            JsonElement element = jsonObject.get("errors");
                            if (element != null && !(element instanceof JsonNull)) {
                                JsonObject errors = (JsonObject) element;
                                // This endpoint reports its errors under "mobile", not "mobile_no"
                                // as the login endpoint does, and only the first message is shown.
                                if (errors.has("mobile")) {
                                    if (errors.getAsJsonArray("mobile").size() > 0) {
                                        Toast.makeText(context, errors.getAsJsonArray("mobile").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                JsonElement error = jsonObject.get("error");
                                if (error != null)
                                    Toast.makeText(context, error.getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        pb.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
