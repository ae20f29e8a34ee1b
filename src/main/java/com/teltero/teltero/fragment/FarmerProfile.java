/*
 * Shows and edits a farmer's profile. It fills the name, mobile, address and photo from the login
 * JSON saved in shared preferences, loads a division, district, upazilla and union tree from the
 * server into four chained spinners, and lets the user take or pick a new photo. A new photo is
 * scaled, rotated if needed, saved as a PNG under the external DLS folder, and its path is kept in
 * strImagePath. The spinner listeners keep areaId set to the id of the deepest level chosen. On
 * submit, dataVerify builds multipart fields plus the optional image, and updateFarmer posts them,
 * stores the reply as FARMER_RESPONSE and leaves the screen.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.DistrictAdapter;
import com.teltero.teltero.adapter.DivisionAdapter;
import com.teltero.teltero.adapter.UnionAdapter;
import com.teltero.teltero.adapter.UpazillaAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.holder.AllFarmerLogin;
import com.teltero.teltero.model.District;
import com.teltero.teltero.model.Division;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.model.Upazilla;
import com.teltero.teltero.utils.AppConstant;
import com.teltero.teltero.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class FarmerProfile extends BaseFragment {

    /**
     * Set in onAttach and again in onActivityCreated, and cleared in onDetach, so the network
     * callbacks check getActivity before they use it.
     */
    private Context context;

    private TextView not_found, framerMobile, btnFarmer;

    private TextInputEditText farmerName,etFAddress;

    private ImageView farmerPic;

    private ProgressBar pb;

    private RelativeLayout notFoundProfile, leftView;

    private LinearLayout rightView;

    private Typeface nirMalaRegular, nirMalaBold;

    /**
     * A quarter of the screen width in pixels, set in initUi. It sizes the left column, the right
     * column (three times this) and the saved photo.
     */
    private int width;

    private SharedPreferences pref;

    private SharedPreferences.Editor editor;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * route the returned Intent.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    /**
     * Records which dialog option was tapped, even when the permission check fails and no picker
     * is launched.
     */
    private String userChoosenTask = "";

    /**
     * Static, so every instance shares it. Both selectImage and createBaseDirctory reassign it to
     * the DLS folder, and saveBitmapIntoSdcard writes into it.
     */
    private static File dir;

    /**
     * Absolute path of the last saved photo. It stays empty until a capture or gallery pick
     * succeeds. A failed save sets it to null, which TextUtils.isEmpty treats like empty, so no
     * image part is sent.
     */
    private String strImagePath = "";

    private Spinner spDivision,spDist,spUpZilla,spUnion;

    private String strGender = "";

    private AllFarmerLogin model;

    /**
     * Largest side, in pixels, that getCorrectlyOrientedImage aims for before it picks an
     * inSampleSize.
     */
    private int MAX_IMAGE_DIMENSION = 1024;

    /**
     * Backing lists for the four spinners. Each one holds a placeholder with id 0 at index 0, so
     * spinner position 0 means "nothing chosen" and position i matches list index i.
     */
    private ArrayList<Division> tempDivisionList = new ArrayList<>();

    private ArrayList<District> tempDistList = new ArrayList<>();

    private ArrayList<Upazilla> tempUpZillaList = new ArrayList<>();

    private ArrayList<Tiny> tempUnionList = new ArrayList<>();

    /**
     * div, dis, upz and uni are the spinner indexes restored from the saved profile. The *Id
     * fields hold the ids the user last picked. areaId is the id sent as location_area_id, and 0
     * means no choice was made this session.
     */
    private int div = 0, dis = 0, upz = 0, uni = 0, divisionId, districtId, upazillaId, unionId, areaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.farmer_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken again here because initUi runs right after and needs a live context for
        // preferences, assets and dialogs.
        context = getActivity();
        initUi();
    }

    private void initUi() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorBlack), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBg));
        toolbar.setTitle(context.getResources().getString(R.string.profile_title));
        if (MainActivity.getInstance().mBottomNav != null) {
            MainActivity.getInstance().mBottomNav.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: on a screen 1080 px wide, width is 270, so leftView gets 270 px and rightView
        // gets 810 px.
        width = displayMetrics.widthPixels / 4;


        pb = getView().findViewById(R.id.pbFarmer);

        leftView = getView().findViewById(R.id.leftView);
        rightView = getView().findViewById(R.id.rightView);

        leftView.getLayoutParams().width = width;

        rightView.getLayoutParams().width = width * 3;

        notFoundProfile = getView().findViewById(R.id.notFoundProfile);

        not_found = getView().findViewById(R.id.not_found);
        framerMobile = getView().findViewById(R.id.framerMobile);
        farmerName = getView().findViewById(R.id.farmerName);
        etFAddress = getView().findViewById(R.id.etFAddress);
        btnFarmer = getView().findViewById(R.id.btnFarmer);
        farmerPic = getView().findViewById(R.id.farmerPic);

        spDivision = getView().findViewById(R.id.spDivision);
        spDist = getView().findViewById(R.id.spDist);
        spUpZilla = getView().findViewById(R.id.spUpZilla);
        spUnion = getView().findViewById(R.id.spUnion);


        not_found.setTypeface(nirMalaRegular);
        framerMobile.setTypeface(nirMalaBold);
        farmerName.setTypeface(nirMalaRegular);
        etFAddress.setTypeface(nirMalaRegular);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the exit animation and pops this fragment, the same way a successful
                // update leaves the screen.
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // When a field gains focus, this shared listener moves the cursor to the end of its text,
        // so prefilled values are appended to instead of overwritten at the start.
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TextInputEditText et = (TextInputEditText) v;
                    et.setSelection(et.getText().length());
                }
            }
        };

        farmerName.setOnFocusChangeListener(listener);
        etFAddress.setOnFocusChangeListener(listener);

        farmerPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btnFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataVerify();
            }
        });

        // The dependent spinners start disabled. Only a successful getAllLocation response fills
        // and enables them.
        tempDivisionList.clear();
        spDist.setEnabled(false);
        spUpZilla.setEnabled(false);
        spUnion.setEnabled(false);


        if (AppConstant.isOnline(context)) {
            getAllLocation();
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }

        // Assumes FARMER_RESPONSE was stored before this screen opens. Its JSON is mapped onto
        // AllFarmerLogin, which gives the profile fields and the saved location levels used by
        // getAllLocation.
        JsonObject jsonObject = (JsonObject) new JsonParser().parse(pref.getString("FARMER_RESPONSE", ""));
        model = new Gson().fromJson(jsonObject, AllFarmerLogin.class);

        // Each field is filled only when the profile value is non-empty, so empty values leave the
        // layout's default text in place.
        if (!TextUtils.isEmpty(model.getProfile().getName())) {
            farmerName.setText(model.getProfile().getName());
        }
        if (!TextUtils.isEmpty(model.getProfile().getMobile_no())) {
            framerMobile.setText(model.getProfile().getMobile_no());
        }
        if (!TextUtils.isEmpty(model.getProfile().getAddress())) {
            etFAddress.setText(model.getProfile().getAddress());
        }
        if (!TextUtils.isEmpty(model.getProfile().getImage())) {
            // The stored image is a path relative to AppConstant.URL. The app icon is shown while
            // loading and when loading fails.
            Picasso.get().load(AppConstant.URL + model.getProfile().getImage())
                    .placeholder(R.drawable.ico_app)
                    .error(R.drawable.ico_app)
                    .transform(new RoundedTransformation(10, 0))
                    .into(farmerPic);
        }
    }

    private void selectImage() {
        // mkdirs creates every missing parent of the DLS path, so the folder exists before a photo
        // is saved.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DLS";
        dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The permission check runs for every option, Cancel included. When it returns
                // false, the choice is still recorded but no camera or gallery intent is started
                // here.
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

    private void cameraIntent() {
        // With no output URI given, the camera app returns only a small bitmap in the "data"
        // extra, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that serves image content. The returned Intent
        // carries a content Uri in getData.
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void onCaptureImageResult(Intent data) {
        try {
            // Any failure here, such as a missing extra or a failed save, is caught and printed,
            // so the preview and strImagePath may stay as they were.
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            Date dt = new Date();
            // The current epoch milliseconds become the file name, so each save gets its own PNG
            // name.
            String date = String.valueOf(dt.getTime());
            // Example: with width 270 the photo becomes (270*3)/4 = 202 px on each side. It is
            // always made square, so the aspect ratio is not kept.
            thumbnail = getResizedBitmap(thumbnail, ((width * 3) / 4), ((width * 3) / 4));
            strImagePath = saveBitmapIntoSdcard(thumbnail, date + ".png");
            Log.e("MyData", "" + strImagePath);
            farmerPic.setImageBitmap(thumbnail);
        } catch (Exception ce) {
            ce.printStackTrace();
        }
    }


    /**
     * The local width and height hide the field of the same name. The scale factors map the source
     * size onto the requested size independently per axis, for example 160x120 to 202x202 gives
     * 1.2625 by 1.683.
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
        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }


    /**
     * Deletes any file of the same name, then writes the bitmap as PNG, a lossless format, so the
     * quality value of 100 has no effect. It returns the absolute path, or null if any step
     * throws.
     */
    private String saveBitmapIntoSdcard(Bitmap bm, final String fileNm) throws IOException {
        createBaseDirctory();
        try {
            Date dt = new Date();
            File myFile;
            myFile = new File(dir, "/" + fileNm);
            if (myFile.exists()) {
                myFile.delete();
            }
            FileOutputStream out = new FileOutputStream(myFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return myFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Points the shared dir at the DLS folder and tries to create it. mkdir creates only the last
     * path segment and returns false both when the folder already exists and when creation fails.
     */
    public void createBaseDirctory() {
        String path = Environment.getExternalStorageDirectory().toString() + "/DLS";
        dir = new File(path);
        if (dir.mkdir()) {
            System.out.println("Directory created");
        } else {
            System.out.println("Directory is not created or exists");
        }
    }

    private void onSelectFromGalleryResult(Intent data) {
        try {
            // The Uri comes from ACTION_GET_CONTENT. It is decoded and oriented first, then
            // squared and saved like a camera photo.
            Uri path = data.getData();
            Date dt = new Date();
            String date = String.valueOf(dt.getTime());
            Bitmap thumbnail = getCorrectlyOrientedImage(path);
            thumbnail = getResizedBitmap(thumbnail, ((width * 3) / 4), ((width * 3) / 4));
            strImagePath = saveBitmapIntoSdcard(thumbnail, date + ".png");
            farmerPic.setImageBitmap(thumbnail);
        } catch (Exception ce) {
            ce.printStackTrace();
        }
    }

    /**
     * Decodes the image in two passes. The first reads only the bounds, and the second decodes
     * with a sample size chosen from those bounds. The result is then rotated by the orientation
     * the media provider reports.
     */
    public Bitmap getCorrectlyOrientedImage(Uri photoUri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(photoUri);

        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded. The stream is used up, so a new one is opened for the real decode.
        BitmapFactory.decodeStream(in, null, dbo);
        in.close();

        int orientation = getOrientation(photoUri);

        int height = dbo.outHeight;
        int width = dbo.outWidth;

        // For 90 or 270 degrees the sides are swapped, so the limit is checked against the image
        // as it will look after rotation.
        if (orientation == 90 || orientation == 270) {
            height = dbo.outWidth;
            width = dbo.outHeight;
        }


        Bitmap srcBitmap;
        in = context.getContentResolver().openInputStream(photoUri);

        if (height > MAX_IMAGE_DIMENSION || width > MAX_IMAGE_DIMENSION) {

            // Example: a 4000x3000 photo with orientation 90 is treated as 3000 wide and 4000
            // high. The ratios are 2.93 and 3.91, so maxRatio is 3.91.
            float widthRatio = ((float) width) / ((float) MAX_IMAGE_DIMENSION);
            float heightRatio = ((float) height) / ((float) MAX_IMAGE_DIMENSION);


            float maxRatio = Math.max(widthRatio, heightRatio);


            BitmapFactory.Options options = new BitmapFactory.Options();
            // Truncating to int gives 3 in that example. The decoder uses a power of two, so the
            // image comes out about half size, and both sides can still be above 1024.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(in, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(in);
        }
        in.close();



        // An orientation of -1 or 0 fails this test, so images with no provider orientation are
        // returned as decoded.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // The true filter argument smooths the rotated pixels. For 90 or 270 the result has
            // width and height swapped.
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    public int getOrientation(Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        // Providers that have no orientation column for this URI yield no cursor or a count other
        // than one. That case is reported as -1, meaning "no rotation".
        if (cursor == null) {
            return -1;
        }
        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        // Column 0 is the ORIENTATION column, because the projection asks for only that one
        // column.
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or picker returns a result other than RESULT_OK, which is ignored, so
        // the current photo and strImagePath stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            else if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
        }
    }

    /**
     * Builds the multipart fields from the form and starts the upload. Empty name or address are
     * still sent, as empty text parts.
     */
    private void dataVerify(){

        final String name = farmerName.getText().toString().trim();
        final String address = etFAddress.getText().toString().trim();

        MultipartBody.Part part = null;
        RequestBody requestFarmerName;
        RequestBody requestLoc;
        RequestBody requestAddress;

        // The image part is added only when a photo was saved this session. Otherwise part stays
        // null and only the text fields are sent.
        if (!TextUtils.isEmpty(strImagePath)) {
            File file = new File(strImagePath);
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
             part = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        }

        if (!TextUtils.isEmpty(name)) {
            requestFarmerName = toRequestBody(name);
        } else {
            requestFarmerName = toRequestBody("");
        }

        if (!TextUtils.isEmpty(address)) {

            requestAddress = toRequestBody(address);
        } else {

            requestAddress = toRequestBody("");
        }

        // A location chosen through the spinners this session (areaId > 0) wins. Otherwise the
        // profile's saved location_area_id is sent and also copied into areaId.
        if (areaId > 0) {
            if (!TextUtils.isEmpty(String.valueOf(areaId))) {
                requestLoc = toRequestBody(String.valueOf(areaId));
            } else {
                requestLoc = toRequestBody("");
            }
        } else {

            if (!TextUtils.isEmpty(String.valueOf(model.getProfile().getLocation_area_id()))) {
                areaId = model.getProfile().getLocation_area_id();
                requestLoc = toRequestBody(String.valueOf(model.getProfile().getLocation_area_id()));
            } else {

                requestLoc = toRequestBody("");
            }
        }



        // These keys name the text fields of the multipart request and are passed to updateFarmer
        // together with the optional image part.
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("name", requestFarmerName);
        map.put("address", requestAddress);
        map.put("location_area_id",requestLoc);

        if (AppConstant.isOnline(context)) {
            // The stored TOKEN is passed as the first argument of updateFarmer, with the image
            // part and the field map.
            updateFarmer(pref.getString("TOKEN", ""), part, map);
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Wraps a string as a text/plain part for the multipart map.
     */
    private RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    private void updateFarmer(String token, MultipartBody.Part part, HashMap<String, RequestBody> map) {

        // The progress bar stays visible until one of the callbacks hides it.
        pb.setVisibility(View.VISIBLE);


        // A new Retrofit client is built for each call. Retrofit tries converters in the order
        // they are added: the scalars converter only handles strings and primitives, so JsonObject
        // bodies fall through to Gson.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        ApiService clients = retrofit.create(ApiService.class);
        Call<JsonObject> call = clients.updateFarmer(
                token,
                part,
                map);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The fragment may have been detached while the request was running, which leaves
                // context null and getActivity null, so the callback stops there.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                // body() is null for a non-2xx response. In that case the progress bar is hidden
                // but no message is shown.
                JsonObject jsonRes = response.body();
                Log.e("tag", new Gson().toJson(jsonRes));
                if (jsonRes != null) {

                    // The server's boolean status must be true together with HTTP 200. Otherwise
                    // the server's "message" text is shown and the user stays on the screen.
                    boolean stt = jsonRes.get("status").getAsBoolean();
                    if (response.code() == 200 && stt) {
                        Toast.makeText(context, "Successfully updated", Toast.LENGTH_SHORT).show();
                        String jsonInString = new Gson().toJson(jsonRes);
                        // The update response replaces FARMER_RESPONSE. initUi later parses that
                        // string as AllFarmerLogin, so this response must keep that shape.
                        editor.putString("FARMER_RESPONSE", jsonInString);
                        editor.apply();
                        getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(context, jsonRes.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                // Network and parsing failures show the exception message in a long toast and keep
                // the form open for another try.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
                Log.e("Error: ", t.getMessage());
            }
        });
    }

    /**
     * Loads the whole location tree in one call. Each Division carries its districts, each
     * district its upazilas and each upazilla its unions. It then fills the four spinners from the
     * top down, preselecting the saved profile's levels, and only afterwards wires the change
     * listeners.
     */
    private void getAllLocation() {
        pb.setVisibility(View.VISIBLE);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());

        Retrofit retrofit = builder.build();

        ApiService clients = retrofit.create(ApiService.class);
        Call<JsonArray> call = clients.getAllLocation();

        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // Same detach guard as in updateFarmer. Without it, pb and the spinners would be
                // updated after the view is gone.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonArray jsonRes = response.body();
                Log.e("response", new Gson().toJson(jsonRes));
                if (response.code() == 200 && jsonRes != null) {
                    Type listType = new TypeToken<List<Division>>() {
                    }.getType();
                    tempDivisionList = new Gson().fromJson(jsonRes, listType);
                    // The placeholder goes in at index 0, so the server's divisions start at
                    // position 1.
                    tempDivisionList.add(0,new Division(0,"Select division", "Select division"));
                    // Scans for the saved division id. The last match wins, and with no saved
                    // level or no match, div stays 0, the placeholder.
                    for (int i = 0; i < tempDivisionList.size(); i++) {
                        if (model.getLocationTwo() != null) {
                            if (tempDivisionList.get(i).getId() == model.getLocationTwo().getId()) {
                                div = i;
                            }
                        }
                    }

                    DivisionAdapter divisionAdapter = new DivisionAdapter(context, R.layout.spinner_item, tempDivisionList);
                    spDivision.setAdapter(divisionAdapter);
                    spDivision.setEnabled(true);
                    spDivision.setSelection(div);

                    tempDistList.clear();
                    tempDistList.add(0,new District(0,"Select district", "Select district"));
                    // The district list is built from the division at index div, so the
                    // preselected chain always follows the saved or default division.
                    tempDistList.addAll(tempDivisionList.get(div).getDistricts());
                    for (int i = 0; i < tempDistList.size(); i++) {
                        if (model.getLocationThree() != null) {
                            if (tempDistList.get(i).getId() == model.getLocationThree().getId()) {
                                dis = i;
                            }
                        }
                    }
                    DistrictAdapter districtAdapter = new DistrictAdapter(context, R.layout.spinner_item, tempDistList);
                    spDist.setAdapter(districtAdapter);
                    spDist.setEnabled(true);
                    spDist.setSelection(dis);

                    tempUpZillaList.clear();
                    tempUpZillaList.add(0,new Upazilla(0,"Select upazilla", "Select upazilla"));
                    tempUpZillaList.addAll(tempDistList.get(dis).getUpzilas());
                    for (int i = 0; i < tempUpZillaList.size(); i++) {
                        if (model.getLocationFour() != null) {
                            if (tempUpZillaList.get(i).getId() == model.getLocationFour().getId()) {
                                upz = i;
                            }
                        }
                    }
                    UpazillaAdapter upazillaAdapter = new UpazillaAdapter(context, R.layout.spinner_item, tempUpZillaList);
                    spUpZilla.setAdapter(upazillaAdapter);
                    spUpZilla.setSelection(upz);
                    spUpZilla.setEnabled(true);

                    tempUnionList.clear();
                    // Unions are added first and the placeholder is then inserted at 0, which
                    // gives the same order as the other levels: placeholder, then server items.
                    tempUnionList.addAll(tempUpZillaList.get(upz).getUnions());
                    tempUnionList.add(0,new Tiny(0,"Select union", "Select union"));
                    for (int i = 0; i < tempUnionList.size(); i++) {
                        if (model.getLocationFive() != null) {
                            if (tempUnionList.get(i).getId() == model.getLocationFive().getId()) {
                                uni = i;
                            }
                        }
                    }
                    UnionAdapter unionAdapter = new UnionAdapter(context, R.layout.spinner_item, tempUnionList);
                    spUnion.setAdapter(unionAdapter);
                    spUnion.setSelection(uni);
                    spUnion.setEnabled(true);

                    // Listeners are attached after the initial selections have been applied
                    spDivision.post(new Runnable() {
                        @Override
                        public void run() {
                            spDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // A real division resets the district spinner to that
                                    // division's districts and makes it the current area. Position
                                    // 0 clears and disables all lower levels, so areaId becomes 0
                                    // and dataVerify falls back to the saved profile location.
                                    if (position > 0 && tempDivisionList.size() > 1) {

                                        tempDistList.clear();
                                        tempDistList.add(0,new District(0,"Select district", "Select district"));
                                        // Example: picking position 2 uses the second server
                                        // division, because index 0 is the placeholder.
                                        tempDistList.addAll(tempDivisionList.get(position).getDistricts());
                                        DistrictAdapter districtAdapter = new DistrictAdapter(context, R.layout.spinner_item, tempDistList);
                                        spDist.setAdapter(districtAdapter);
                                        spDist.setEnabled(true);

                                        divisionId = tempDivisionList.get(position).getId();
                                        areaId = divisionId;
                                    } else {

                                        tempDistList.clear();
                                        spDist.setAdapter(null);
                                        spDist.setEnabled(false);

                                        tempUpZillaList.clear();
                                        spUpZilla.setAdapter(null);
                                        spUpZilla.setEnabled(false);

                                        tempUnionList.clear();
                                        spUnion.setAdapter(null);
                                        spUnion.setEnabled(false);
                                        areaId = 0;
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    });

                    spDist.post(new Runnable() {
                        @Override
                        public void run() {
                            spDist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // A real district becomes the area and reloads the upazillas.
                                    // Going back to the placeholder clears the lower levels and
                                    // restores areaId to divisionId, the id the division listener
                                    // last stored.
                                    if (position > 0 && tempDistList.size() > 1) {
                                        tempUpZillaList.clear();
                                        tempUpZillaList.add(0,new Upazilla(0,"Select upazilla", "Select upazilla"));
                                        tempUpZillaList.addAll(tempDistList.get(position).getUpzilas());
                                        UpazillaAdapter upazillaAdapter = new UpazillaAdapter(context, R.layout.spinner_item, tempUpZillaList);
                                        spUpZilla.setAdapter(upazillaAdapter);
                                        spUpZilla.setEnabled(true);

                                        districtId = tempDistList.get(position).getId();
                                        areaId = districtId;

                                    } else {
                                        tempUpZillaList.clear();
                                        spUpZilla.setAdapter(null);
                                        spUpZilla.setEnabled(false);

                                        tempUnionList.clear();
                                        spUnion.setAdapter(null);
                                        spUnion.setEnabled(false);
                                        areaId = divisionId;
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    });

                    spUpZilla.post(new Runnable() {
                        @Override
                        public void run() {
                            spUpZilla.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // A real upazilla becomes the area and reloads the unions. The
                                    // placeholder restores areaId to districtId, the district last
                                    // picked through its listener.
                                    if (position > 0 && tempUpZillaList.size() > 1) {
                                        tempUnionList.clear();
                                        tempUnionList.addAll(tempUpZillaList.get(position).getUnions());
                                        tempUnionList.add(0,new Tiny(0,"Select union", "Select union"));
                                        UnionAdapter unionAdapter = new UnionAdapter(context, R.layout.spinner_item, tempUnionList);
                                        spUnion.setAdapter(unionAdapter);
                                        spUnion.setEnabled(true);
                                        upazillaId = tempUpZillaList.get(position).getId();
                                        areaId = upazillaId;
                                    } else {
                                        tempUnionList.clear();
                                        spUnion.setAdapter(null);
                                        spUnion.setEnabled(false);
                                        areaId = districtId;
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    });

                    spUnion.post(new Runnable() {
                        @Override
                        public void run() {
                            spUnion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // A real union is the deepest level and becomes the area. The
                                    // placeholder falls back to upazillaId. Example: division 3,
                                    // district 12, upazilla 40, union 0 leaves areaId as 40.
                                    if (position > 0 && tempUnionList.size() > 1) {
                                        unionId = tempUnionList.get(position).getId();
                                        areaId = unionId;
                                    } else {
                                        areaId = upazillaId;
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Only the progress bar is hidden. The spinners stay disabled and empty, and a
                // later submit sends the saved profile location.
                pb.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so callbacks use the same context that initUi and the network handlers read.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the bottom navigation hidden in initUi. The context is cleared so it is not
        // held after detach.
        MainActivity.getInstance().mBottomNav.setVisibility(View.VISIBLE);
        this.context = null;
    }

}
