/*
 * Drives a sign-up screen in three parts. It loads a nested location tree from the server
 * (divisions holding districts, districts holding upazillas, upazillas holding unions) and fills
 * four linked spinners, keeping the deepest chosen level's id in areaId. After that list loads, it
 * takes one device location fix, or accepts a point picked in LocationDialog, and stores the
 * coordinates. It also sends them to FetchAddressIntentService, whose reply through
 * AddressResultReceiver fills the address field. On submit, verifyData checks the form and
 * createReg posts it; a successful reply opens OtpLogin with the entered mobile number.
 */
package com.teltero.teltero.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.teltero.teltero.MainActivity;
import com.teltero.teltero.R;
import com.teltero.teltero.adapter.DistrictAdapter;
import com.teltero.teltero.adapter.DivisionAdapter;
import com.teltero.teltero.adapter.UnionAdapter;
import com.teltero.teltero.adapter.UpazillaAdapter;
import com.teltero.teltero.customInterface.ApiService;
import com.teltero.teltero.fservice.FetchAddressIntentService;
import com.teltero.teltero.helper.BaseFragment;
import com.teltero.teltero.modal.LocationDialog;
import com.teltero.teltero.model.District;
import com.teltero.teltero.model.Division;
import com.teltero.teltero.model.Tiny;
import com.teltero.teltero.model.Upazilla;
import com.teltero.teltero.utils.AppConstant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Implementing LocationDialog.OnChooseReasonListener is how onChooseReason receives a LatLng for
 * the dialog opened from the setLoc field.
 */
public class NewAccount extends BaseFragment implements LocationDialog.OnChooseReasonListener {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private Typeface nirMalaRegular, nirMalaBold;
    private Context context;
    private TextView tvNewAccTitle, btnRegNewUser, btnHaveAcc;
    private TextInputEditText setLoc, etNewName, etNewPhone, etNewAddress;
    private Spinner spNewDivision, spNewDistrict, spNewUpazilla, spNewUnion;
    private ProgressBar pb;

    /**
     * Each list holds the children of the current choice one level up, with a placeholder at index
     * 0 whose id is 0. Spinner positions therefore map straight to list indices, and position 0
     * means nothing is chosen at that level.
     */
    private ArrayList<Division> tempAllDivision = new ArrayList<>();
    private ArrayList<District> tempAllDistrict = new ArrayList<>();
    private ArrayList<Upazilla> tempAllUpazilla = new ArrayList<>();
    private ArrayList<Tiny> tempAllUnion = new ArrayList<>();
    /**
     * areaId always holds the id of the deepest level with a real choice, or 0 when no division is
     * chosen. When a level is reset to its placeholder, areaId falls back to the stored id of the
     * level above.
     */
    private int divisionId, districtId, upazillaId, unionId, areaId;

    private ResultReceiver resultReceiver;
    /**
     * Both stay 0.0 until a device fix or a map pick arrives, and they are posted as they stand,
     * so a form sent before either arrives carries 0.0, 0.0.
     */
    private double latitude = 0.0, longitude = 0.0;

    public NewAccount() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();
        return inflater.inflate(R.layout.new_acc, container, false);
    }

    /**
     * Builds the fragment with no arguments; all of its state is set up later in initUi.
     */
    public static NewAccount newInstance() {
        return new NewAccount();
    }

    /**
     * The view exists by this point, so initUi can look up views through getView().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity serves as the context for preferences, fonts, adapters, dialogs,
        // toasts and the location client used below.
        context = getActivity();
        initUi();
    }

    /**
     * Looks up every view through getView(), so it must run only after onCreateView has inflated
     * the layout. It styles the views, wires all listeners, and only then starts the network load,
     * so the spinner listeners are in place before any data arrives.
     */
    private void initUi() {
        pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        nirMalaRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Nirmala.ttf");
        nirMalaBold = Typeface.createFromAsset(context.getAssets(), "fonts/NirmalaB.ttf");


        //============================= Get ToolBar ID ==============================
        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        // The layout's toolbar must already carry a navigation icon, because the result of
        // getNavigationIcon() is tinted white directly.
        toolbar.getNavigationIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(getResources().getColor(R.color.colorWhite), BlendModeCompat.SRC_ATOP));
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolBar));
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        TextView toolBarTitle = getView().findViewById(R.id.tvTitleApp);
        ImageView homeBtn = getView().findViewById(R.id.homeBtn);
        toolBarTitle.setText(getResources().getString(R.string.reg_form));
        toolBarTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        homeBtn.setVisibility(View.GONE);

        pb = getView().findViewById(R.id.pbLogin);
        tvNewAccTitle = getView().findViewById(R.id.tvNewAccTitle);
        btnRegNewUser = getView().findViewById(R.id.btnRegNewUser);
        btnHaveAcc = getView().findViewById(R.id.btnHaveAcc);

        setLoc = getView().findViewById(R.id.setLoc);
        etNewName = getView().findViewById(R.id.etNewName);
        etNewPhone = getView().findViewById(R.id.etNewPhone);
        etNewAddress = getView().findViewById(R.id.etNewAddress);

        spNewDivision = getView().findViewById(R.id.spNewDivision);
        spNewDistrict = getView().findViewById(R.id.spNewDistrict);
        spNewUpazilla = getView().findViewById(R.id.spNewUpazilla);
        spNewUnion = getView().findViewById(R.id.spNewUnion);

        btnRegNewUser.setTypeface(nirMalaBold);
        etNewName.setTypeface(nirMalaRegular);
        etNewPhone.setTypeface(nirMalaRegular);
        etNewAddress.setTypeface(nirMalaRegular);
        btnHaveAcc.setTypeface(nirMalaBold);
        btnHaveAcc.requestFocus();

        // The trimmed text is underlined from index 0 to its full length. Setting the spanned text
        // back replaces the original label with the trimmed one.
        String btnHaveAccStr = btnHaveAcc.getText().toString().trim();
        SpannableString btnHaveAccSpanStr = new SpannableString(btnHaveAccStr);
        btnHaveAccSpanStr.setSpan(new UnderlineSpan(), 0, btnHaveAccStr.length(), 0);
        btnHaveAcc.setText(btnHaveAccSpanStr);

        View.OnFocusChangeListener focusChanged = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TextInputEditText editText = (TextInputEditText) view;
                    editText.setSelection(editText.getText().length());
                }
            }
        };

        // Back navigation and the have-account link do the same thing: they pop this fragment off
        // the activity's back stack with the exit and enter animations.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        btnHaveAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Opens the map picker as a child fragment. The chosen point comes back through
        // onChooseReason, not through this listener.
        setLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDialog dialog = LocationDialog.newInstance();
                dialog.show(getChildFragmentManager(), "LocationDialog");
            }
        });

        // The three lower spinners start disabled and are enabled only once the level above has a
        // real choice, so the user must pick from the top down.
        tempAllDivision.clear();
        spNewDistrict.setEnabled(false);
        spNewUpazilla.setEnabled(false);
        spNewUnion.setEnabled(false);

        spNewDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder. The size check requires real divisions beyond the
                // placeholder, because before the load succeeds the list holds nothing or only the
                // placeholder. The listener reads the field on each call, so it sees the new list
                // that getAllLocation assigns.
                if (position > 0 && tempAllDivision.size() > 1) {
                    tempAllDistrict.clear();
                    // For example, choosing position 3 copies the districts of
                    // tempAllDivision.get(3). The placeholder is then inserted at index 0, so a
                    // division with 8 districts yields a list of 9.
                    tempAllDistrict.addAll(tempAllDivision.get(position).getDistricts());
                    tempAllDistrict.add(0, new District(0, getString(R.string.select_dist), "Select district"));
                    DistrictAdapter districtAdapter = new DistrictAdapter(context, R.layout.spinner_item, tempAllDistrict);
                    spNewDistrict.setAdapter(districtAdapter);
                    spNewDistrict.setEnabled(true);

                    // areaId moves to the division here. Picking a district or lower later narrows
                    // it further.
                    divisionId = tempAllDivision.get(position).getId();
                    areaId = divisionId;

                } else {
                    // Clearing the division wipes every lower level's list and adapter and
                    // disables those spinners. areaId becomes 0, which verifyData rejects.
                    tempAllDistrict.clear();
                    spNewDistrict.setAdapter(null);
                    spNewDistrict.setEnabled(false);
                    tempAllUpazilla.clear();
                    spNewUpazilla.setAdapter(null);
                    spNewUpazilla.setEnabled(false);
                    tempAllUnion.clear();
                    spNewUnion.setAdapter(null);
                    spNewUnion.setEnabled(false);
                    areaId = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spNewDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the division listener one level down. The upazillas of the chosen
                // district feed the upazilla spinner, and areaId becomes the district's id.
                if (position > 0 && tempAllDistrict.size() > 1) {
                    tempAllUpazilla.clear();
                    tempAllUpazilla.addAll(tempAllDistrict.get(position).getUpzilas());
                    tempAllUpazilla.add(0, new Upazilla(0, getString(R.string.select_thana), "Select upazilla"));
                    UpazillaAdapter upazillaAdapter = new UpazillaAdapter(context, R.layout.spinner_item, tempAllUpazilla);
                    spNewUpazilla.setAdapter(upazillaAdapter);
                    spNewUpazilla.setEnabled(true);

                    districtId = tempAllDistrict.get(position).getId();
                    areaId = districtId;
                } else {
                    // Resetting the district clears upazilla and union and moves areaId back to
                    // the division. For example, with division 3, district 12 and upazilla 40
                    // chosen, areaId is 40; setting the district spinner back to its placeholder
                    // makes it 3.
                    tempAllUpazilla.clear();
                    spNewUpazilla.setAdapter(null);
                    spNewUpazilla.setEnabled(false);
                    tempAllUnion.clear();
                    spNewUnion.setAdapter(null);
                    spNewUnion.setEnabled(false);
                    areaId = divisionId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spNewUpazilla.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern for upazillas. The unions of the chosen upazilla become the union
                // spinner's items after a placeholder.
                if (position > 0 && tempAllUpazilla.size() > 1) {
                    tempAllUnion.clear();
                    tempAllUnion.addAll(tempAllUpazilla.get(position).getUnions());
                    tempAllUnion.add(0, new Tiny(0, getString(R.string.select_union), "Select union"));
                    UnionAdapter unionAdapter = new UnionAdapter(context, R.layout.spinner_item, tempAllUnion);
                    spNewUnion.setAdapter(unionAdapter);
                    spNewUnion.setEnabled(true);

                    upazillaId = tempAllUpazilla.get(position).getId();
                    areaId = upazillaId;

                } else {
                    tempAllUnion.clear();
                    spNewUnion.setAdapter(null);
                    spNewUnion.setEnabled(false);
                    // Only the union level is cleared here, and areaId falls back to the last
                    // stored district id.
                    areaId = districtId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spNewUnion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unions are the leaf level, so a real choice only records its id as areaId, and
                // the placeholder falls back to the upazilla id.
                if (position > 0 && tempAllUnion.size() > 1) {
                    unionId = tempAllUnion.get(position).getId();
                    areaId = unionId;
                } else {
                    areaId = upazillaId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnRegNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyData();
            }
        });

        // Locations are loaded only when online; otherwise a dialog is shown and the spinners stay
        // empty, so no area can be chosen on this visit.
        if (AppConstant.isOnline(context)) {
            getAllLocation();
        } else {
            AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
        }
    }

    /**
     * Clears old field errors, then checks name, phone, address and area in that order and stops
     * at the first failure, so only one problem is flagged per tap. Phone and address are checked
     * only for being non-empty after trimming.
     */
    private void verifyData() {
        etNewName.setError(null);
        etNewPhone.setError(null);
        etNewAddress.setError(null);

        // Store values at the time of the registration attempt.
        String sName = etNewName.getText().toString().trim();
        String sPhone = etNewPhone.getText().toString().trim();
        String sAddress = etNewAddress.getText().toString().trim();

        if (TextUtils.isEmpty(sName)) {
            etNewName.setError(getResources().getString(R.string.valid_name));
            etNewName.requestFocus();
        } else if (TextUtils.isEmpty(sPhone)) {
            etNewPhone.setError(getResources().getString(R.string.valid_mobile_no));
            etNewPhone.requestFocus();
        } else if (TextUtils.isEmpty(sAddress)) {
            etNewAddress.setError(getResources().getString(R.string.hint_address));
            etNewAddress.requestFocus();
        } else if (areaId <= 0) {
            AppConstant.openDialog(context, getResources().getString(R.string.area_title), getResources().getString(R.string.valid_area));
        } else {
            // The keys here are the field names of the registration body. The server's error
            // object in createReg uses the same names for its per-field messages.
            JsonObject object = new JsonObject();
            object.addProperty("name", sName);
            object.addProperty("mobile_no", sPhone);
            object.addProperty("address", sAddress);
            object.addProperty("latitude", latitude);
            object.addProperty("longitude", longitude);
            object.addProperty("location_area_id", areaId);

            if (AppConstant.isOnline(context)) {
                // The phone number is passed on separately so a successful reply can hand it to
                // OtpLogin without reading the JSON again.
                createReg(object, sPhone);
            } else {
                AppConstant.openDialog(context, "No Internet", context.getResources().getString(R.string.internet_error));
            }

        }
    }

    /**
     * Builds a fresh Retrofit client on each call, with the scalars converter ahead of Gson, and
     * fetches the whole location tree as one JSON array. Gson turns it into Division objects with
     * their nested children, so the spinner listeners need no further requests.
     */
    private void getAllLocation() {
        pb.setVisibility(View.VISIBLE);
        // Retrofit Setup
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        Call<JsonArray> call = apiService.getAllLocation();
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // The reply can arrive after the fragment has left its activity; returning early
                // then keeps the handler away from views and resources that are no longer
                // attached.
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonArray jsonArray = response.body();
                Log.e("response", new Gson().toJson(jsonArray));
                // Only an HTTP 200 with a body fills the spinner. Any other reply leaves the
                // division spinner without items and skips the location fix.
                if (response.code() == 200 && jsonArray != null) {
                    Type type = new TypeToken<List<Division>>() {
                    }.getType();
                    // This assigns a new list object rather than filling the old one; the division
                    // listener picks it up because it reads the field each time.
                    tempAllDivision = new Gson().fromJson(jsonArray, type);

                    // Puts the placeholder at index 0, the position the listeners treat as no
                    // choice.
                    tempAllDivision.add(0, new Division(0, getString(R.string.select_division), "Select division"));
                    DivisionAdapter divisionAdapter = new DivisionAdapter(getActivity(), R.layout.spinner_item, tempAllDivision);
                    spNewDivision.setAdapter(divisionAdapter);

                    // The device location is requested only after a successful load, so a failed
                    // load also means no automatic coordinates.
                    getLocation();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // A network failure only hides the progress bar; no message is shown and nothing
                // is retried.
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the registration body and routes the reply. Success moves on to OtpLogin; otherwise
     * one server field error is shown as a toast. The progress bar is hidden in every path that
     * runs while the fragment is attached.
     */
    private void createReg(JsonObject object, final String mobileNo) {
        pb.setVisibility(View.VISIBLE);
        // Retrofit Setup
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstant.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiService apiService = retrofit.create(ApiService.class);

        Call<JsonObject> call = apiService.createReg(object);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (getActivity() == null) return;
                pb.setVisibility(View.GONE);
                JsonObject jsonObject = response.body();
                Log.e("response", new Gson().toJson(jsonObject));
                // Non-2xx responses carry no parsed body
                if (jsonObject == null) {
                    return;
                }
                // The body is expected to carry a boolean "status". Success needs both HTTP 200
                // and status true.
                boolean status = jsonObject.get("status").getAsBoolean();

                if (response.code() == 200 && status) {
                    getActivity().overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                    OtpLogin fragment = new OtpLogin();
                    Bundle bundle = new Bundle();
                    // OtpLogin receives OTP set to 0 and the mobile number the user typed.
                    bundle.putInt("OTP", 0);
                    bundle.putString("MOBILE", mobileNo);
                    fragment.setArguments(bundle);
                    myCommunicator.setContentFragment(fragment, true);

                    Toast.makeText(context, getResources().getString(R.string.message_sign_up), Toast.LENGTH_SHORT).show();
                } else {
                    // The "errors" object maps field names to arrays of messages. Only the first
                    // message of the first field found, checked in the order name, mobile_no,
                    // address, location_area_id, is toasted. If none of these keys has a message,
                    // nothing is shown.
                    JsonObject errors = jsonObject.getAsJsonObject("errors");
                    if (errors.has("name") && (errors.getAsJsonArray("name").size() > 0)) {
                        Toast.makeText(context, errors.getAsJsonArray("name").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("mobile_no") && (errors.getAsJsonArray("mobile_no").size() > 0)) {
                        Toast.makeText(context, errors.getAsJsonArray("mobile_no").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("address") && (errors.getAsJsonArray("address").size() > 0)) {
                        Toast.makeText(context, errors.getAsJsonArray("address").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    } else if (errors.has("location_area_id") && (errors.getAsJsonArray("location_area_id").size() > 0)) {
                        Toast.makeText(context, errors.getAsJsonArray("location_area_id").get(0).getAsString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks for high-accuracy updates every 10 seconds, at most every 3 seconds, but only if fine
     * or coarse location permission is already granted. Without permission it returns without
     * asking and the coordinates stay 0.0.
     */
    private void getLocation() {
        //Location
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.getFusedLocationProviderClient(context).
                    requestLocationUpdates(locationRequest, new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);

                            // The callback unregisters itself on its first delivery, so this
                            // yields at most one fix per call.
                            LocationServices.getFusedLocationProviderClient(context)
                                    .removeLocationUpdates(this);

                            if (locationResult != null && locationResult.getLocations().size() > 0) {
                                // The last entry of the batch is the newest fix, so that one
                                // supplies the coordinates.
                                int lastIndex = locationResult.getLocations().size() - 1;

                                latitude = locationResult.getLocations().get(lastIndex).getLatitude();
                                longitude = locationResult.getLocations().get(lastIndex).getLongitude();

                                // A fresh Location carrying only the coordinates is passed to the
                                // address lookup. The provider string is just a label.
                                Location location = new Location("providerNA");
                                location.setLatitude(latitude);
                                location.setLongitude(longitude);
                                fetchAddressFromLatLong(location);

                            }
                        }
                    }, Looper.getMainLooper());
        }
    }

    /**
     * The receiver and the Location travel to FetchAddressIntentService as intent extras under
     * these keys. The Handler is created on the calling main thread, so the reply is delivered
     * there.
     */
    private void fetchAddressFromLatLong(Location location) {
        resultReceiver = new AddressResultReceiver(new Handler());
        Intent intent = new Intent(MainActivity.getInstance(), FetchAddressIntentService.class);
        intent.putExtra("com.teltero.teltero.utils.RECEIVER", resultReceiver);
        intent.putExtra("com.teltero.teltero.utils.LOCATION_DATA_EXTRA", location);
        getActivity().startService(intent);
    }

    /**
     * A point picked on the map replaces the stored coordinates. Whichever of the device fix and
     * the pick arrives last decides what is posted.
     */
    @Override
    public void onChooseReason(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;

        Location location = new Location("providerNA");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);

        // Uses a local receiver and the application context, unlike fetchAddressFromLatLong, but
        // the extras and keys are the same.
        AddressResultReceiver resultReceiver = new AddressResultReceiver(new Handler());
        Intent intent = new Intent(getActivity().getApplicationContext(), FetchAddressIntentService.class);
        intent.putExtra("com.teltero.teltero.utils.RECEIVER", resultReceiver);
        intent.putExtra("com.teltero.teltero.utils.LOCATION_DATA_EXTRA", location);
        getActivity().getApplicationContext().startService(intent);
    }

    /**
     * Carries the address lookup's reply back to this fragment. Built on a main-thread Handler,
     * onReceiveResult runs there and can touch setLoc and show toasts directly.
     */
    private class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // A result code of 1 means the text under RESULT_DATA_KEY is an address, which goes
            // into the setLoc field. Any other code shows that same key's text as a toast instead.
            if (resultCode == 1) {
                setLoc.setText(resultData.getString("com.teltero.teltero.utils.RESULT_DATA_KEY"));
            } else {
                Toast.makeText(context, resultData.getString("com.teltero.teltero.utils.RESULT_DATA_KEY"), Toast.LENGTH_SHORT).show();
            }

        }
    }
}
