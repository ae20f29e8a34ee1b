/*
 * Shows the user's profile for the stored access token and lets the user edit and upload it.
 * initUi runs from onActivityCreated: it finds the views, locks the form, wires the listeners,
 * then fills the form from the server through getProfile, or from the PROFILE_RESPONSE cache when
 * offline. Ticking cbIsEdit unlocks the form. A photo taken or picked is scaled, saved as a PNG
 * under the DLS folder of external storage, and its path is kept in strImagePath. Save runs
 * dataVerify, which builds multipart parts and sends them through updateProfile; on success the
 * view is rebuilt. The "MyPref" preferences carry the token in and the cached profile and user
 * fields out.
 */
package com.teltero.teltero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.ClearEditText;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.utils.AppConstant;
import com.teltero.teltero.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Everything is kept in fields of one instance. The form views are only looked up in initUi, so
 * any method that touches them must run after onActivityCreated.
 */
public class Profile extends BaseFragment{
    // Localize Variable
    private Context context;
    /**
     * Preferences file "MyPref". ACCESS_TOKEN is read from it; PROFILE_RESPONSE, USER_NAME,
     * USER_EMAIL and USER_PHOTO are written to it.
     */
    private SharedPreferences pref;
    /**
     * One editor, created in initUi and reused for every write, with apply called after each put.
     */
    private SharedPreferences.Editor editor;
    /**
     * Loaded once per initUi from the assets fonts folder: labels use the bold face and values the
     * regular one.
     */
    private Typeface nirMalaRegular, nirMalaBold;
    // UI Element
    private ClearEditText profileName, profileMobile, profileAddress, profileDesc, profileNid;
    private ImageView profilePic;
    /**
     * Edit switch. Its listener is the only code that unlocks the form and shows btnSave.
     */
    private CheckBox cbIsEdit;
    /**
     * btnSave is a TextView used as the save button. It stays GONE except while cbIsEdit is
     * ticked.
     */
    private TextView btnSave, profileEmail, tvProfileMobile, tvProfileAddress, tvProfileNid, tvProfileDesc, tvPGender, tvDesignation, designationVal, tvDepartment, departmentVal;
    private RadioButton rbMale, rbFemale;
    private RadioGroup rgPGender;
    /**
     * Hidden, and profileNoFound shown in its place, when the profile fetch returns no usable
     * result.
     */
    private ScrollView profileScroll;
    private TextView not_found;
    /**
     * A quarter of the screen width in pixels, set in initUi. The left column gets it, the right
     * column three times it, and a chosen photo is scaled to three quarters of it; for a 1080 px
     * screen that is 270, 810 and 202.
     */
    private int width;
    /**
     * Spinner shown while getProfile or updateProfile waits for the server.
     */
    private ProgressBar pb;
    private RelativeLayout profLeft;
    private LinearLayout profRight;
    private RelativeLayout profileNoFound;
    // dir
    private static File dir;
    // Localize variable
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * strImagePath is the absolute path of the last photo saved by saveBitmapIntoSdcard. It is
     * empty until a photo is chosen, and null if saving failed; dataVerify adds a photo part only
     * when it is neither.
     */
    private String userChoosenTask = "", strImagePath = "";
    /**
     * Holds the resource entry name of the chosen gender button, "rbFemale" or "rbMale".
     * dataVerify turns it into "0" or "1"; any other value sends no gender part.
     */
    private String strGender = "";
    /**
     * Pixel limit on either side of a gallery image; past it getCorrectlyOrientedImage decodes at
     * a reduced sample size.
     */
    private int MAX_IMAGE_DIMENSION = 1024;

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup is done
     * in the lifecycle methods instead.
     */
    public Profile() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The layout is inflated without being attached; the views in it are found later through
     * getView in initUi.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.profile, container, false);
    }

    /**
     * Runs again each time the view is rebuilt, as after the detach and attach in updateProfile,
     * so initUi must work when called more than once on the same instance.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context is captured here rather than in onCreate because initUi needs the activity, its
        // window and the fragment view to exist.
        context = getActivity();
        initUi();
    }

    /**
     * Sets up the whole screen, then picks one of three ways to fill it: fetch from the server,
     * read the cache, or show the no-internet dialog.
     */
    private void initUi() {
        // Hide Toolbar
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // Shared preference initialize
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Fonts
        nirMalaRegular = Typeface.createFromAsset(context.getAssets(),  "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(),  "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // Tints the back arrow black with SRC_ATOP. The layout's toolbar must define a navigation
        // icon, as getNavigationIcon is used without a check.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        TextView headerTitle = getView().findViewById(R.id.tvTitleApp);
        ImageView homeBtn = getView().findViewById(R.id.homeBtn);
        headerTitle.setText(getResources().getString(R.string.profile_title));
        homeBtn.setVisibility(View.GONE);

        // The bottom navigation is hidden while this screen shows; onDetach makes it visible
        // again.
        if(MainActivity.getInstance().mBottomNav != null){
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }

        //set profile pic size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division, so a 1081 px wide screen gives 270 as well.
        width = displayMetrics.widthPixels / 4;

        // widgets initialize
        pb = getView().findViewById(R.id.pbProfile);
        profLeft = getView().findViewById(R.id.profLeft);
        profRight = getView().findViewById(R.id.profRight);
        profileScroll = getView().findViewById(R.id.profileScroll);
        // The two columns split the screen one to three, e.g. 270 and 810 px on a 1080 px screen.
        profLeft.getLayoutParams().width = width;
        profRight.getLayoutParams().width = width * 3;
        profileNoFound = getView().findViewById(R.id.profileNoFound);
        not_found = getView().findViewById(R.id.not_found);

        profileEmail = getView().findViewById(R.id.profileEmail);
        profileName = getView().findViewById(R.id.profileName);
        profileMobile = getView().findViewById(R.id.profileMobile);
        profileAddress = getView().findViewById(R.id.profileAddress);
        profileDesc = getView().findViewById(R.id.profileDesc);
        profileNid = getView().findViewById(R.id.profileNid);
        cbIsEdit = getView().findViewById(R.id.cbIsEdit);
        btnSave = getView().findViewById(R.id.btnSave);
        profilePic = getView().findViewById(R.id.profilePic);
        tvProfileMobile = getView().findViewById(R.id.tvProfileMobile);
        tvProfileAddress = getView().findViewById(R.id.tvProfileAddress);
        tvProfileDesc = getView().findViewById(R.id.tvProfileDesc);
        tvProfileNid = getView().findViewById(R.id.tvProfileNid);
        tvPGender = getView().findViewById(R.id.tvPGender);
        tvDesignation = getView().findViewById(R.id.tvDesignation);
        designationVal = getView().findViewById(R.id.designationVal);
        tvDepartment = getView().findViewById(R.id.tvDepartment);
        departmentVal = getView().findViewById(R.id.departmentVal);
        rgPGender = getView().findViewById(R.id.rgPGender);
        rbMale = rgPGender.findViewById(rgPGender.getCheckedRadioButtonId());
        rbFemale = rgPGender.findViewById(rgPGender.getCheckedRadioButtonId());

        // set Font
        not_found.setTypeface(nirMalaRegular);
        profileEmail.setTypeface(nirMalaRegular);
        profileName.setTypeface(nirMalaRegular);
        profileMobile.setTypeface(nirMalaRegular);
        profileAddress.setTypeface(nirMalaRegular);
        profileDesc.setTypeface(nirMalaRegular);
        tvProfileMobile.setTypeface(nirMalaBold);
        tvProfileAddress.setTypeface(nirMalaBold);
        tvProfileDesc.setTypeface(nirMalaBold);
        tvProfileNid.setTypeface(nirMalaBold);
        profileNid.setTypeface(nirMalaRegular);
        tvPGender.setTypeface(nirMalaBold);
        rbMale.setTypeface(nirMalaRegular);
        rbFemale.setTypeface(nirMalaRegular);
        tvDesignation.setTypeface(nirMalaBold);
        designationVal.setTypeface(nirMalaRegular);
        tvDepartment.setTypeface(nirMalaBold);
        departmentVal.setTypeface(nirMalaRegular);

        // The form starts read-only. A field added here must also be switched in both branches of
        // the cbIsEdit listener, or it will be editable at the wrong time.
        profileName.setEnabled(false);
        profileMobile.setEnabled(false);
        profileAddress.setEnabled(false);
        profileDesc.setEnabled(false);
        profilePic.setEnabled(false);
        profileNid.setEnabled(false);
        btnSave.setVisibility(View.GONE);
        // Disabling a RadioGroup does not disable its buttons, so each child is switched one by
        // one; the cbIsEdit listener does the same.
        for (int i = 0; i < rgPGender.getChildCount(); i++) {
            rgPGender.getChildAt(i).setEnabled(false);
        }

        //-------------------
        //-- Widgets action
        //-------------------
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition override is set before the pop so the pop uses these animations.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        cbIsEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two branches mirror each other. The photo becomes clickable too, so
                // selectImage can only be reached while editing.
                if (isChecked){
                    btnSave.setVisibility(View.VISIBLE);
                    profilePic.setEnabled(true);
                    profileName.setEnabled(true);
                    profileMobile.setEnabled(true);
                    profileAddress.setEnabled(true);
                    profileDesc.setEnabled(true);
                    profileNid.setEnabled(true);
                    rgPGender.setEnabled(true);
                    for (int i = 0; i < rgPGender.getChildCount(); i++) {
                        rgPGender.getChildAt(i).setEnabled(true);
                    }
                }else{
                    btnSave.setVisibility(View.GONE);
                    profilePic.setEnabled(false);
                    profileName.setEnabled(false);
                    profileMobile.setEnabled(false);
                    profileAddress.setEnabled(false);
                    profileDesc.setEnabled(false);
                    profileNid.setEnabled(false);
                    rgPGender.setEnabled(false);
                    for (int i = 0; i < rgPGender.getChildCount(); i++) {
                        rgPGender.getChildAt(i).setEnabled(false);
                    }
                }
            }
        });

        profileName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Puts the cursor after the existing text when the field gains focus, so typing
                // appends instead of landing at the start. profileName, profileMobile,
                // profileAddress and profileDesc each get this listener.
                if (hasFocus) {
                    ((ClearEditText)v).setSelection(((ClearEditText)v).getText().length());
                }
            }
        });

        profileMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((ClearEditText)v).setSelection(((ClearEditText)v).getText().length());
                }
            }
        });

        profileAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((ClearEditText)v).setSelection(((ClearEditText)v).getText().length());
                }
            }
        });

        profileDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((ClearEditText)v).setSelection(((ClearEditText)v).getText().length());
                }
            }
        });

        // The listener is attached through post, so it exists only after initUi returns. The check
        // calls in the offline branch below run before that, which is why both load paths also set
        // strGender themselves.
        rgPGender.post(new Runnable() {
            @Override
            public void run() {
                rgPGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = group.findViewById(checkedId);
                        if (rb.isChecked()) {
                            rb.setSaveEnabled(true);
                            // Stores the entry name of the checked button's id, e.g. "rbMale".
                            // dataVerify compares against these exact names, so renaming the
                            // layout ids would break the gender value sent.
                            strGender = getResources().getResourceEntryName(rb.getId());
                        }
                    }
                });
            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation here only trims and packs the fields; the server's error messages are
                // what reject bad input.
                dataVerify();
            }
        });

        // Online, the server is asked even when a cache exists. Offline with a cache, the cached
        // object is shown. With neither, only the dialog appears and the form stays empty.
        if (AppConstant.isOnline(context)){
            String tokenVal = pref.getString("ACCESS_TOKEN", "");
            getProfile(tokenVal);
        }else if (!TextUtils.isEmpty(pref.getString("PROFILE_RESPONSE", ""))){
            JsonParser parser = new JsonParser();
            // The cache holds the "original" object that getProfile stored, so it parses as a
            // JsonObject.
            JsonObject resultObj = (JsonObject) parser.parse(pref.getString("PROFILE_RESPONSE", ""));
            // Each of these keys is read directly; a JSON null becomes an empty string, or 0 for
            // gender.
            String email = !resultObj.get("email").isJsonNull() ? resultObj.get("email").getAsString() : "";
            String name = !resultObj.get("name").isJsonNull() ? resultObj.get("name").getAsString() : "";
            String mobile = !resultObj.get("mobile_no").isJsonNull() ? resultObj.get("mobile_no").getAsString() : "";
            String address = !resultObj.get("address").isJsonNull() ? resultObj.get("address").getAsString() : "";
            String desc = !resultObj.get("description").isJsonNull() ? resultObj.get("description").getAsString() : "";
            String photo = !resultObj.get("photo").isJsonNull() ? resultObj.get("photo").getAsString() : "";
            String nid = !resultObj.get("national_identification_num").isJsonNull() ? resultObj.get("national_identification_num").getAsString() : "";
            int gender = !resultObj.get("gender").isJsonNull() ? resultObj.get("gender").getAsInt() : 0;

            // check text field for accept null value
            if (!TextUtils.isEmpty(email)) {
                profileEmail.setText(email);
            }else{
                profileEmail.setText("");
            }
            if (!TextUtils.isEmpty(name)) {
                profileName.setText(name);
            }else{
                profileName.setText("");
            }
            if (!TextUtils.isEmpty(mobile)) {
                profileMobile.setText(mobile);
            }else{
                profileMobile.setText("");
            }
            if (!TextUtils.isEmpty(address)) {
                profileAddress.setText(address);
            }else{
                profileAddress.setText("");
            }
            if (!TextUtils.isEmpty(desc)) {
                profileDesc.setText(desc);
            }else{
                profileDesc.setText("");
            }
            if (!TextUtils.isEmpty(nid)) {
                profileNid.setText(nid);
            }else{
                profileNid.setText("");
            }
            // The photo value is appended to AppConstant.URL. ic_profile shows while loading and
            // replaces the image if the load fails.
            Picasso.get()
                    .load(AppConstant.URL + photo)
                    .placeholder(R.drawable.ic_profile)
                    .error(R.drawable.ic_profile)
                    .transform(new RoundedTransformation(10, 0))
                    .into(profilePic);
            // designation and department are nested objects whose "name" is shown. When one is
            // missing or null its text is left as the layout set it.
            if (resultObj.has("designation") && !resultObj.get("designation").isJsonNull()) {
                designationVal.setText(resultObj.get("designation").getAsJsonObject().get("name").getAsString());
            }
            if (resultObj.has("department") && !resultObj.get("department").isJsonNull()) {
                departmentVal.setText(resultObj.get("department").getAsJsonObject().get("name").getAsString());
            }
            // 0 maps to the female button and 1 to the male one. Any other number changes neither
            // the group nor strGender.
            if(gender == 0){
                strGender = "rbFemale";
                rgPGender.check(R.id.rbFemale);
            }else if(gender == 1){
                strGender = "rbMale";
                rgPGender.check(R.id.rbMale);
            }
        }else {
            // Reached only when offline with no cached profile.
            AppConstant.openDialog(context,"No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Before the dialog opens, the static dir field is pointed at the DLS folder of external
     * storage, and mkdirs creates that folder with any missing parents.
     */
    private void selectImage(){
        String strpath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/DLS";
        dir = new File(strpath);
        if (!dir.exists()){
            dir.mkdirs();
        }
        // The choice is matched by the label text below, so each label here must stay equal to its
        // string in the equals checks.
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Utils.checkPermission is called for every choice, Cancel included. When it
                // returns false the choice is still stored in userChoosenTask, but no activity is
                // started.
                boolean result = Utils.checkPermission(context);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask = "Take Photo";
                    if (result)
                        cameraIntent();

                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask = "Choose from Library";
                    if (result)
                        galleryIntent();

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * No output file is given, so the camera app returns only a small bitmap in the "data" extra,
     * which onCaptureImageResult reads.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The chooser wraps an ACTION_GET_CONTENT request for any image type. The picked Uri comes
     * back to onActivityResult under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Any exception, such as missing extras, is only printed, and the photo view keeps its old
     * image.
     */
    private void onCaptureImageResult(Intent data) {
        try {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            long currentTimeMillis = System.currentTimeMillis();
            // Squashed to a square three quarters of width, e.g. 202 by 202 px when width is 270.
            bitmap = getResizedBitmap(bitmap, width * 3 / 4, width * 3 / 4);
            // A millisecond timestamp names the file, so each capture is saved to its own file.
            strImagePath = saveBitmapIntoSdcard(bitmap, currentTimeMillis + ".png");
            // The view shows the bitmap even if saving returned null; in that case dataVerify
            // sends no photo.
            profilePic.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes height before width. Both callers pass the same value, so the order has no effect
     * there. Each axis is scaled on its own, so aspect ratio is not kept: 400 by 300 to 202 by 202
     * uses scales of 0.505 across and about 0.673 down.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Writes the bitmap as a PNG named strFileName in dir and returns its absolute path, or null
     * if any step throws.
     */
    private String saveBitmapIntoSdcard(Bitmap b, String strFileName) throws IOException {
        // Resets the static dir to the DLS folder before the file is built from it.
        createBaseDirctory();
        try {
            OutputStream out = null;
            Date date = new Date();
            File file = new File(dir, "/" + strFileName);
            // An existing file of the same name is deleted first, so a save always replaces it.
            if (file.exists())
                file.delete();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. The null then lands in strImagePath, and
        // TextUtils.isEmpty treats null as empty.
        return null;
    }

    /**
     * mkdir creates only the last folder level. It returns false both when the folder already
     * exists and when creation fails, and the result is only printed.
     */
    public void createBaseDirctory() {
        String path = Environment.getExternalStorageDirectory().toString();
        dir = new File(path + "/DLS");
        boolean success = dir.mkdir();
        if (success) {
            System.out.println("Directory created");
        } else {
            System.out.println("Directory is not created or exists");
        }
    }

    /**
     * Same steps as the camera path, but the image is first decoded from the Uri at a bounded size
     * and rotated upright.
     */
    private void onSelectFromGalleryResult(Intent data) {
        try {
            Uri selectedImageUri = data.getData();
            long currentTimeMillis = System.currentTimeMillis();
            Bitmap bitmap = getCorrectlyOrientedImage(selectedImageUri);
            bitmap = getResizedBitmap(bitmap, width * 3 / 4, width * 3 / 4);
            strImagePath = saveBitmapIntoSdcard(bitmap, currentTimeMillis + ".png");
            profilePic.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image in two passes: first only its size, then the pixels at a sample size
     * chosen from that size, followed by rotation.
     */
    public Bitmap getCorrectlyOrientedImage(Uri photoUri) throws IOException {
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded. The stream is consumed, so it is closed here and opened again for the second
        // pass.
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(photoUri);

        // For 90 or 270 degrees the stored width and height swap once the image is turned upright,
        // so the limit is checked against the turned size.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        // Example: 4000 by 3000 turned by 90 gives 3000 by 4000, so the ratios are about 2.93 and
        // 3.91 and the larger is used.
        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            float widthRatio = ((float) rotatedWidth) / ((float) MAX_IMAGE_DIMENSION);
            float heightRatio = ((float) rotatedHeight) / ((float) MAX_IMAGE_DIMENSION);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The ratio is truncated, so 3.91 becomes 3, and an image of 1500 px gives 1.46, which
            // becomes 1 and is decoded at full size.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            // Rotates by the stored degrees with filtering. A value of 0 or -1 skips this step and
            // returns the decoded bitmap as is.
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Reads the orientation recorded by the media store for this Uri. Returns -1 unless the query
     * yields a cursor of exactly one row, and the caller treats -1 as "no rotation".
     */
    public int getOrientation(Uri photoUri) {
        // The projection has a single column, which is why index 0 is read below.
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor == null) {
            return -1;
        }
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. REQUEST_CAMERA (0) goes to the camera handler
        // and SELECT_FILE (1) to the gallery handler.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                onCaptureImageResult(data);
            } else if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            }
        }
    }

    /**
     * Fetches the profile with the given token and fills the form. A new Retrofit instance is
     * built on every call.
     */
    private void getProfile(String accessToken) {
        pb.setVisibility(View.VISIBLE);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        // Retrofit uses the first converter that accepts a type, so scalar types go to
        // ScalarsConverterFactory and JsonObject falls through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> data = service.getProfile(accessToken);
        // Runs in the background; Retrofit on Android delivers these callbacks on the main thread,
        // so they may touch views.
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pb.setVisibility(View.GONE);
                JsonObject mainObj = response.body();
                Log.e("response<>", new GsonBuilder().serializeNulls().create().toJson(mainObj));
                // Only a 200 reply whose body holds "original" fills the form; any other reply
                // swaps the form for the not-found view.
                if (response.code() == 200 && mainObj.has("original")){
                    JsonObject resultObj = mainObj.get("original").getAsJsonObject();

                    // The result is cached before the fields are read, so the offline branch of
                    // initUi can show it later.
                    editor.putString("PROFILE_RESPONSE", new Gson().toJson(resultObj));
                    editor.apply();

                    // Same field reading and null handling as the offline branch of initUi, so a
                    // change to one should be made in the other.
                    String email = !resultObj.get("email").isJsonNull() ? resultObj.get("email").getAsString() : "";
                    String name = !resultObj.get("name").isJsonNull() ? resultObj.get("name").getAsString() : "";
                    String mobile = !resultObj.get("mobile_no").isJsonNull() ? resultObj.get("mobile_no").getAsString() : "";
                    String address = !resultObj.get("address").isJsonNull() ? resultObj.get("address").getAsString() : "";
                    String desc = !resultObj.get("description").isJsonNull() ? resultObj.get("description").getAsString() : "";
                    String photo = !resultObj.get("photo").isJsonNull() ? resultObj.get("photo").getAsString() : "";
                    String nid = !resultObj.get("national_identification_num").isJsonNull() ? resultObj.get("national_identification_num").getAsString() : "";
                    int gender = !resultObj.get("gender").isJsonNull() ? resultObj.get("gender").getAsInt() : 0;

                    // check text field for accept null value
                    if (!TextUtils.isEmpty(email)) {
                        profileEmail.setText(email);
                    }else{
                        profileEmail.setText("");
                    }
                    if (!TextUtils.isEmpty(name)) {
                        profileName.setText(name);
                    }else{
                        profileName.setText("");
                    }
                    if (!TextUtils.isEmpty(mobile)) {
                        profileMobile.setText(mobile);
                    }else{
                        profileMobile.setText("");
                    }
                    if (!TextUtils.isEmpty(address)) {
                        profileAddress.setText(address);
                    }else{
                        profileAddress.setText("");
                    }
                    if (!TextUtils.isEmpty(desc)) {
                        profileDesc.setText(desc);
                    }else{
                        profileDesc.setText("");
                    }
                    if (!TextUtils.isEmpty(nid)) {
                        profileNid.setText(nid);
                    }else{
                        profileNid.setText("");
                    }
                    Picasso.get()
                            .load(AppConstant.URL + photo)
                            .placeholder(R.drawable.ic_profile)
                            .error(R.drawable.ic_profile)
                            .transform(new RoundedTransformation(10, 0))
                            .into(profilePic);
                    if (resultObj.has("designation") && !resultObj.get("designation").isJsonNull()) {
                        designationVal.setText(resultObj.get("designation").getAsJsonObject().get("name").getAsString());
                    }
                    if (resultObj.has("department") && !resultObj.get("department").isJsonNull()) {
                        departmentVal.setText(resultObj.get("department").getAsJsonObject().get("name").getAsString());
                    }
                    if(gender == 0){
                        strGender = "rbFemale";
                        rgPGender.check(R.id.rbFemale);
                    }else if(gender == 1){
                        strGender = "rbMale";
                        rgPGender.check(R.id.rbMale);
                    }
                }else{
                    // The scroll view holding the form is hidden, and the not-found panel takes
                    // its place.
                    profileScroll.setVisibility(View.GONE);
                    profileNoFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Only the spinner is hidden. The form stays empty and read-only, with no message
                // shown.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the five text fields, trimmed, and packs them with the gender and any saved photo into
     * multipart parts, then sends them only if the device is online.
     */
    private void dataVerify(){
        String name = profileName.getText().toString().trim();
        String mobile = profileMobile.getText().toString().trim();
        String address = profileAddress.getText().toString().trim();
        String nid = profileNid.getText().toString().trim();
        String desc = profileDesc.getText().toString().trim();

        // Photo Part
        MultipartBody.Part imagePart = null;
        // Set Photo
        if (!TextUtils.isEmpty(strImagePath)) {
            // The whole saved PNG is sent as the "photo" part under its own file name.
            File file = new File(strImagePath);
            RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            imagePart = MultipartBody.Part.createFormData("photo", file.getName(), image);
        }

        // Set Text Part
        RequestBody nameval = null;
        // An empty field is still sent as an empty text part, so the name, mobile, address, NID
        // and description keys are always present.
        if (!TextUtils.isEmpty(name)){
            nameval = toRequestBody(name);
        }else{
            nameval = toRequestBody("");
        }
        RequestBody mobileval = null;
        if (!TextUtils.isEmpty(mobile)){
            mobileval = toRequestBody(mobile);
        }else{
            mobileval = toRequestBody("");
        }
        RequestBody addressval = null;
        if (!TextUtils.isEmpty(address)){
            addressval = toRequestBody(address);
        }else{
            addressval = toRequestBody("");
        }
        RequestBody nidval = null;
        if (!TextUtils.isEmpty(nid)){
            nidval = toRequestBody(nid);
        }else{
            nidval = toRequestBody("");
        }
        RequestBody descval = null;
        if (!TextUtils.isEmpty(desc)){
            descval = toRequestBody(desc);
        }else{
            descval = toRequestBody("");
        }
        // genderval stays null when strGender is neither name, e.g. when the server sent a gender
        // other than 0 or 1 and the user picked none.
        RequestBody genderval = null;
        if (strGender.equals("rbFemale")){
            genderval = toRequestBody(String.valueOf(0));
        }else if (strGender.equals("rbMale")){
            genderval = toRequestBody(String.valueOf(1));
        }
        // Collect Value
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("name", nameval);
        map.put("mobile_no", mobileval);
        map.put("address", addressval);
        map.put("gender", genderval);
        map.put("national_identification_num", nidval);
        map.put("description", descval);

        // The online check is made at send time; offline, the edits stay in the form and the
        // dialog is shown.
        if (AppConstant.isOnline(context)) {
            String tokenVal = pref.getString("ACCESS_TOKEN", "");
            updateProfile(tokenVal, imagePart, map);
        } else {
            AppConstant.openDialog(context,"No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Wraps a string as a text/plain request body for a single multipart field.
     */
    private RequestBody toRequestBody (String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    /**
     * Sends the edited profile and handles the reply: on success it stores a few user fields and
     * rebuilds the view, and on a validation error it shows one message.
     */
    private void updateProfile(String accessToken, MultipartBody.Part photo, HashMap<String, RequestBody> map){
        pb.setVisibility(View.VISIBLE);
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<JsonObject> data = service.updateProfile(accessToken, photo, map);
        data.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment has left its activity; then nothing is
                // touched.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonObject mainObj = response.body();
                Log.e("tag", new Gson().toJson(mainObj));
                // Retrofit leaves body() null for non-2xx codes; those show the status line, as a
                // network failure shows its message.
                if (mainObj == null) {
                    Toast.makeText(context, "HTTP " + response.code() + " " + response.message(), Toast.LENGTH_LONG).show();
                    return;
                }
                // "success" is read before the other checks, so a body must contain it.
                boolean sucVal = mainObj.get("success").getAsBoolean();
                // Success needs all three: a "data" key, status 200 and success true.
                if (mainObj.has("data") && response.code() == 200 && sucVal) { // success
                    JsonObject mainDataObj = mainObj.get("data").getAsJsonObject();
                    // Only name, email and photo from the returned data are kept in preferences;
                    // the form itself is refilled by the rebuilt view.
                    editor.putString("USER_NAME", !mainDataObj.get("name").isJsonNull() ? mainDataObj.get("name").getAsString() : "");
                    editor.apply();
                    editor.putString("USER_EMAIL", !mainDataObj.get("email").isJsonNull() ? mainDataObj.get("email").getAsString() : "");
                    editor.apply();
                    editor.putString("USER_PHOTO", !mainDataObj.get("photo").isJsonNull() ? mainDataObj.get("photo").getAsString() : "");
                    editor.apply();
                    Toast.makeText(context, "Successfully updated", Toast.LENGTH_SHORT).show();
                    // Detaching and reattaching rebuilds this fragment's view, so the form is set
                    // up again and shows the saved values. The attach goes in a transaction of its
                    // own: in one transaction the fragment manager merges the pair into nothing.
                    // The edit box is unticked first, as the detach keeps the view's state for
                    // the rebuilt form.
                    cbIsEdit.setChecked(false);
                    getFragmentManager().beginTransaction().detach(Profile.this).commitNow();
                    getFragmentManager().beginTransaction().attach(Profile.this).commitNow();
                }else{ // error
                    // Only one message is shown: the first one for the first field that has any,
                    // checked in the order name, photo, mobile_no, address, gender,
                    // national_identification_num, description. For errors with an empty name
                    // array and one mobile_no message, the mobile_no message is shown.
                    JsonObject errorObj = mainObj.getAsJsonObject("errors");
                    Log.e("errors", new Gson().toJson(errorObj));
                    if (errorObj.has("name") && errorObj.getAsJsonArray("name").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("name").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }else if (errorObj.has("photo") && errorObj.getAsJsonArray("photo").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("photo").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }else if (errorObj.has("mobile_no") && errorObj.getAsJsonArray("mobile_no").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("mobile_no").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }else if (errorObj.has("address") && errorObj.getAsJsonArray("address").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("address").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }else if (errorObj.has("gender") && errorObj.getAsJsonArray("gender").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("gender").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }else if (errorObj.has("national_identification_num") && errorObj.getAsJsonArray("national_identification_num").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("national_identification_num").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }else if (errorObj.has("description") && errorObj.getAsJsonArray("description").size() > 0){
                        Toast.makeText(context, errorObj.getAsJsonArray("description").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure shows the exception message, and the form keeps the user's
                // edits.
                pb.setVisibility(View.GONE);
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("Error: ", t.getMessage());
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the hiding of the bottom navigation done in initUi when this fragment leaves its
        // activity.
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
    }
}
