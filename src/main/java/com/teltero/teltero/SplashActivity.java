/*
 * Shows the launch screen. It caches a push token once, then, each time the screen becomes
 * visible, either asks for camera, storage, audio and location permissions (API 23 and above) or
 * only checks location (older releases). It then shows a dialog pointing to the location settings,
 * or plays the intro animations and opens MainActivity three seconds later. The dialog's button
 * leaves for the system settings, so coming back triggers onStart again and repeats the whole
 * check. reStart relaunches this screen in a fresh task from elsewhere in the app.
 */
package com.teltero.teltero;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.teltero.teltero.utils.AppConstant;

import java.util.List;

public class SplashActivity extends AppCompatActivity {


    /**
     * Kept from onCreate so that the asynchronous token callback can write through it later.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private Context context;

    static SplashActivity splashActivity;

    public static SplashActivity getInstance()
    {
        return splashActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // Private preferences file that holds the cached push token under the FCM_TOKEN key.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        context = this;
        // The token is requested only while none is cached, so later launches skip the call. The
        // listener is tied to this activity and is dropped when the activity stops, so a token
        // that arrives after the splash has closed is not saved and is requested again on the next
        // launch.
        if (TextUtils.isEmpty(pref.getString("FCM_TOKEN",""))){
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String deviceToken = instanceIdResult.getToken();
                            // An empty token is not stored, which leaves the key empty so the next
                            // launch asks again; apply() then writes any change asynchronously.
                            if (!TextUtils.isEmpty(deviceToken)) {
                                editor.putString("FCM_TOKEN", deviceToken);
                            }

                            editor.apply();
                        }
                    });
        }
    }

    @Override
    protected void onStart() {
        // Runtime permissions exist from API 23 (above LOLLIPOP_MR1); older devices got them at
        // install, so only the location setting is checked there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            openPermission();
        }else {
            if (!AppConstant.isLocationEnabled(context)) {
                openDialog("GPS ENABLE!", "GPS in not Enabled.Please select location mode device only.Do you want to go to GPS settings menu?");
            }else {
                startAnim();
            }
        }

        super.onStart();
    }

    /**
     * Fades in the whole splash frame, slides in the title and menu, then waits on a background
     * thread before opening MainActivity. clearAnimation and reset let a repeated onStart restart
     * the animations from their first frame instead of stacking them.
     */
    private void startAnim() {
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.alpha);
        myFadeInAnimation.reset();
        RelativeLayout splashFrame = findViewById(R.id.splash);
        splashFrame.clearAnimation();
        splashFrame.startAnimation(myFadeInAnimation);

        Animation myTopInAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.translate);
        myTopInAnimation.reset();
        TextView appName = findViewById(R.id.appName);
        LinearLayout splashMenu = findViewById(R.id.viewSplash);
        appName.clearAnimation();
        splashMenu.clearAnimation();

        // Both views share one Animation object, so they move in step.
        appName.startAnimation(myTopInAnimation);
        splashMenu.startAnimation(myTopInAnimation);
        appName.setVisibility(View.VISIBLE);
        splashMenu.setVisibility(View.VISIBLE);

        Thread splashThread = new Thread(){

            @Override
            public void run() {
                try {
                    // Three seconds of splash. Because the hand-off sits in finally, an
                    // interrupted sleep still moves on to MainActivity.
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                    // setFlags replaces any earlier flags and the rest are added on top. CLEAR_TOP
                    // with SINGLE_TOP reuses an existing MainActivity instead of stacking a second
                    // one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                    startActivity(intent);
                    // Finishing removes the splash, so Back from MainActivity does not return
                    // here.
                    finish();
                }
            }
        };
        splashThread.start();
    }

    /**
     * Asks for all six permissions in one request. Each outcome below reaches startAnim whether or
     * not the permissions are granted. The only exception is when all are granted but location is
     * off: then the settings dialog is shown instead. A refused permission therefore never blocks
     * the launch.
     */
    private void openPermission(){
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (!AppConstant.isLocationEnabled(context)) {
                                openDialog("GPS ENABLE!", "GPS in not Enabled.Please select location mode device only.Do you want to go to GPS settings menu?");
                            }else{
                                startAnim();
                            }
                        }else if (!report.isAnyPermissionPermanentlyDenied()) {
                            startAnim();
                        }

                        // A permanent denial cannot coincide with the first two branches: all
                        // granted excludes a denial, and the else-if requires none. So each check
                        // runs startAnim or opens the dialog exactly once.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            startAnim();
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Goes straight on to the system prompt without showing a rationale.
                        token.continuePermissionRequest();
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // On a request error only a toast is shown; neither the animation nor
                        // MainActivity is started.
                        Toast.makeText(getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Shows a full-height custom dialog with the given title and text. Its only button opens the
     * system location settings and dismisses the dialog; when the user returns, onStart runs again
     * and re-checks location.
     */
    public void openDialog(String title,String msg)
    {
        final Dialog openDialog = new Dialog(context,R.style.FullHeightDialog);
        openDialog.setContentView(R.layout.alert);
        TextView alertTitle = openDialog.findViewById(R.id.alertTitle);
        TextView alertDes = openDialog.findViewById(R.id.alertDesc);
        TextView btnOk = openDialog.findViewById(R.id.btnOk);

        alertTitle.setText(title);
        alertDes.setText(msg);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                openDialog.dismiss();
            }
        });

        openDialog.show();

    }

    /**
     * Starts a fresh SplashActivity so the permission and location checks run again, then finishes
     * the running MainActivity through its static getInstance, which must return the live instance
     * here. NEW_TASK lets this be called with a non-activity context, and together with CLEAR_TASK
     * it removes the old task's activities.
     */
    public static void reStart( Context c) {
        Intent intent = new Intent(c, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
        MainActivity.getInstance().finish();
    }
}
