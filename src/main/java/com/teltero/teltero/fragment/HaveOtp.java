/*
 * Runs a password reset from a form of email, OTP, new password and retyped password.
 * onActivityCreated stores the context and the arguments bundle, then calls initUi, which binds
 * the views, applies the two fonts, shows the bundle's MESSAGE text and hooks the button to
 * verifyData. verifyData checks the fields in a fixed order and calls passwordReset only when
 * every check passes and the device is online. passwordReset posts the values with Retrofit and
 * reports back through a toast, so context and bundle must be set before initUi runs.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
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

/**
 * Password recovery screen. The user enters an email, an OTP and a new password twice, and a reset
 * the server accepts moves on to the AdminLogin screen.
 */
public class HaveOtp extends BaseFragment {

    /**
     * Set in onActivityCreated and used by initUi, verifyData and both network callbacks for
     * preferences, fonts, resources and toasts.
     */
    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaRegular, nirMalaBold;
    private ProgressBar pb;
    private TextView message, btnLogInView;
    private TextInputEditText etMailAddress, etOtpCode, etNewPassword, etRetypePassword;
    private TextView btnGetNewPassword;
    /**
     * Read once in onActivityCreated; only its MESSAGE key is used.
     */
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getArguments();
        return inflater.inflate(R.layout.have_opt, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // This fragment must be created with arguments, because initUi calls getString on this
        // bundle without a null check.
        bundle = getArguments();
        initUi();
    }

    private void initUi() {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        final Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.password_recover));

        pb = getView().findViewById(R.id.pbHaveOtp);
        message = getView().findViewById(R.id.message);
        btnGetNewPassword = getView().findViewById(R.id.btnGetNewPassword);
        btnLogInView = getView().findViewById(R.id.btnLogInView);

        etMailAddress = getView().findViewById(R.id.etMailAddress);
        etOtpCode = getView().findViewById(R.id.etOtpCode);
        etNewPassword = getView().findViewById(R.id.etNewPassword);
        etRetypePassword = getView().findViewById(R.id.etRetypePassword);

        // When one of these fields gains focus, the cursor moves to the end of its current text,
        // so typing adds to what is there instead of inserting where the user tapped.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((TextInputEditText) v).setSelection(((TextInputEditText) v).getText().length());
                }
            }
        };

        etOtpCode.setOnFocusChangeListener(focusListener);
        etNewPassword.setOnFocusChangeListener(focusListener);
        etRetypePassword.setOnFocusChangeListener(focusListener);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Each popBackStack removes one back-stack entry, so the two calls go back past this
        // screen and the one beneath it, landing two screens back.
        btnLogInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.popBackStack();
            }
        });

        //Set Typeface
        message.setTypeface(nirMalaBold);
        btnGetNewPassword.setTypeface(nirMalaBold);
        etMailAddress.setTypeface(nirMalaRegular);
        etOtpCode.setTypeface(nirMalaRegular);
        etNewPassword.setTypeface(nirMalaRegular);
        etRetypePassword.setTypeface(nirMalaRegular);
        btnLogInView.setTypeface(nirMalaBold);

        // A missing key and an empty string both fall back to the "" default, so either way the
        // message view ends up blank.
        if (!TextUtils.isEmpty(bundle.getString("MESSAGE", ""))) {
            message.setText(bundle.getString("MESSAGE", ""));
        } else {
            message.setText("");
        }

        btnGetNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyData();
            }
        });
    }

    /**
     * Clears old errors first so that only the field failing this time shows one. The checks stop
     * at the first failure and focus that field, and the server call happens only in the final
     * branch.
     */
    private void verifyData() {
        etMailAddress.setError(null);
        etOtpCode.setError(null);
        etNewPassword.setError(null);
        etRetypePassword.setError(null);

        // Each value is trimmed, so a field of only spaces counts as empty, and spaces around a
        // password are dropped before the compare and before sending.
        String mailAddress = etMailAddress.getText().toString().trim();
        String otpCode = etOtpCode.getText().toString().trim();
        String newPassword = etNewPassword.getText().toString().trim();
        String reTypePassword = etRetypePassword.getText().toString().trim();

        if (!AppConstant.validateEmail(mailAddress, etMailAddress, context)) {
            etMailAddress.setError("Required valid email");
            etMailAddress.requestFocus();
        } else if (TextUtils.isEmpty(otpCode)) {
            etOtpCode.setError("Enter valid OTP");
            etOtpCode.requestFocus();
        } else if (TextUtils.isEmpty(newPassword)) {
            etNewPassword.setError("Enter new password");
            etNewPassword.requestFocus();
        } else if (TextUtils.isEmpty(reTypePassword)) {
            etRetypePassword.setError("Enter retype password");
            etRetypePassword.requestFocus();
        } else if (!newPassword.equals(reTypePassword)) {
            etNewPassword.setText("");
            etRetypePassword.setText("");
            etNewPassword.setError("Enter new password");
            etNewPassword.requestFocus();
        } else {

            // The body has three keys, email, otp and password; the retyped password is not sent
            // because it has just been found equal.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("email", mailAddress);
            jsonObject.addProperty("otp", otpCode);
            jsonObject.addProperty("password", newPassword);

            // When offline, a dialog is shown and the user stays on this screen.
            if (AppConstant.isOnline(context)) {
                passwordReset(jsonObject);
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }

    }

    /**
     * Sends the email, OTP and new password. The server's message is shown either way; on success
     * AdminLogin opens, otherwise (a wrong or expired OTP) the user stays on this screen.
     */
    private void passwordReset(JsonObject jsonObject) {
        pb.setVisibility(View.VISIBLE);
        // A new Retrofit instance is built on each call. The scalars converter is added before
        // Gson, so Retrofit tries it first for each body type, and the JsonObject bodies here go
        // to the Gson converter.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);
        api.passwordReset(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                // Retrofit gives a null body for a response outside the 2xx range, so then nothing
                // is shown beyond hiding the progress bar.
                JsonObject jsonData = response.body();
                if (jsonData != null) {
                    // The server's message is shown for any 2xx body, before the success check
                    // decides whether to move on.
                    Toast.makeText(context, jsonData.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    // Moving to AdminLogin needs both an exact 200 status and a true success flag
                    // in the body; a 200 with success false shows the message and stays here.
                    if (response.code() == 200 && jsonData.get("success").getAsBoolean()) {
                        getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                        AdminLogin adminLogin = new AdminLogin();
                        myCommunicator.setContentFragment(adminLogin, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only hides the progress bar and logs the error, with no
                // dialog, so the user can tap the button again to retry.
                pb.setVisibility(View.GONE);
                Log.e("response", "" + t.getMessage());
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
