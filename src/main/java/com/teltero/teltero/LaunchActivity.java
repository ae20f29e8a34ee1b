/*
 * Runs the login flow. Its own form takes a farmer's mobile number, posts it to the login endpoint
 * and, on a true status, opens OtpLogin for that number; its two links open NewAccount and
 * AdminLogin. Every screen goes into flContent through setContentFragment or addContentFragment,
 * which the fragments reach through the CommunicatorFragmentInterface this activity implements. A
 * back stack listener ties the form to the stack: any entry hides it, and popping the last entry
 * shows it again. removeAllFragment empties the stack and so returns to the form.
 */
package com.teltero.teltero;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.customInterface.CommunicatorFragmentInterface;
import com.teltero.teltero.fragment.AdminLogin;
import com.teltero.teltero.fragment.NewAccount;
import com.teltero.teltero.fragment.OtpLogin;
import com.teltero.teltero.utils.AppConstant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Login host. Its own screen asks a farmer for the mobile number and sends an OTP; its links
 * open sign-up and the officer login. The login fragments are shown over it and pop back to it.
 */
public class LaunchActivity extends BaseActivity implements CommunicatorFragmentInterface {
    private EditText etMobile;
    private ProgressBar pb;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);
        // Kept in a field because inside the anonymous listeners and callbacks "this" is the
        // listener, not the activity.
        context = this;
        etMobile = findViewById(R.id.etLoginMobile);
        pb = findViewById(R.id.pbLaunch);
        final View loginForm = findViewById(R.id.loginForm);
        Button btnLogin = findViewById(R.id.btnLogin);
        TextView btnNewAccount = findViewById(R.id.btnNewAccount);
        TextView btnOfficer = findViewById(R.id.btnOfficerLogin);

        // The form is hidden while a login fragment is shown over it.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                loginForm.setVisibility(getSupportFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a number made only of spaces counts as empty and gets the field
                // error instead of a request.
                String mobile = etMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    etMobile.setError(getString(R.string.valid_mobile_no));
                    etMobile.requestFocus();
                } else if (AppConstant.isOnline(context)) {
                    logIn(mobile);
                } else {
                    AppConstant.openDialog(context, "No Internet", getString(R.string.internet_error));
                }
            }
        });
        btnNewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentFragment(NewAccount.newInstance(), true);
            }
        });
        btnOfficer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setContentFragment(new AdminLogin(), true);
            }
        });
    }

    /**
     * Asks the server to send an OTP to a registered number, then opens OtpLogin for it.
     */
    private void logIn(final String mobile) {
        pb.setVisibility(View.VISIBLE);
        // A Retrofit client is built for each call. The scalars converter is added before Gson, so
        // plain string and primitive types go to it and JSON objects go to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);
        JsonObject object = new JsonObject();
        object.addProperty("mobile_no", mobile);
        apiService.logInApi(object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The spinner is hidden before the body is checked, so it also stops when the body
                // is empty.
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                // Retrofit gives a null body for a non-2xx reply, whose content is in errorBody,
                // so such a reply ends here without a message.
                if (jsonObject == null) {
                    return;
                }
                if (jsonObject.get("status").getAsBoolean()) {
                    OtpLogin fragment = new OtpLogin();
                    Bundle bundle = new Bundle();
                    // OtpLogin reads these two arguments; here the OTP value passed is 0 and the
                    // number is the one typed.
                    bundle.putInt("OTP", 0);
                    bundle.putString("MOBILE", mobile);
                    fragment.setArguments(bundle);
                    setContentFragment(fragment, true);
                } else if (jsonObject.has("errors") && jsonObject.getAsJsonObject("errors").has("mobile_no")) {
                    JsonArray messages = jsonObject.getAsJsonObject("errors").getAsJsonArray("mobile_no");
                    if (messages.size() > 0) {
                        Toast.makeText(context, messages.get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure only stops the spinner; the user sees no message.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void setContentFragment(@Nullable Fragment fragment, boolean addToBackStack) {
        // A null fragment is ignored. replace removes whatever is in flContent, and the class-name
        // tag lets findFragmentByTag locate it. executePendingTransactions applies the change, and
        // so fires the back stack listener, before this method returns.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, fragment, fragment.getClass().getName());
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void addContentFragment(@Nullable Fragment fragment, boolean addToBackStack) {
        if (fragment != null) {
            // Unlike replace, add keeps the current fragment in flContent and draws the new one
            // over it. The back stack entry is named after the class, where setContentFragment
            // leaves it unnamed.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, fragment, fragment.getClass().getName());
            if (addToBackStack) {
                transaction.addToBackStack(fragment.getClass().getName());
            }
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void removeAllFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is read once before popping. Each popBackStackImmediate removes one entry at
        // once, so count pops empty the stack, and the listener then shows the form.
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Opens the login screen in a new task; the context may be the application's.
     */
    public static void reStart(Context context) {
        Intent i = new Intent(context, LaunchActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
