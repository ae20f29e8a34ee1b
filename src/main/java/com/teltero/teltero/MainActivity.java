/*
 * Hosts the app's main screen: a toolbar with a drawer toggle, a side navigation drawer with a
 * profile header, a bottom navigation bar and one content container, flContent, whose fragments
 * the menus swap. Session state comes from the "MyPref" shared preferences. ACCESS_TOKEN and TOKEN
 * decide which drawer items and which profile header appear each time the drawer starts to open,
 * and cached JSON profile responses fill that header. Drawer and bottom-bar selections first clear
 * the fragment back stack with removeAllFragment and then call setContentFragment, so the home
 * dashboard set in onCreate stays at the root with one entry above it. A language change, and a
 * logout while logged in, write the preferences and then relaunch the activity in a fresh task
 * through reStart.
 */
package com.teltero.teltero;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltero.teltero.customInterface.CommunicatorFragmentInterface;
import com.teltero.teltero.dialog.LanguageSelection;
import com.teltero.teltero.fragment.AllVideoType;
import com.teltero.teltero.fragment.ChangePassword;
import com.teltero.teltero.fragment.FarmerProfile;
import com.teltero.teltero.fragment.FrequentlyQuestion;
import com.teltero.teltero.fragment.HomeDash;
import com.teltero.teltero.fragment.MyQuestion;
import com.teltero.teltero.fragment.Profile;
import com.teltero.teltero.fragment.QuestionList;
import com.teltero.teltero.fragment.SolutionMobile;
import com.teltero.teltero.fragment.SuccessfulEvents;
import com.teltero.teltero.helper.CustomTypefaceSpan;
import com.teltero.teltero.helper.RoundedTransformation;
import com.teltero.teltero.holder.AllFarmerLogin;
import com.teltero.teltero.model.ProfileModel;
import com.teltero.teltero.utils.AppConstant;
import com.squareup.picasso.Picasso;
import com.zeugmasolutions.localehelper.LocaleHelper;

import java.util.Locale;

/**
 * Implements CommunicatorFragmentInterface so that its fragments can route screen changes back
 * through setContentFragment, addContentFragment and removeAllFragment.
 */
public class MainActivity extends BaseActivity implements CommunicatorFragmentInterface {
    private DrawerLayout mDrawer;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nvDrawer;
    public BottomNavigationView mBottomNav;
    /**
     * Shared by every handler below; it is read for ACCESS_TOKEN, TOKEN, IS_LOGIN and the cached
     * FARMER_RESPONSE and PROFILE_RESPONSE JSON, and written through editor.
     */
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private int height;
    private TextView emailUser;
    private Context context;
    private ProgressBar pb;
    private ImageView picProfile;
    /**
     * Holds the most recently created instance, assigned in onCreate; getInstance returns null
     * until an instance has been created.
     */
    static MainActivity mainActivity;
    private TextView adrUser;

    public static MainActivity getInstance(){
        return mainActivity;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo_dls);
        context = getApplicationContext();
        mainActivity = this;
        // The preferences have to be open before the header click listener and the drawer listener
        // run, because both read them on every event.
        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A quarter of the screen height sizes the drawer header, and a third of that sizes the
        // square photo: on a 1920-pixel-tall screen the header is 480 and the photo 160 by 160.
        height = metrics.heightPixels / 4;
        // Find our drawer view
        mDrawer = findViewById(R.id.drawer_layout);
        drawerToggle = setupDrawerToggle();

        // Tie DrawerLayout events to the ActionBarToggle
        mDrawer.addDrawerListener(drawerToggle);
        nvDrawer = findViewById(R.id.nvView);
        mBottomNav = findViewById(R.id.navigation);
        // Setup drawer view
        setupDrawerContent(nvDrawer);
        mBottomNav.setOnNavigationItemSelectedListener(navigationItemSelectedListener);
        // The header is inflated in code rather than taken from the layout, so its views are
        // reached through headerLayout and not through findViewById on the activity.
        final View headerLayout = nvDrawer.inflateHeaderView(R.layout.nav_header);
        LinearLayout headerMain = headerLayout.findViewById(R.id.headerMain);
        ViewGroup.LayoutParams headerParams = headerMain.getLayoutParams();
        headerParams.height = height;
        pb = findViewById(R.id.pbMain);
        picProfile = headerLayout.findViewById(R.id.profilePhoto);
        ViewGroup.LayoutParams photoParams = picProfile.getLayoutParams();
        photoParams.height = height / 3;
        photoParams.width = height / 3;
        emailUser = headerLayout.findViewById(R.id.emailUser);
        adrUser = headerLayout.findViewById(R.id.adrUser);

        headerMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACCESS_TOKEN is checked before TOKEN, so when both are set the Profile screen
                // opens. When neither is set the click does nothing and the drawer stays open.
                if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                    overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                    setContentFragment(new Profile(), true);
                    mDrawer.closeDrawers();
                } else if (!TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                    overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                    setContentFragment(new FarmerProfile(), true);
                    mDrawer.closeDrawers();
                }
            }
        });
        final Menu menu = nvDrawer.getMenu();
        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/Nirmala.ttf");

        // Menu.size and getItem cover only top-level items, so each top-level title is wrapped in
        // a span that applies the Nirmala font across its full length.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            SpannableString mNewTitle = new SpannableString(mi.getTitle());
            mNewTitle.setSpan(new CustomTypefaceSpan("", myfont), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mi.setTitle(mNewTitle);
        }
        emailUser.setTypeface(myfont);
        adrUser.setTypeface(myfont);

        // Visibility is recomputed on every opening rather than once in onCreate, because a login
        // or logout can change the tokens while this activity stays alive.
        mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // STATE_SETTLING while the start drawer is still closed means it is animating
                // open, so the header and items are prepared before they become visible; settling
                // while closing is ignored.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    if (!mDrawer.isDrawerOpen(Gravity.START)) {
                        // drawer is about to open
                        MenuItem officerList = menu.findItem(R.id.nav_left_officer_list);
                        MenuItem farmerList = menu.findItem(R.id.nav_left_farmer_list);

                        // With no session token at all the whole header is hidden, since there is
                        // no profile to show.
                        if (TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))
                                && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                            headerLayout.setVisibility(View.INVISIBLE);
                        }

                        // TOKEN without ACCESS_TOKEN is one session type: the question list and
                        // farmer list items are hidden, and the header is filled from the cached
                        // FARMER_RESPONSE.
                        if (!TextUtils.isEmpty(pref.getString("TOKEN", ""))
                                && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                            menu.findItem(R.id.nav_left_question_list).setVisible(false);
                            farmerList.setVisible(false);
                            if (!TextUtils.isEmpty(pref.getString("FARMER_RESPONSE", "")) && TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))) {
                                JsonParser parser = new JsonParser();
                                // The cached string must be a JSON object; the cast to JsonObject
                                // relies on that before Gson maps it to AllFarmerLogin.
                                JsonObject object = (JsonObject) parser.parse(pref.getString("FARMER_RESPONSE", ""));
                                Gson gson = new Gson();
                                AllFarmerLogin allFarmerLogin = gson.fromJson(object, AllFarmerLogin.class);
                                if (!TextUtils.isEmpty(allFarmerLogin.getProfile().getImage())) {
                                    Picasso.get()
                                            .load(AppConstant.URL + allFarmerLogin.getProfile().getImage())
                                            .placeholder(R.drawable.ic_profile)
                                            .error(R.drawable.ic_profile)
                                            .transform(new RoundedTransformation(10, 0))
                                            .into(picProfile);
                                }
                                if (!TextUtils.isEmpty(allFarmerLogin.getProfile().getName())) {
                                    emailUser.setText(allFarmerLogin.getProfile().getName());
                                }
                                if (!TextUtils.isEmpty(allFarmerLogin.getProfile().getAddress())) {
                                    adrUser.setText(allFarmerLogin.getProfile().getAddress());
                                }
                            }
                        } else if (!TextUtils.isEmpty(pref.getString("ACCESS_TOKEN", ""))
                                && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                            // ACCESS_TOKEN without TOKEN is the other session type, which hides
                            // "my" questions and the officer list. The header shows the
                            // PROFILE_RESPONSE photo and email, and the address line is removed.
                            menu.findItem(R.id.nav_left_my).setVisible(false);
                            officerList.setVisible(false);
                            if (!TextUtils.isEmpty(pref.getString("PROFILE_RESPONSE", "")) && TextUtils.isEmpty(pref.getString("TOKEN", ""))) {
                                JsonParser jparser = new JsonParser();
                                JsonObject object = (JsonObject) jparser.parse(pref.getString("PROFILE_RESPONSE", ""));
                                Gson gson = new Gson();
                                ProfileModel profileModel = gson.fromJson(object, ProfileModel.class);
                                if (!TextUtils.isEmpty(profileModel.getPhoto())) {
                                    Picasso.get()
                                            .load(AppConstant.URL + profileModel.getPhoto())
                                            .placeholder(R.drawable.ic_profile)
                                            .error(R.drawable.ic_profile)
                                            .transform(new RoundedTransformation(10, 0))
                                            .into(picProfile);
                                }
                                if (!TextUtils.isEmpty(profileModel.getEmail())) {
                                    emailUser.setText(profileModel.getEmail());
                                }
                                adrUser.setVisibility(View.GONE);
                            }
                        } else {
                            // Reached when both tokens are empty or both are set; all four
                            // session-dependent items are hidden in either case.
                            menu.findItem(R.id.nav_left_question_list).setVisible(false);
                            menu.findItem(R.id.nav_left_my).setVisible(false);
                            officerList.setVisible(false);
                            farmerList.setVisible(false);
                        }
                    }
                }
            }
        });
        // The dashboard is committed without a back stack entry, so popping every entry always
        // brings it back as the visible screen.
        setContentFragment(new HomeDash(), false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity restores its state so that the hamburger indicator matches
        // whether the drawer is actually open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Passing the toolbar makes the toggle draw its icon there; the two strings are the
     * accessibility descriptions for opening and closing.
     */
    private ActionBarDrawerToggle setupDrawerToggle() {
        // NOTE: Make sure you pass in a valid toolbar reference.  ActionBarDrawToggle() does not require it
        // and will not render the hamburger icon without it.
        return new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        // Returning true marks the item as handled, which lets the navigation view
                        // show it as selected.
                        return true;
                    }
                });
    }

    // Show the fragment or dialog that belongs to the clicked nav item
    @SuppressLint("NonConstantResourceId")
    private void selectDrawerItem(MenuItem menuItem) {
        Fragment fragment = null;
        // Each screen item first pops the whole back stack, so the new screen replaces whatever
        // was open and sits one level above the dashboard. For example, from FrequentlyQuestion,
        // choosing the question list pops back to HomeDash and then pushes QuestionList.
        switch (menuItem.getItemId()) {
            case R.id.language_setting:
                FragmentManager fragmentManager = getSupportFragmentManager();
                LanguageSelection newFragment = new LanguageSelection();
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                // The language dialog cannot be dismissed by tapping outside it or pressing back,
                // so it closes only through its own controls.
                newFragment.setCancelable(false);
                newFragment.show(fragmentManager, "fragment_alert");
                break;
            case R.id.nav_left_farmer_list:
                removeAllFragment();
                overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                setContentFragment(new SolutionMobile(), true);
                break;
            // The officer list and farmer list items both open SolutionMobile; which of the two is
            // visible depends on the session checks made when the drawer opens.
            case R.id.nav_left_officer_list:
                removeAllFragment();
                overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                setContentFragment(new SolutionMobile(), true);
                break;
            case R.id.nav_left_frequent:
                removeAllFragment();
                overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                setContentFragment(new FrequentlyQuestion(), true);
                break;
            case R.id.nav_left_question_list:
                removeAllFragment();
                overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                setContentFragment(new QuestionList(), true);
                break;
            case R.id.nav_left_my:
                removeAllFragment();
                overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                setContentFragment(new MyQuestion(), true);
                break;
        }

        try {
            fragment =
                    fragment.getClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Highlight the selected item
        menuItem.setChecked(true);
        // Close the navigation drawer
        mDrawer.closeDrawers();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_refresh);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu actions
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                Toast.makeText(MainActivity.this, "refresh", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.menu_language:
                // The current locale's "language" string picks the target. When it reads English
                // (case-insensitive) the app switches to Locale.ENGLISH; otherwise it switches to
                // Locale.ROOT. The SET_LANGUAGE flag is stored before the restart.
                if (getResources().getString(R.string.language).equalsIgnoreCase("English")) {
                    editor.putString("SET_LANGUAGE", "Y");
                    editor.apply();
                    LocaleHelper.INSTANCE.setLocale(context, Locale.ENGLISH);
                    // Restarting rebuilds every view and string under the new locale, and finish
                    // closes this instance.
                    reStart(context);
                    MainActivity.this.finish();
                } else {
                    editor.putString("SET_LANGUAGE", "Y");
                    editor.apply();
                    LocaleHelper.INSTANCE.setLocale(context, Locale.ROOT);
                    reStart(context);
                    MainActivity.this.finish();
                }
                return true;
            case R.id.menu_logout:
                // Logging out applies only when IS_LOGIN is "success". It then blanks the login
                // flag and the three tokens before relaunching, so the recreated drawer and menu
                // show the signed-out state.
                if (pref.getString("IS_LOGIN", "").equalsIgnoreCase("success")) {
                    editor.putString("IS_LOGIN", "");
                    editor.apply();
                    editor.putString("TOKEN", "");
                    editor.apply();
                    editor.putString("ACCESS_TOKEN", "");
                    editor.apply();
                    editor.putString("FCM_TOKEN", "");
                    editor.apply();
                    overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                    reStart(context);
                    finish();
                } else {
                    // When not logged in, the same menu item shows the login title, and control
                    // goes to LaunchActivity's restart.
                    LaunchActivity.reStart(context);
                }
                return true;
            case R.id.menu_password:
                overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                setContentFragment(new ChangePassword(), true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_logout);
        menu.findItem(R.id.menu_password);
        // A missing IS_LOGIN reads as "", which selects the login title; the title is set only
        // when the menu is created.
        if (pref.getString("IS_LOGIN", "").equalsIgnoreCase("success")) {
            menuItem.setTitle(getResources().getString(R.string.logout));
        } else {
            menuItem.setTitle(getResources().getString(R.string.login));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setContentFragment(@Nullable Fragment fragment, boolean addToBackStack) {
        // A null fragment is ignored, so callers can pass a fragment that may not have been built.
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.flContent);
        // Skips the change when the current fragment is an instance of the new fragment's class.
        // This keeps a second tap on an open screen from stacking a duplicate.
        if (currentFragment != null &&
                fragment.getClass().isAssignableFrom(currentFragment.getClass())) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flContent, fragment,
                fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Executing the commit at once means a following call to findFragmentById sees this
        // fragment, so the duplicate check above and removeAllFragment both work on current state.
        transaction.commit();

        // run pending transaction immediately
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void addContentFragment(@Nullable Fragment fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.flContent);
        if (currentFragment != null &&
                fragment.getClass().isAssignableFrom(currentFragment.getClass())) {
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Unlike setContentFragment, this adds on top of the current fragment instead of replacing
        // it, so the earlier fragment stays in the container underneath.
        transaction.add(R.id.flContent, fragment,
                fragment.getClass().getName());
        if (addToBackStack) {
            // The back stack entry is named after the fragment class here, whereas
            // setContentFragment leaves its entries unnamed.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();

        // run pending transaction immediately
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void removeAllFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // The count is read once before popping; each immediate pop removes exactly one entry
        // synchronously, so the loop empties the stack. With zero entries the loop does nothing.
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();

        // Back closes an open drawer first, then pops one fragment, and only on the bare dashboard
        // falls through to the default, which leaves the activity.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawer(Gravity.START);
        } else {
            if (count > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void updateLocale(Locale locale) {
        // Only delegates to BaseActivity.
        super.updateLocale(locale);
    }

    public static void reStart(Context context) {
        // NEW_TASK with CLEAR_TASK starts a fresh task containing only the new MainActivity, and
        // NO_ANIMATION suppresses the transition. These flags are needed because the context
        // passed in is the application context, not an activity.
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        MainActivity.getInstance().finish();
    }

    BottomNavigationView.OnNavigationItemSelectedListener navigationItemSelectedListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                @SuppressLint("NonConstantResourceId")
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.nav_home:
                            // Home only pops the back stack, which reveals the root HomeDash
                            // without creating a new fragment.
                            removeAllFragment();
                            return true;
                        case R.id.nav_even:
                            removeAllFragment();
                            overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                            setContentFragment(new SuccessfulEvents(), true);
                            return true;
                        case R.id.nav_faq:
                            removeAllFragment();
                            overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                            setContentFragment(new FrequentlyQuestion(), true);
                            return true;
                        case R.id.nav_learn:
                            removeAllFragment();
                            overridePendingTransition(R.anim.exit_animation, R.anim.enter_animation);
                            setContentFragment(new AllVideoType(), true);
                            return true;
                    }
                    // Returning false for an unknown id leaves the bottom bar's selection
                    // unchanged.
                    return false;
                }
            };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is cleared after super has written into it, so no saved fragment or view
        // state is handed back on recreation, and onCreate starts again from HomeDash.
        outState.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
