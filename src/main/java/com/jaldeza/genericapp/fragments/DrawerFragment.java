/*
 * Builds and drives the app's side navigation drawer. applyHomeData turns a Home payload and
 * stored settings into one flat list of Menu_Category_Item entries, saves several server flags and
 * the default language and currency in AppSettings, and then gives the list to a MenuAdapter on
 * the RecyclerView. Taps come back through onMenuItemClick, which picks an action mostly by
 * comparing the tapped entry's name with localized strings; the entry's type decides CMS and
 * category pages. onCreateView must run before applyHomeData because it sets up the context, the
 * GlobalClass state and the views, and setUp supplies the DrawerLayout and toolbar used to open
 * and close the drawer. onStart fills the header with the user's name and picture for a Google,
 * Facebook, other or absent login, and logging out clears the login flags and relaunches the host
 * activity so the drawer is rebuilt.
 */
package com.jaldeza.genericapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.Picasso;
import com.jaldeza.genericapp.AboutUsActivity;
import com.jaldeza.genericapp.CategoryProductsActivity;
import com.jaldeza.genericapp.LoginSignupActivity;
import com.jaldeza.genericapp.MainActivity;
import com.jaldeza.genericapp.OrderHistoryActivity;
import com.jaldeza.genericapp.SellerAdminActivity;
import com.jaldeza.genericapp.SellersListActivity;
import com.jaldeza.genericapp.classes.AppConstants;
import com.jaldeza.genericapp.classes.AppSettings;
import com.jaldeza.genericapp.classes.AppUtils;
import com.jaldeza.genericapp.classes.GlobalClass;
import com.jaldeza.genericapp.classes.ImageTransform;
import com.jaldeza.genericapp.classes.ProfileInfo;
import com.jaldeza.genericapp.customs.MenuAdapter;
import com.jaldeza.genericapp.interfaces.OnMenuItemClickListener;
import com.jaldeza.genericapp.models.home.Cms_links;
import com.jaldeza.genericapp.models.home.Currency;
import com.jaldeza.genericapp.models.home.Home;
import com.jaldeza.genericapp.models.home.Lang_list;
import com.jaldeza.genericapp.models.home.Menu_Categories;
import com.jaldeza.genericapp.models.home.Menu_Category_Item;
import com.jaldeza.genericapp.models.home.Second_children;

import java.util.ArrayList;

import lk.mirrormirror.R;

/**
 * Implements OnConnectionFailedListener so it can be passed to enableAutoManage in onStart, and
 * OnMenuItemClickListener so the adapter can report taps by list position.
 */
public class DrawerFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, OnMenuItemClickListener {
    /**
     * Header login entry, created in onCreateView and only relabelled in onStart when nobody is
     * logged in.
     */
    private ProfileInfo loginItem;
    /**
     * Holds the trimmed contact flag from the payload; starting as an empty string lets
     * setupHomeLayout call equalsIgnoreCase when the payload had no flag.
     */
    private String contactUsAvailable = "";
    /**
     * Passed as KEY_LINK to AboutUsActivity when the contact entry is tapped.
     */
    private String contactUsLink = "";
    private Context context;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ImageView profileImage;
    private TextView userName;
    private ExpandableListView navList;
    private RecyclerView recyclerView;
    private MenuAdapter adapter;
    private GlobalClass appState;
    private LinearLayout upperSection;
    private GoogleApiClient googleApiClient;
    /**
     * The single list behind MenuAdapter: positions from onMenuItemClick index into it, so the
     * menu order is the order in which applyHomeData, setupHomeLayout and addMenuItem append
     * entries.
     */
    private ArrayList<Menu_Category_Item> menuItems = new ArrayList<Menu_Category_Item>();

    /**
     * Copies name, email and, when present, the photo URL of a successful silent Google sign-in
     * into the shared appState; a failed result leaves appState unchanged.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            appState.setUserName(acct.getDisplayName());
            appState.setUserEmail(acct.getEmail());
            if (acct.getPhotoUrl() != null) {
                appState.setPhotoUrl(acct.getPhotoUrl().toString());
            }
        }
    }

    /**
     * Wraps each currency in a child entry whose id is the currency id and whose code is the
     * currency code, then appends one parent entry with the localized currency title, an empty id
     * and an empty code; both levels carry the type "currency".
     */
    private void addCurrencyItems(ArrayList<Currency> currencies) {
        ArrayList<Menu_Category_Item> lstSecondLevelCategory = new ArrayList<Menu_Category_Item>();
        for (Currency currency : currencies) {
            Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
            secondLevelCategory.setId(currency.getId_currency());
            secondLevelCategory.setCode(currency.getCurrency_code());
            secondLevelCategory.setName(currency.getName());
            secondLevelCategory.setType("currency");
            lstSecondLevelCategory.add(secondLevelCategory);
        }
        Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
        secondLevelCategory.setId("");
        secondLevelCategory.setName(AppUtils.getLocalizedString(context, R.string.app_text_currency));
        secondLevelCategory.setType("currency");
        secondLevelCategory.setCode("");
        secondLevelCategory.setmSecondLevelCategory(lstSecondLevelCategory);
        menuItems.add(secondLevelCategory);
    }

    /**
     * Same grouping as currencies, but each child's id is the language ISO code, and neither level
     * sets a code.
     */
    private void addLanguageItems(Lang_list[] langLists) {
        ArrayList<Menu_Category_Item> lstSecondLevelCategory = new ArrayList<Menu_Category_Item>();
        for (Lang_list lang : langLists) {
            Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
            secondLevelCategory.setId(lang.getIso_code());
            secondLevelCategory.setName(lang.getName());
            secondLevelCategory.setType("lang");
            lstSecondLevelCategory.add(secondLevelCategory);
        }
        Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
        secondLevelCategory.setId("");
        secondLevelCategory.setName(AppUtils.getLocalizedString(context, R.string.app_text_languages));
        secondLevelCategory.setType("lang");
        secondLevelCategory.setmSecondLevelCategory(lstSecondLevelCategory);
        menuItems.add(secondLevelCategory);
    }

    /**
     * Second half of menu building, run at the end of applyHomeData: appends contact, CMS pages,
     * language and currency groups, login or logout, and share-log entries after the home,
     * account, seller and category entries, then sizes the header and attaches the adapter.
     * Everything runs in one try block, so an exception part way through skips the remaining
     * entries and the adapter setup and goes to AppUtils.handleException.
     */
    private void setupHomeLayout(Home home) {

        try {
            // The contact entry is added only when the flag equals "1", ignoring case.
            if (contactUsAvailable.equalsIgnoreCase("1")) {
                addMenuItem(AppUtils.getLocalizedString(context, R.string.app_text_contact));
            }

            if (home.getCms_links() != null && home.getCms_links().length > 0) {
                for (Cms_links link : home.getCms_links()) {
                    Menu_Category_Item item = new Menu_Category_Item();
                    // CMS entries keep the page link in the id, which onMenuItemClick later passes
                    // as KEY_LINK.
                    item.setId(link.getLink());
                    item.setName(link.getName());
                    item.setType("cms");
                    item.setCode("");
                    menuItems.add(item);
                }
            }


            // The server default language is saved only when no language is saved yet, so an
            // earlier choice survives. The picker group is added only for two or more languages.
            // With an empty list, the default is saved unconditionally and replaces any saved
            // language.
            if (home.getLanguages().getLang_list().length > 0) {

                if (!home.getLanguages().getDefault_lang().isEmpty()) {
                    if (AppSettings.getLanguage(context) == null || AppSettings.getLanguage(context).isEmpty()) {
                        AppSettings.setLanguage(context, home.getLanguages().getDefault_lang().trim());
                    }
                }
                if (home.getLanguages().getLang_list().length > 1) {

                    addLanguageItems(home.getLanguages().getLang_list());
                }
            } else {
                AppSettings.setLanguage(context, home.getLanguages().getDefault_lang().trim());
            }


            //Currencies list configuration
            if (home.getCurrencies().getCurrencies().size() > 0) {
                // Follows the same rule as languages, with id and code checked separately: a saved
                // id with no saved code still receives the server's default code.
                if (!home.getCurrencies().getDefaultCurrencyId().isEmpty()) {
                    if (AppSettings.getCurrencyId(context) == null || AppSettings.getCurrencyId(context).isEmpty()) {
                        AppSettings.setCurrencyId(context, home.getCurrencies().getDefaultCurrencyId().trim());
                    }
                }
                if (!home.getCurrencies().getDefaultCurrencyCode().isEmpty()) {
                    if (AppSettings.getCurrencyCode(context) == null || AppSettings.getCurrencyCode(context).isEmpty()) {
                        AppSettings.setCurrencyCode(context, home.getCurrencies().getDefaultCurrencyCode().trim());
                    }
                }
                // Shows a currency picker only when there are at least two currencies to choose
                // from.
                if (home.getCurrencies().getCurrencies().size() > 1) {

                    addCurrencyItems(home.getCurrencies().getCurrencies());
                }
            } else {
                // With no currencies listed, the server defaults overwrite both saved values.
                AppSettings.setCurrencyId(context, home.getCurrencies().getDefaultCurrencyId().trim());
                AppSettings.setCurrencyCode(context, home.getCurrencies().getDefaultCurrencyCode().trim());
            }

            // Stored in a field because onMenuItemClick compares tapped names against it.
            shareLabel = AppUtils.getLocalizedString(context, R.string.app_text_share_log);
            // The choice reflects the login state at build time; after logout, the relaunched
            // activity builds the menu again, this time with the login entry.
            if (appState.isLoggedIn()) {

                addMenuItem(AppUtils.getLocalizedString(context, R.string.app_text_logout));
            } else {
                addMenuItem(AppUtils.getLocalizedString(context, R.string.app_text_login));
            }
            if (AppSettings.isShareLogEnabled(context)) {
                addMenuItem(shareLabel);
            }

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Header height follows screen width: for example, 1080 px wide gives 1080 / 2.2 =
            // 490.9, which the cast truncates to 490 px.
            int cardHeight = (int) (displaymetrics.widthPixels / 2.2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cardHeight);
            upperSection.setLayoutParams(lp);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // Prefetching up to 10 items and using a fixed size let the menu lay out quickly,
            // since its content does not change size after setup.
            linearLayoutManager.setItemPrefetchEnabled(true);
            linearLayoutManager.setInitialPrefetchItemCount(10);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Disabled so the list does not take part in nested scrolling with its parents.
            recyclerView.setNestedScrollingEnabled(false);
            adapter = new MenuAdapter(menuItems, getActivity());
            adapter.setOnMenuItemClickListener(this);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            // Keeps every menu row plus ten spare views cached; for example, 12 entries give a
            // cache of 22, so scrolling does not rebind rows.
            recyclerView.setItemViewCacheSize(menuItems.size() + 10);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            AppUtils.handleException(getActivity(), e);
        }
    }


    /**
     * Matches the label against the localized login and logout texts. Login opens
     * LoginSignupActivity, and logout runs the branch for each provider flag that is set.
     */
    private void handleAuthAction(String label) {

        if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_login))) {
            startActivity(new Intent(context, LoginSignupActivity.class));
        }
        if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_logout))) {
            // Google sign-out is asynchronous: settings and appState are cleared, and the activity
            // relaunched, only when the Status callback runs, whatever the status says.
            if (appState.isLoggedIn() && appState.isGoogleLogin()) {
                // Google Sign Out
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        AppSettings.setLoggedIn(context, false);
                        AppSettings.setGoogleLoggedIn(context, false);
                        appState.setUserEmail("");
                        appState.setUserName("");
                        appState.setGoogleLogin(false);
                        appState.setLoggedIn(false);
                        Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
                        restartActivity();
                    }
                });
            }
            // Facebook logout is synchronous; the relaunch is started before the toast, which
            // still shows because it uses the application context.
            if (appState.isLoggedIn() && appState.isFacebookLogin()) {
                // Facebook Log Out
                LoginManager.getInstance().logOut();
                AppSettings.setLoggedIn(context, false);
                AppSettings.setFacebookLoggedIn(context, false);
                appState.setFacebookLogin(false);
                appState.setLoggedIn(false);
                restartActivity();
                Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
            }
            // Handles logins from neither Google nor Facebook, clearing only the general and
            // other-login flags.
            if (appState.isLoggedIn() && appState.isOtherLogin()) {
                // Other Log Out
                AppSettings.setLoggedIn(context, false);
                AppSettings.setOtherLoggedIn(context, false);
                appState.setOtherLogin(false);
                appState.setLoggedIn(false);
                restartActivity();
                Toast.makeText(context, AppUtils.getLocalizedString(context, R.string.app_text_msg_logout), Toast.LENGTH_SHORT).show();
            }
            // Runs right after the provider branches on every logout, so for Google it runs before
            // the sign-out callback has fired.
            AppUtils.resetAppState(context, appState, true);
        }
    }

    /**
     * Finishes the host and starts it again with its own Intent, so the new instance rebuilds the
     * drawer from the changed login state; finish() only schedules destruction, so getActivity()
     * still works on the next line.
     */
    private void restartActivity() {
        // Automatic activity restart
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    /**
     * drawerLayout stays null until setUp runs, so calling this earlier does nothing.
     */
    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    /**
     * Branch order matters. Login and logout are checked first, then home, share, account,
     * sellers, seller dashboard and contact by name, and only then CMS and category by type. A CMS
     * page or category whose name equals the home text skips the home branch and opens its own
     * page, but one named like account or contact still takes that fixed branch. Example: a
     * category "Shoes" with id "12" fails every name test and opens CategoryProductsActivity with
     * id "12" and name "Shoes".
     */
    @Override
    public void onMenuItemClick(int position) {

        // position must be a valid index into menuItems, since the adapter was built over this
        // same list.
        String id = menuItems.get(position).getId();
        String name = menuItems.get(position).getName();
        String type = menuItems.get(position).getType();


        String label = menuItems.get(position).getName();

        if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_login)) || label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_logout))) {
            handleAuthAction(menuItems.get(position).getName());
        } else if (label.equalsIgnoreCase(homeLabel) && !type.equalsIgnoreCase("cms") && !type.equalsIgnoreCase("category")) {
            // Finishing before starting MainActivity removes the current screen from the back
            // stack.
            Intent intent = new Intent(context, MainActivity.class);
            getActivity().finish();
            startActivity(intent);

        } else if (label.equalsIgnoreCase(shareLabel)) {

            // Compares against shareLabel, which stays null until setupHomeLayout sets it, and
            // equalsIgnoreCase(null) is false.
            shareApp();
        } else if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_account))) {

            startActivity(new Intent(context, OrderHistoryActivity.class));

        } else if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_sellers))) {

            startActivity(new Intent(context, SellersListActivity.class));

        } else if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_seller_dashboard))) {

            startActivity(new Intent(context, SellerAdminActivity.class));


        } else if (label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_contact))) {
            Intent intent = new Intent(context, AboutUsActivity.class);
            Bundle bundle = new Bundle();
            // The contact page gets the link saved by applyHomeData.
            bundle.putString(AppConstants.KEY_TITLE, AppUtils.getLocalizedString(context, R.string.app_text_contact));
            bundle.putString(AppConstants.KEY_LINK, contactUsLink);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type.equalsIgnoreCase("cms")) {
            Intent intent = new Intent(context, AboutUsActivity.class);
            Bundle bundle = new Bundle();
            // A CMS entry's name becomes the page title, and its id, which holds the CMS link,
            // becomes KEY_LINK.
            bundle.putString(AppConstants.KEY_TITLE, name);
            bundle.putString(AppConstants.KEY_LINK, id);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (type.equalsIgnoreCase("category")) {
            Intent intent = new Intent(context, CategoryProductsActivity.class);
            Bundle bundle = new Bundle();
            // Only top-level entries reach here with the type "category"; children made in
            // applyHomeData have an empty type.
            bundle.putString(AppConstants.EXTRA_CATEGORY_ID, id);
            bundle.putString(AppConstants.EXTRA_CATEGORY_NAME, name);
            intent.putExtras(bundle);
            startActivity(intent);

        }

        // Only the category text leaves the drawer open; every other tap closes all drawers, which
        // needs setUp to have set drawerLayout.
        if (!label.equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_category))) {
            drawerLayout.closeDrawers();
        }
    }


    /**
     * Must be called by the host with its DrawerLayout and Toolbar before toggleDrawer,
     * closeDrawer or any menu tap can close the drawer.
     */
    public void setUp(DrawerLayout dl, Toolbar toolbar) {
        drawerLayout = dl;
        // The same string resource serves as both the open and the close accessibility
        // description.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.app_intro_done_button, R.string.app_intro_done_button) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Asks the activity to rebuild its options menu each time the drawer settles, so
                // the menu can reflect whether the drawer is open.
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Only defers to the toggle, which animates the indicator as the drawer slides.
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_drawer);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // The whole toolbar acts as a drawer toggle, not just the indicator icon.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();

            }
        });
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so it runs after layout, once the drawer's restored open or closed
        // state is known.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

    }

    /**
     * Required by enableAutoManage in onStart; a failed connection is not acted on here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Entry point for building the menu after onCreateView has run. It saves the contact,
     * marketplace, customer-seller and seller-registration flags, with "1" ignoring case meaning
     * true, appends the fixed and category entries, and then calls setupHomeLayout.
     */
    public void applyHomeData(Home home) {

        // The contact flag and link are updated together only when the flag is present; otherwise
        // both keep their previous values.
        if (home.getContact_us_available() != null) {
            contactUsAvailable = home.getContact_us_available().trim();
            contactUsLink = home.getContact_us_link().trim();
        }
        if (home.isMarketplace() != null && home.isMarketplace().equalsIgnoreCase("1")) {
            AppSettings.setMarketplaceEnabled(context, true);
        } else {
            AppSettings.setMarketplaceEnabled(context, false);
        }
        // Customer-seller mode also needs a logged-in user; logged out, it is stored as false
        // whatever the payload says.
        if (home.isCustomerSeller() != null && appState.isLoggedIn() && home.isCustomerSeller().equalsIgnoreCase("1")) {
            AppSettings.setCustomerSeller(context, true);
        } else {
            AppSettings.setCustomerSeller(context, false);
        }
        if (home.isSellerRegistrationEnabled() != null && home.isSellerRegistrationEnabled().equalsIgnoreCase("1")) {
            AppSettings.setSellerRegistrationEnabled(context, true);
        } else {
            AppSettings.setSellerRegistrationEnabled(context, false);
        }
        try {

            // Stored so onMenuItemClick can recognise the home entry by name.
            homeLabel = AppUtils.getLocalizedString(context, R.string.app_text_home);
            addMenuItem(homeLabel);

            if (appState.isLoggedIn()) {
                addMenuItem(AppUtils.getLocalizedString(context, R.string.app_text_account));
            }

            // The sellers and dashboard entries depend on saved settings, not on fields of this
            // payload.
            if (AppSettings.isSellersEnabled(context)) {
                addMenuItem(AppUtils.getLocalizedString(context, R.string.app_text_sellers));
            }
            if (AppSettings.isSellerDashboardEnabled(context)) {
                addMenuItem(AppUtils.getLocalizedString(context, R.string.app_text_seller_dashboard));
            }

            // Each category becomes a parent of type "category" with a possibly empty child list.
            if (home.getMenu_Categories() != null && home.getMenu_Categories().length > 0) {

                for (Menu_Categories menuCategory : home.getMenu_Categories()) {

                    Menu_Category_Item item = new Menu_Category_Item();
                    item.setId(menuCategory.getId());
                    item.setName(menuCategory.getName());
                    item.setType("category");

                    ArrayList<Menu_Category_Item> lstSecondLevelCategory = new ArrayList<Menu_Category_Item>();
                    // The first child adds an "All" entry carrying the parent's id. For example,
                    // children A and B give [All, A, B], while an empty or null child array gives
                    // no entries at all.
                    if (menuCategory.getSecond_children() != null) {
                        int count = 0;
                        for (Second_children secondLevelCat : menuCategory.getSecond_children()) {
                            if (count == 0) {
                                Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
                                secondLevelCategory.setId(menuCategory.getId());
                                secondLevelCategory.setCode("");
                                secondLevelCategory.setType("");
                                secondLevelCategory.setName(AppUtils.getLocalizedString(context, R.string.app_text_all));
                                lstSecondLevelCategory.add(secondLevelCategory);
                            }
                            Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
                            secondLevelCategory.setId(secondLevelCat.getId());
                            secondLevelCategory.setName(secondLevelCat.getName());
                            secondLevelCategory.setType("");
                            secondLevelCategory.setCode("");
                            // Every child carries the parent's full child array, not only its own
                            // subtree.
                            secondLevelCategory.setSecond_children(menuCategory.getSecond_children());
                            lstSecondLevelCategory.add(secondLevelCategory);
                            count++;
                        }
                    }
                    item.setmSecondLevelCategory(lstSecondLevelCategory);
                    menuItems.add(item);
                }

            }

            // setupHomeLayout catches its own exceptions; this catch covers only the steps above.
            setupHomeLayout(home);
        } catch (Exception e) {
            AppUtils.handleException(getActivity(), e);
        }
    }


    /**
     * Appends a single-level entry and tags its type by matching the trimmed name against
     * localized texts, ignoring case, so the toLowerCase calls change no result. The stored name
     * keeps any surrounding spaces, and a name matching nothing, or matching the category text,
     * gets an empty type. onMenuItemClick does not read these tags; it compares names.
     */
    public void addMenuItem(String name) {
        ArrayList<Menu_Category_Item> lstSecondLevelCategory = new ArrayList<Menu_Category_Item>();
        Menu_Category_Item secondLevelCategory = new Menu_Category_Item();
        secondLevelCategory.setId("");
        secondLevelCategory.setName(name);
        secondLevelCategory.setType("");
        secondLevelCategory.setCode("");
        if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_account).toLowerCase())) {
            secondLevelCategory.setType("myaccount");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_share_log).toLowerCase())) {
            secondLevelCategory.setType("sharelog");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_home).toLowerCase())) {
            secondLevelCategory.setType("home");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_category).toLowerCase())) {
            secondLevelCategory.setType("");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_login).toLowerCase())) {
            secondLevelCategory.setType("login");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_logout).toLowerCase())) {
            secondLevelCategory.setType("logout");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_contact).toLowerCase())) {
            secondLevelCategory.setType("contactus");
        } else if (name.trim().equalsIgnoreCase(AppUtils.getLocalizedString(context, R.string.app_text_sellers).toLowerCase())) {
            secondLevelCategory.setType("sellers");
        }
        menuItems.add(secondLevelCategory);
    }

    /**
     * Null until applyHomeData sets it, so the home branch of onMenuItemClick cannot match before
     * then.
     */
    private String homeLabel;

    /**
     * Set in setupHomeLayout and compared in onMenuItemClick.
     */
    private String shareLabel;


    /**
     * Like toggleDrawer, it does nothing until setUp has supplied the layout.
     */
    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }

    }

    /**
     * Delegates the whole share flow to AppUtils with the application context and the host
     * activity.
     */
    public void shareApp() {

        AppUtils.shareApp(context, getActivity());

    }


    /**
     * Takes the application context and casts it to GlobalClass, so the app's Application class
     * must be GlobalClass; every later method depends on context and appState being set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        context = getActivity().getApplicationContext();
        // Starts as a placeholder login entry with empty texts and the launcher icon.
        loginItem = new ProfileInfo("", "", "show", R.drawable.ic_launcher);

        appState = ((GlobalClass) context);

        profileImage = (ImageView) view.findViewById(R.id.imageViewProfileImage);
        userName = (TextView) view.findViewById(R.id.textViewUserName);
        navList = (ExpandableListView) view.findViewById(R.id.navList);
        upperSection = (LinearLayout) view.findViewById(R.id.linearLayoutDrawerUpperSection);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_navigation);


        return view;

    }

    /**
     * Chooses the header content by login kind, checked in the order Google, Facebook, other,
     * none.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (appState.isLoggedIn() && appState.isGoogleLogin()) {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // The client is built only once per fragment instance; enableAutoManage ties its
            // connection to the host activity's lifecycle and reports failures to this fragment.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getActivity()).enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            }
            // A cached sign-in is handled immediately; otherwise the result updates appState later
            // through the callback.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if (opr.isDone()) {
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        handleSignInResult(googleSignInResult);
                    }
                });
            }

            // The header is filled right away from current appState values, so details from a
            // pending sign-in are not shown until the next onStart.
            if (appState.isGoogleLogin()) {

                // A non-blank display name is preferred over the user name.
                if (appState.getDisplayName() != null && !appState.getDisplayName().trim().isEmpty()) {

                    userName.setText(appState.getDisplayName());
                } else {

                    userName.setText(appState.getUserName());
                }

                Picasso.with(context).load(appState.getProfileImageUrl()).transform(new ImageTransform(10, 0)).
                        placeholder(R.drawable.default_profile).error(R.drawable.default_profile).fit().tag(context).into(profileImage);
            }

        } else if (appState.isLoggedIn() && appState.isFacebookLogin()) {
            // The Facebook SDK is initialised before its profile is read.
            FacebookSdk.sdkInitialize(context);
            if (appState.isFacebookLogin()) {
                Profile.getCurrentProfile();
                // A stored profile image URL is preferred; a stored name is used only in that
                // case, otherwise appState supplies both name and image.
                if (AppSettings.getProfileImageUrl(context) != null && !AppSettings.getProfileImageUrl(context).trim().isEmpty()) {
                    Picasso.with(context).load(AppSettings.getProfileImageUrl(context).trim()).
                            transform(new ImageTransform(10, 0)).placeholder(R.drawable.default_profile).error(R.drawable.default_profile).fit().tag(context).into(profileImage);
                    if (AppSettings.getProfileName(context) != null && !AppSettings.getProfileName(context).trim().isEmpty()) {

                        userName.setText(AppSettings.getProfileName(context).trim());
                    } else {

                        userName.setText(appState.getUserName());
                    }
                } else {
                    userName.setText(appState.getUserName());
                    Picasso.with(context).load(appState.getProfileImageUrl()).
                            transform(new ImageTransform(10, 0)).placeholder(R.drawable.default_profile).error(R.drawable.default_profile).fit().tag(context).into(profileImage);

                }
            }
        } else if (appState.isLoggedIn() && appState.isOtherLogin()) {
            userName.setText(appState.getUserName());
            // Uses the avatar URL when it is not empty, otherwise the bundled default picture.
            if (!appState.getAvatarUrl().isEmpty()) {
                Picasso.with(context).load(appState.getAvatarUrl()).transform(new ImageTransform(10, 0)).
                        placeholder(R.drawable.placeholder).error(R.drawable.error).fit().tag(context).into(profileImage);
            } else {
                Picasso.with(context).load(R.drawable.default_profile).transform(new ImageTransform(10, 0)).
                        placeholder(R.drawable.placeholder).error(R.drawable.error).fit().tag(context).into(profileImage);
            }
        } else if (!appState.isLoggedIn()) {
            // Logged-out users see the login/signup prompt, the default picture, and a login label
            // on loginItem.
            userName.setText(AppUtils.getLocalizedString(context, R.string.app_text_login_signup));
            Picasso.with(context).load(R.drawable.default_profile).transform(new ImageTransform(10, 0)).
                    placeholder(R.drawable.placeholder).error(R.drawable.error).fit().tag(context).into(profileImage);
            if (loginItem != null) {
                loginItem.setLabel(AppUtils.getLocalizedString(context, R.string.app_text_login));
            }
        }

    }
}
