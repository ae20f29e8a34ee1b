/*
 * Sign-in screen for an admin account. It inflates the layout, then initUi styles the toolbar and
 * fields, wires the buttons and, if none is stored yet, fetches a push token in the background. A
 * tap on the login button runs verifyData, which checks the inputs, builds a JSON body and hands
 * it to logInAdmin. logInAdmin posts it with Retrofit and, on success, writes the login state into
 * the shared "MyPref" preferences before restarting the main activity. The pref and editor fields
 * are shared by initUi, verifyData and both asynchronous callbacks.
 */
package com.teltero.teltero.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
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

public class AdminLogin extends BaseFragment {
    private Typeface nirMalaBold, nirMalaRegular;
    private Context context;
    /**
     * Opened in initUi and reused by the token listener, verifyData and the login callback, so
     * initUi must run before either button can act.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private ProgressBar pb;
    private TextView appTitle, tvSingContAdmin, btnAdminLogin, btnForgotPassAdmin;
    private TextInputEditText etAdminEmail, etAdminPass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getArguments();
        return inflater.inflate(R.layout.admin_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the context stored in onAttach with the host activity; initUi and later dialogs
        // and toasts read this field.
        context = getActivity();
        initUi();
    }

    private void initUi() {
        // The same private "MyPref" file is read by the other fragments, which is how the keys
        // written after login reach them.
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        Drawable upArrow = toolbar.getNavigationIcon();
        // Tints the toolbar's navigation arrow black with SRC_ATOP; the layout must give the
        // toolbar a navigation icon or upArrow is null here.
        upArrow.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(getResources().getString(R.string.reg_form));

        pb = getView().findViewById(R.id.pbAdminLogin);

        appTitle = getView().findViewById(R.id.appTitle);
        tvSingContAdmin = getView().findViewById(R.id.tvSingContAdmin);
        btnAdminLogin = getView().findViewById(R.id.btnAdminLogin);
        btnForgotPassAdmin = getView().findViewById(R.id.btnForgotPassAdmin);

        etAdminEmail = getView().findViewById(R.id.etAdminEmail);
        etAdminPass = getView().findViewById(R.id.etAdminPass);

        etAdminEmail.setTypeface(nirMalaRegular);
        etAdminPass.setTypeface(nirMalaRegular);
        btnAdminLogin.setTypeface(nirMalaBold);
        btnForgotPassAdmin.setTypeface(nirMalaBold);

        // The label is trimmed and then underlined over its full length, e.g. a 15-character label
        // gets a span from 0 to 15.
        String textData = btnForgotPassAdmin.getText().toString().trim();
        SpannableString content = new SpannableString(textData);
        content.setSpan(new UnderlineSpan(), 0, textData.length(), 0);
        btnForgotPassAdmin.setText(content);

        // Focus starts on the forgot-password button, so neither input field gets focus when the
        // screen opens.
        btnForgotPassAdmin.requestFocus();

        // When a field gains focus, moves the caret to the end of its text, e.g. "abc" puts the
        // selection at 3. The cast assumes it is only attached to TextInputEditText views, as both
        // registrations below are.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TextInputEditText editText = (TextInputEditText) v;
                    int length = editText.getText().length();
                    editText.setSelection(length);
                }
            }
        };
        etAdminEmail.setOnFocusChangeListener(onFocusChangeListener);
        etAdminPass.setOnFocusChangeListener(onFocusChangeListener);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation passes the two animations in the reverse order of forward
                // navigation.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        btnAdminLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               verifyData();
            }
        });
        btnForgotPassAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                PasswordRequest passwordRequest = new PasswordRequest();
                myCommunicator.setContentFragment(passwordRequest, true);
            }
        });

        // Fetch and store the push token once if none is saved yet
        if (TextUtils.isEmpty(pref.getString("FCM_TOKEN", ""))) {
            // The listener is tied to the activity, so Play services drops it when that activity
            // stops. A token that arrives later is stored under FCM_TOKEN for verifyData to send.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    if (!TextUtils.isEmpty(newToken)) {
                        editor.putString("FCM_TOKEN", newToken);
                    }
                    // apply runs even when the token is empty; nothing has been put then, so it
                    // writes nothing new.
                    editor.apply();
                }
            });
        }
    }

    private void verifyData() {
        // Clears errors left by an earlier attempt so that only the current problem is shown.
        etAdminEmail.setError(null);
        etAdminPass.setError(null);
        String email = etAdminEmail.getText().toString().trim();
        String password = etAdminPass.getText().toString().trim();

        if (!AppConstant.validateEmail(email, etAdminEmail, context)) {
            return;
        }
        // The password is trimmed first, so a value of only spaces becomes "" and is rejected like
        // an empty field.
        if (TextUtils.isEmpty(password)) {
            etAdminPass.setError(getResources().getString(R.string.valid_password));
            etAdminPass.requestFocus();
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("password", password);
        // Sends "" when the background token fetch has not finished or has failed.
        jsonObject.addProperty("fcm_token", pref.getString("FCM_TOKEN", ""));
        // Offline, a dialog is shown and no request is made.
        if (AppConstant.isOnline(context)) {
            logInAdmin(jsonObject);
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    private void logInAdmin(JsonObject jsonObject) {
        pb.setVisibility(View.VISIBLE);
        // Retrofit tries converters in the order added; the scalars converter only handles strings
        // and primitives, so the JsonObject body and response go to Gson.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppConstant.BASE_URL).addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
        ApiService api = retrofit.create(ApiService.class);
        api.logInAdmin(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NonNull Call<JsonObject> call, @NonNull Response<JsonObject> response) {
                // Stops when the fragment has lost its activity before the response arrives,
                // because later steps call getActivity().
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonObject jsonData = response.body();

                if (jsonData != null) {
                    boolean status = jsonData.get("success").getAsBoolean();
                    // Login counts as successful only when the HTTP code is 200 and the body's
                    // success flag is true.
                    if (response.code() == 200 && status) {
                        editor.putString("IS_LOGIN", "success");
                        editor.apply();
                        // TOKEN is cleared while ACCESS_TOKEN is set, which is the pairing the
                        // notification screen reads as an admin session.
                        editor.putString("TOKEN", "");
                        editor.apply();
                        // Stored with a "bearer " prefix, e.g. access_token "xyz" is saved as
                        // "bearer xyz".
                        editor.putString("ACCESS_TOKEN", "bearer " + jsonData.get("access_token").getAsString());
                        editor.apply();
                        // raw_data and profile are saved back as JSON strings, so readers must
                        // parse them again.
                        editor.putString("MENU_RESPONSE", new Gson().toJson(jsonData.get("raw_data").getAsJsonObject()));
                        editor.apply();
                        editor.putString("PROFILE_RESPONSE", new Gson().toJson(jsonData.get("profile").getAsJsonObject()));
                        editor.apply();

                        // Starts the main activity again and closes this one, so the screen is
                        // rebuilt with the new login state.
                        MainActivity.reStart(context);
                        getActivity().finish();
                    } else {
                        // A failed login shows a toast only when the body has an "error" field;
                        // otherwise nothing is shown.
                        if (jsonData.has("error")) {
                            String eMessage = jsonData.get("error").getAsString().trim();
                            Toast.makeText(context, eMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable t) {
                // A network failure only hides the progress bar and logs the message; the user
                // gets no feedback.
                pb.setVisibility(View.GONE);
                Log.e("response", "" + t.getMessage());
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stores the context as soon as the fragment attaches; onActivityCreated later overwrites
        // it with the activity.
        this.context = context;
    }
}
