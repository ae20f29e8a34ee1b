/*
 * Lets the user change their password. Tapping the button runs dataVerify, which checks that both
 * trimmed fields are non-empty and builds a JSON body. When AppConstant.isOnline(context) is true,
 * it passes that body and the stored ACCESS_TOKEN to changePassword. changePassword sends the
 * request through Retrofit and shows the progress bar until the callback runs. Success shows the
 * server message and pops the back stack; otherwise the first field error from the response is
 * shown. initUi reads getView(), so it runs from onActivityCreated, once the view exists.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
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

public class ChangePassword extends BaseFragment {

    /**
     * Set in onActivityCreated; used by initUi, dataVerify and both Retrofit callbacks for
     * preferences, fonts, dialogs and toasts.
     */
    private Context context;

    private Typeface nirMalaRegular;
    private Typeface nirMalaBold;
    private ProgressBar pb;
    private TextInputEditText etOldPassword;
    private TextInputEditText etNewPassword;
    private TextView btnCPassword;
    /**
     * Opened on the "MyPref" file in initUi; dataVerify reads ACCESS_TOKEN from it.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before initUi, which calls context.getSharedPreferences and
        // context.getAssets.
        context = getActivity();
        initUi();

    }

    /**
     * Besides styling, this wires the two click handlers: toolbar back navigation and the
     * change-password button.
     */
    private void initUi() {

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack),
                        BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.change_password));
        pb = getView().findViewById(R.id.pbCPassword);
        etOldPassword = getView().findViewById(R.id.etOldPassword);
        etNewPassword = getView().findViewById(R.id.etNewPassword);
        btnCPassword = getView().findViewById(R.id.btnCPassword);
        btnCPassword.setTypeface(nirMalaBold);
        etOldPassword.setTypeface(nirMalaRegular);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same animation and popBackStack pair is used after a successful change, so
                // both exits look alike.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        btnCPassword.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dataVerify();
                    }
                }
        );


    }

    /**
     * Errors are cleared first so a message from an earlier tap does not linger. The old password
     * is checked before the new one, so with both fields empty only etOldPassword gets an error
     * and the focus.
     */
    private void dataVerify() {
        etOldPassword.setError(null);
        etNewPassword.setError(null);
        String oldPassTxt = etOldPassword.getText().toString().trim();
        String newPassTxt = etNewPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassTxt)) {
            etOldPassword.setError("Enter old password");
            etOldPassword.requestFocus();
        } else if (TextUtils.isEmpty(newPassTxt)) {
            etNewPassword.setError("Enter new password");
            etNewPassword.requestFocus();
        } else {
            // Sent as the request body; the server's errors object uses the same keys,
            // old_password and password.
            JsonObject object = new JsonObject();
            object.addProperty("old_password", oldPassTxt);
            object.addProperty("password", newPassTxt);
            if (AppConstant.isOnline(context)) {
                String token = pref.getString("ACCESS_TOKEN", "");

                changePassword(token, object);

            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }
        }
    }


    /**
     * A new Retrofit instance is built on every call. The scalars converter is registered before
     * Gson, so it is offered each type first.
     */
    private void changePassword(String accessToken, JsonObject object) {
        pb.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService connectService = retrofit.create(ApiService.class);
        Call<JsonObject> call = connectService.changePassword(accessToken, object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The response can arrive after the fragment is detached; it then returns before
                // touching pb or the activity.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);

                JsonObject object = response.body();
                Log.e("api", new Gson().toJson(object));
                // If body() is null, status stays false and message stays empty. This is what
                // Retrofit returns for a non-2xx code, and then neither branch below runs.
                boolean status = false;
                String message = "";
                if (object != null) {
                    status = object.get("success").getAsBoolean();

                    // A JSON null message is skipped, so the success toast can show an empty
                    // string.
                    if (!object.get("message").isJsonNull()) {
                        message = object.get("message").getAsString();

                    }
                }

                // Both conditions are required: an HTTP 200 whose success flag is false falls
                // through to the errors branch.
                if (response.code() == 200 && status) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                    getActivity().getSupportFragmentManager().popBackStack();

                } else if (object != null && object.has("errors")) {
                    // old_password is checked before password, and only element 0 of one array is
                    // shown. Example: {"old_password":["a"],"password":["b"]} shows only "a".
                    JsonObject errorObject = object.getAsJsonObject("errors");
                    if (errorObject.has("old_password") && errorObject.getAsJsonArray("old_password").size() > 0) {
                        Toast.makeText(context, errorObject.getAsJsonArray("old_password").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errorObject.has("password") && errorObject.getAsJsonArray("password").size() > 0) {
                        Toast.makeText(context, errorObject.getAsJsonArray("password").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Network failure hides the progress bar and shows the failure's message.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


}
