/*
 * Asks the server to start password recovery for an email address and, when it accepts, opens
 * HaveOtp to enter the code. initUi sets up the toolbar, fonts and listeners once the activity
 * exists. The send button runs verifyData, which checks the email through
 * AppConstant.validateEmail and, when online, passes {"email": ...} to passwordRequest. The
 * server's message is toasted, and a successful reply opens HaveOtp exactly as the "have OTP"
 * button does. Toolbar navigation pops the back stack.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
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

public class PasswordRequest extends BaseFragment {

    private TextInputEditText etEmailRequest;
    private TextView levelPassword, requestPasswordBtn, btnHaveOpt;

    private ProgressBar pb;
    private Typeface nirMalaRegular, nirMalaBold;
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public PasswordRequest() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments();
        return inflater.inflate(R.layout.password_request, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initUi();
    }

    private void initUi() {
        // Opens the same "MyPref" preferences file that OtpLogin writes its login state to.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");


        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Needs a navigation icon in the toolbar layout, since getNavigationIcon returns null
        // without one.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(getResources().getString(R.string.password_recover));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorBlack));


        pb = getView().findViewById(R.id.pbOtp);

        levelPassword = getView().findViewById(R.id.levelPassword);
        requestPasswordBtn = getView().findViewById(R.id.requestPasswordBtn);
        btnHaveOpt = getView().findViewById(R.id.btnHaveOpt);
        etEmailRequest = getView().findViewById(R.id.etEmailRequest);

        etEmailRequest.setTypeface(nirMalaRegular);

        requestPasswordBtn.setTypeface(nirMalaBold);
        btnHaveOpt.setTypeface(nirMalaBold);

        // Moves the cursor to the end of the typed email whenever the field gains focus, so
        // further typing appends.
        View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
            if (hasFocus) {
                TextInputEditText textInputEditText = ((TextInputEditText) view);
                textInputEditText.setSelection(textInputEditText.getText().length());
            }
        };
        etEmailRequest.setOnFocusChangeListener(focusChangeListener);
        toolbar.setNavigationOnClickListener(v -> {
            getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
            getActivity().getSupportFragmentManager().popBackStack();
        });
        requestPasswordBtn.setOnClickListener(v -> verifyData());
        btnHaveOpt.setOnClickListener(v -> openHaveOtp());
    }

    /**
     * Both the button and a successful request reach HaveOtp through here, each with the same
     * MESSAGE text; myCommunicator comes from BaseFragment.
     */
    private void openHaveOtp() {
        HaveOtp haveOtp = new HaveOtp();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", getResources().getString(R.string.password_message));
        haveOtp.setArguments(bundle);
        // The transition is set before the fragment is added so that the switch to HaveOtp uses
        // these animations.
        getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
        myCommunicator.addContentFragment(haveOtp, true);
    }

    private void verifyData() {
        // Clears any error left from an earlier attempt before the email is validated again.
        etEmailRequest.setError(null);
        String email = etEmailRequest.getText().toString().trim();
        boolean isValid = true;

        if (!AppConstant.validateEmail(email, etEmailRequest, context)) {
            isValid = false;
        }

        if (isValid) {
            JsonObject requestData = new JsonObject();
            requestData.addProperty("email", email);
            // serializeNulls only affects this log line; email comes from toString() and is never
            // null.
            Gson gson = new GsonBuilder().serializeNulls().create();
            Log.e("response<>", gson.toJson(requestData));

            if (AppConstant.isOnline(context)) {
                passwordRequest(requestData);
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }
    }

    /**
     * Asks the server to mail an OTP for the email. Its message is shown either way; on success
     * HaveOtp opens as the "have OTP" button opens it.
     */
    private void passwordRequest(JsonObject requestData) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);
        api.passwordRequest(requestData).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject jsonData = response.body();
                if (jsonData != null) {
                    // The message is shown whenever a body arrives, success or not, and needs a
                    // "message" key in it.
                    Toast.makeText(context, jsonData.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    // This endpoint reports success under "success", not the "status" key the OTP
                    // endpoints use; both it and HTTP 200 are needed to move on.
                    if (response.code() == 200 && jsonData.get("success").getAsBoolean()) {
                        openHaveOtp();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed request only hides the progress bar and logs the cause; nothing is
                // shown to the user.
                pb.setVisibility(View.GONE);
                Log.e("response", "" + t.getMessage());
            }
        });
    }
}
