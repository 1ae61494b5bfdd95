/*
 * Hosts the app's single screen: a navigation drawer shell whose content frame is driven by a
 * shared FragmentNavigator, plus subscription billing, an ad banner, a trial banner and startup
 * dialogs. On a fresh start onCreate begins billing setup, and the setup and inventory callbacks
 * end by calling prepareAndStart, which asks for runtime permissions and then pushes the
 * initialization screen. On a recreated activity prepareAndStart runs directly only when onDestroy
 * had recorded no top fragment. Subscription state is kept in public static fields and in the
 * "state_shared_preferences" file, so it outlives a single instance of this activity.
 */
package selvalin.vpn;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Locale;

import selvalin.vpn.dialogs.AboutDialog;
import selvalin.vpn.dialogs.ActivationDialog;
import selvalin.vpn.dialogs.BuyNowDialog;
import selvalin.vpn.inappbilling.IabHelper;
import selvalin.vpn.inappbilling.IabResult;
import selvalin.vpn.inappbilling.Inventory;
import selvalin.vpn.inappbilling.Purchase;
import selvalin.vpn.inappbilling.PurchaseReceiver;
import selvalin.vpn.initialize.InitializeFragment;
import selvalin.vpn.main.MainFragment;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.navigation.NavigationAdapter;
import selvalin.vpn.navigation.NavigationEntry;
import selvalin.vpn.navigation.NavigationItemFactory;
import selvalin.vpn.navigation.NavigationMenuItem;
import selvalin.vpn.retrofit.RegistrationService;
import selvalin.vpn.utilities.SwipeTouchListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements
        PurchaseReceiver.PurchaseReceiverListener {

    /**
     * Held weakly and taken from FragmentNavigator.getInstance() in onCreate, which also hands
     * this activity to the navigator; onDestroy clears that link. Every get() call here assumes
     * the navigator is still reachable.
     */
    private static WeakReference<FragmentNavigator> mainNavigator;
    /**
     * Created in setupBilling and disposed and set to null in onDestroy; the billing callbacks
     * test it for null to detect that the activity was destroyed while a request was pending.
     */
    public static IabHelper billingHelper;
    /**
     * Sku of the auto-renewing subscription found by the inventory query or just bought, and ""
     * when none. launchPurchaseFlow compares against it to skip buying a subscription already
     * owned.
     */
    public static String subscriptionSku = "no_subscription";
    public static boolean isAutoRenewing;
    public static boolean hasSubscription;
    /**
     * Set true in onResume and false in onPause; showIabError shows nothing while this is false.
     */
    public static boolean isResumed;
    /**
     * The int extra "deeplink" from the launching intent or the latest onNewIntent, 0 when the
     * extra is absent.
     */
    public static int deepLinkId;
    /**
     * Read once in onCreate: when false the banner stays GONE and no ad request is made.
     */
    public static boolean showAds = false;

    PurchaseReceiver purchaseReceiver;
    private final String logTag = getClass().getSimpleName();
    private NavigationAdapter navigationAdapter;
    /**
     * prepareAndStart requests all of these together on API 23 and up, but
     * onRequestPermissionsResult checks only the first grant result.
     */
    String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
            , Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;

    @BindView(R.id.navigation_view)
    NavigationView navigationView;

    @BindView(R.id.navigationViewList)
    ListView navigationViewList;

    /**
     * Trial banner filled and slid in by showTrialDialog; it is hidden by the close button, a
     * swipe up, the upgrade button or hideTrialView.
     */
    @BindView(R.id.trialView)
    LinearLayout trialView;
    @BindView(R.id.remaining_days)
    TextView remainingDaysView;

    @BindView(R.id.closeTrialDialog)
    ImageView closeTrialDialog;
    @BindView(R.id.appFrame)
    FrameLayout appFrame;
    @BindView(R.id.contentFrame)
    FrameLayout contentFrame;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private AdView adView;

    /**
     * Drawer row to highlight; default 0, restored from the saved state key "selectedMenuItem"
     * before initNavigationDrawer applies it.
     */
    private int selectedMenuPosition = 0;
    @BindView(R.id.trialTextView)
    TextView trialViewMessage;
    String publicKey = "";
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate:");
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // The bound views, including toolbar and drawer, are null until this runs, so it must come
        // before any use of them; the Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        this.setTitle("");
        // The toggle ties the toolbar icon to the drawer; closing the drawer refreshes the adapter
        // so the rows redraw their selection state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Log.e(logTag, "onDrawerClosed: ");
                if (navigationAdapter != null) {
                    navigationAdapter.notifyDataSetChanged();
                }
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                Log.e(logTag, "onDrawerOpened: ");
            }
        };
        drawer.setDrawerListener(toggle);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();
        // Read before initNavigationDrawer so the restored row is the one highlighted.
        if (savedInstanceState != null) {
            selectedMenuPosition = savedInstanceState.getInt("selectedMenuItem");
        }
        deepLinkId = getIntent().getIntExtra("deeplink", 0);
        initNavigationDrawer();
        // The navigator link must exist before prepareAndStart or any billing callback calls
        // mainNavigator.get().
        mainNavigator = new WeakReference<>(FragmentNavigator.getInstance());
        mainNavigator.get().setMainActivity(this);
        Log.d(logTag, "Starting setup.");
        showStartupDialogs();
        // On a fresh start the "issued_warning" flag is reset to false, so a banner dismissal
        // recorded by closeTrialDialog or a swipe up survives recreation but not a new launch.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        if (savedInstanceState == null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("issued_warning", false);
            editor.commit();
            // Setup is asynchronous; its callbacks call prepareAndStart, so the first screen is
            // pushed only after billing has answered.
            setupBilling();
        }
        // The ad banner starts hidden and is shown and loaded only when showAds is set.
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        if (showAds) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(createAdRequest());
        }
        // onDestroy stores the simple class name of the top fragment, or "null" when there was
        // none; "firstStart" is the default when nothing was ever stored.
        String topFragmentName = sp.getString("saved_top_fragment", "firstStart");
        // On a fresh start the billing setup calls prepareAndStart once it finishes.
        if (savedInstanceState != null && topFragmentName.equalsIgnoreCase("null")) {
            // Stale navigator entries from the previous instance are dropped so the new
            // initialization screen starts an empty stack; when a fragment was on top the restored
            // fragments are left in place.
            mainNavigator.get().backStack.clear();
            prepareAndStart();
        }
    }

    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and consumes the press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }
        // Otherwise the current fragment may keep itself by returning true from handleBackPress;
        // with no BaseFragment on top, or a false answer, the navigator pops or finishes.
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment == null) {
            mainNavigator.get().popOrFinish();
        } else {
            boolean preventRemoval = currentFragment.handleBackPress();
            if (!preventRemoval) {
                mainNavigator.get().popOrFinish();
            }
        }
    }

    /**
     * Builds the drawer rows from NavigationItemFactory, attaches the click listener and applies
     * selectedMenuPosition; it is also called again after a subscription purchase so the rows
     * reflect the new state.
     */
    private void initNavigationDrawer() {
        navigationAdapter = new NavigationAdapter(PSApplication.getAppContext(), new NavigationItemFactory(this).createItems());
        navigationViewList.setAdapter(navigationAdapter);
        navigationViewList.setOnItemClickListener(drawerItemClickListener);
        Log.i(logTag, "initNavigationDrawerMenu: " + selectedMenuPosition);
        setNavigationSelectedItem(selectedMenuPosition);

    }

    /**
     * Header rows do nothing; clicking the already selected row only closes the drawer; any other
     * row is activated.
     */
    AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            NavigationEntry entry = navigationAdapter.getEntry(pos);
            NavigationMenuItem item = entry.getMenuItem();
            if (item.isHeader || entry.isSelected()) {
                if (!item.isHeader && entry.isSelected()) {
                    closeDrawerIfOpen();
                }
            } else {
                activateItem(item, pos);
            }
        }
    };

    /**
     * Rows with a fragment class push a new fragment, given the row's tag under "tag", with
     * animation and then finish navigation. Rows without one run their action with this activity,
     * and the drawer closes only when the action returns true; rows with neither do nothing.
     */
    private void activateItem(NavigationMenuItem item, int position) {
        if (item.fragmentClass != null) {
            Log.i(logTag, "activateItem: " + position);
            BaseFragment fragment = item.createFragment();
            Bundle args = new Bundle();
            args.putInt("tag", item.tag);
            fragment.setArguments(args);
            mainNavigator.get().pushAnimated(fragment);
            finishNavigation();
        } else {
            if (item.action != null) {
                if (item.action.execute(this)) {
                    finishNavigation();
                }
            }
        }
    }

    public void setNavigationSelectedItem(int position) {
        Log.e(logTag, "setNavigationSelectedItem: " + position);
        navigationAdapter.setSelectedPosition(position);
    }

    /**
     * Returns whether a drawer was actually closed, so a caller can treat true as having consumed
     * the event.
     */
    public boolean closeDrawerIfOpen() {
        if (drawer != null && drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the navigator's intermediate entries before closing the drawer; the close then
     * triggers onDrawerClosed, which refreshes the rows.
     */
    public void finishNavigation() {
        mainNavigator.get().clearIntermediate();
        drawer.closeDrawer(navigationView);
    }

    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    public FragmentNavigator getNavigator() {
        return mainNavigator.get();
    }

    /**
     * Looks up whatever sits in the content frame container and returns it only if it is a
     * BaseFragment; null when nothing is there, when it is another type, or when contentFrame is
     * not bound.
     */
    public BaseFragment getCurrentFragment() {
        if (contentFrame != null) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            if (currentFragment instanceof BaseFragment) {
                return (BaseFragment) currentFragment;
            }
        }
        return null;
    }

    /**
     * Runs before onCreate, so preferences are read through newBase. The saved language code,
     * default "en", becomes the default Locale; for example a stored "fr" yields new Locale("fr")
     * applied to the configuration.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences pref = newBase.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        String language = pref.getString("saved_locale", "en");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = newBase.getResources().getConfiguration();
        // API 25 and up wraps a configuration context built from the new locale. API 24 sets the
        // locale on the configuration and then falls through to updateConfiguration below; older
        // versions set the legacy locale field instead. The font wrapper is applied on every path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase.createConfigurationContext(config)));
                return;
            }
        } else {
            config.locale = locale;
        }
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * On API 23 and up, missing permissions are requested with request code 1 and the
     * initialization screen is pushed later from onRequestPermissionsResult; when all are held, or
     * on older versions, it is pushed at once.
     */
    private void prepareAndStart() {
        Log.i(logTag, "prepareAndStart: ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            } else {
                mainNavigator.get().push(InitializeFragment.newInstance());
            }
        } else {
            mainNavigator.get().push(InitializeFragment.newInstance());
        }
    }

    /**
     * The request code is not checked. Only the first result, which is for WRITE_EXTERNAL_STORAGE,
     * decides: granted pushes the initialization screen, while denial or an empty result array
     * finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mainNavigator.get().push(InitializeFragment.newInstance());
        } else {
            finish();
        }
    }

    /**
     * Returns true below API 23 or when context or permissions is null, and for an empty array;
     * otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the toolbar's layout space; onNewIntent treats any state other than VISIBLE
     * as not being on the main screen.
     */
    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad pause and resume are skipped once adsEnabled is false, which a subscription purchase
        // sets.
        if (adView != null && AppConfig.AdConfig.adsEnabled) {
            adView.resume();
        }
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        if (adView != null && AppConfig.AdConfig.adsEnabled) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(logTag, "onDestroy:");
        if (getCurrentFragment() != null) {
            Log.i(logTag, "onDestroy: current fragment : " + getCurrentFragment().getClass().getSimpleName());
        } else {
            Log.i(logTag, "onDestroy: current fragment : null");
        }
        if (adView != null && AppConfig.AdConfig.adsEnabled) {
            adView.destroy();
        }
        // The top fragment name is saved for the next onCreate, which restarts navigation only
        // when "null" was stored; commit writes synchronously before the activity goes away.
        SharedPreferences.Editor sp = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
        if (getCurrentFragment() != null) {
            sp.putString("saved_top_fragment", getCurrentFragment().getClass().getSimpleName());
        } else {
            sp.putString("saved_top_fragment", "null");
        }
        sp.commit();
        // Unbinding comes after the getCurrentFragment calls above because ButterKnife's unbind
        // sets the bound fields, including contentFrame, back to null.
        unbinder.unbind();
        mainNavigator.get().setMainActivity(null);
        // The receiver exists only if billing setup succeeded, so it is unregistered only when
        // set.
        if (purchaseReceiver != null) {
            unregisterReceiver(purchaseReceiver);
        }
        Log.d(logTag, "Destroying helper.");
        // Disposing and setting the static helper to null makes any billing callback still pending
        // return early.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
                billingHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (navigationAdapter != null) {
            // Saved under the key onCreate reads back when the activity is recreated.
            outState.putInt("selectedMenuItem", navigationAdapter.getSelectedPosition());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(logTag, "onActivityResult handled by IABUtil.");
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("selected_document_tree", data.getData().toString());
            editor.commit();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Note that getIntent still returns the original Intent. You can use setIntent to update it to this new Intent.
        setIntent(intent);
        Log.e(logTag, "onNewIntent: " + getIntent().getIntExtra("deeplink", 0));
        // Only a deep link id of 0 is acted on here; any other value is just stored in deepLinkId.
        deepLinkId = getIntent().getIntExtra("deeplink", 0);
        if (deepLinkId == 0) {
            // If initialization has not completed, no fragment is showing, or the toolbar is not
            // visible, the initialization screen is pushed again.
            if (!InitializeFragment.initialized || getCurrentFragment() == null || toolbar.getVisibility() != View.VISIBLE) {
                getNavigator().pushFragment(InitializeFragment.newInstance(), "InitializeFragment", true, 0, 0);
            } else {
                // Otherwise navigation is reset to a fresh main screen with tag 0, the drawer is
                // unlocked, and users without an activation, or on an active or expired trial, are
                // sent to ActivationCodeActivity.
                BaseFragment mainFragment = MainFragment.newInstance();
                Bundle args = new Bundle();
                args.putInt("tag", 0);
                mainFragment.setArguments(args);
                getNavigator().backStack.clear();
                getNavigator().push(mainFragment);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                ActiveOption activeOption = PSApplication.loadActivation();
                if (activeOption.getType() == ActiveOption.NONE || activeOption.getType() == ActiveOption.TRIAL || activeOption.getType() == ActiveOption.TRIAL_EXPIRED) {
                    startActivity(new Intent(this, ActivationCodeActivity.class));
                }
            }
        }
    }

    /**
     * Setup failure or disposal during setup still calls prepareAndStart, so the app starts
     * without billing. On success a receiver is registered for purchase-update broadcasts and the
     * inventory is queried, and inventoryListener later calls prepareAndStart.
     */
    private void setupBilling() {
        publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new IabHelper(this, publicKey);
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Log.d(logTag, "Setup finished.");
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    showIabError("Problem setting up in-app billing: " + result);
                    prepareAndStart();
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (billingHelper == null) {
                    prepareAndStart();
                    return;
                }
                purchaseReceiver = new PurchaseReceiver(MainActivity.this);
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(purchaseReceiver, intentFilter);
                // IAB is fully set up. Now, let's get an inventory of stuff we
                // own.
                Log.d(logTag, "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showIabError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * When both subscriptions auto-renew the monthly sku is chosen. For example, a monthly
     * purchase that does not auto-renew plus an auto-renewing yearly one sets the sku to the
     * yearly id and isAutoRenewing to true. hasSubscription is true if either purchase is present
     * and passes verifyPurchase, whether or not it renews.
     */
    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(logTag, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) {
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                showIabError("Failed to query inventory: " + result);
                return;
            }
            Purchase monthlyPurchase = inventory.getPurchase("monthly_subscription_new");
            Purchase yearlyPurchase = inventory.getPurchase("yearly_subscription_new");
            if (monthlyPurchase != null && monthlyPurchase.isAutoRenewing()) {
                subscriptionSku = "monthly_subscription_new";
                isAutoRenewing = true;
            } else if (yearlyPurchase != null && yearlyPurchase.isAutoRenewing()) {
                subscriptionSku = "yearly_subscription_new";
                isAutoRenewing = true;
            } else {
                subscriptionSku = "";
                isAutoRenewing = false;
            }
            hasSubscription = (monthlyPurchase != null && verifyPurchase(monthlyPurchase))
                    || (yearlyPurchase != null && verifyPurchase(yearlyPurchase));
            Log.d(logTag, "User " + (hasSubscription ? "HAS" : "DOES NOT HAVE") + " active subscription.");
            // With a subscription a SUBSCRIPTION activation is saved; without one the stored
            // active option is reset to NONE and the drawer rows are rebuilt to match.
            if (hasSubscription) {
                ActiveOption activeOption = new ActiveOption();
                activeOption.setType(ActiveOption.SUBSCRIPTION);
                PSApplication.saveActivation(activeOption);
            } else {
                getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("current_active_option", ActiveOption.NONE)
                        .apply();
                refreshNavigationAdapter();
            }
            // onPurchasesUpdated reuses this listener, so a successful re-query also reaches
            // prepareAndStart.
            prepareAndStart();
            Log.d(logTag, "Query inventory was successful.");
        }
    };

    @Override
    public void onPurchasesUpdated() {
        Log.d(logTag, "Received broadcast notification. Querying inventory.");
        try {
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showIabError("Error querying inventory. Another async operation in progress.");
        }
    }

    public void purchaseSku(String sku) {
        launchPurchaseFlow(sku,this);
    }

    /**
     * Checks run in order: no helper, subscriptions unsupported, an activation code already active
     * (shown as a toast), then the same sku already owned. Only after all of them pass is the
     * purchase flow started with request code 10001 and an empty payload; its result comes back
     * through onActivityResult.
     */
    public void launchPurchaseFlow(String sku, Activity context) {
        // Have we been disposed of in the meantime? If so, quit.
        if (billingHelper == null) {
            return;
        }
        if (!billingHelper.subscriptionsSupported()) {
            showIabError(getString(R.string.no_subscriptions));
            return;
        }
        SharedPreferences sp = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int activeOpt = sp.getInt("current_active_option", ActiveOption.NONE);
        if (activeOpt == ActiveOption.ACTIVATION_CODE) {
            Toast.makeText(this, R.string.code_already_Activated, Toast.LENGTH_SHORT).show();
            return;
        }
        // The same subscription is already owned.
        if (TextUtils.equals(subscriptionSku, sku)) {
            return;
        }
        try {
            billingHelper.launchPurchaseFlow(context, sku, 10001, purchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures return silently, while a failed check in verifyPurchase shows an error. A success
     * for either subscription sku updates the static state, stores SUBSCRIPTION, turns ads off and
     * hides the banners, and closes an open ActivationCodeActivity; any other sku is ignored.
     */
    IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (billingHelper == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            if (!verifyPurchase(purchase)) {
                showIabError(getString(R.string.error_authentication));
                return;
            }
            Log.d(logTag, "Purchase successful.");
            if (purchase.getSku().equals("monthly_subscription_new") || purchase.getSku().equals("yearly_subscription_new")) {
                Log.d(logTag, "subscription purchased.");
                showAlert(getString(R.string.thank_you_for_subscription));
                hasSubscription = true;
                isAutoRenewing = purchase.isAutoRenewing();
                subscriptionSku = purchase.getSku();
                SharedPreferences.Editor sp = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                sp.putInt("current_active_option", ActiveOption.SUBSCRIPTION);
                initNavigationDrawer();
                // The preference is committed between the two drawer rebuilds, so
                // refreshNavigationAdapter builds its rows after the new active option is stored.
                sp.commit();
                refreshNavigationAdapter();
                AppConfig.AdConfig.adsEnabled = false;
                if (adView != null)
                    adView.setVisibility(View.GONE);
                if (FragmentNavigator.getInstance().getActivationCodeActivity() != null)
                    FragmentNavigator.getInstance().getActivationCodeActivity().finish();
                hideTrialView();
            }
        }
    };

    /**
     * Nothing is logged or shown while the activity is paused.
     */
    void showIabError(String message) {
        if (isResumed) {
            Log.e(logTag, "**** IAB Error: " + message);
            showAlert("Error: " + message);
        }
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(logTag, "Showing alert dialog: " + message);
        bld.create().show();
    }

    boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    /**
     * Swiping up dismisses the banner like the close button and records "issued_warning"; other
     * swipe directions are ignored.
     */
    public void showTrialDialog(int trialDays) {
        trialView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeDown() {

            }

            @Override
            public void onSwipeUp() {
                if (trialView != null) {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
                    trialView.clearAnimation();
                    trialView.setAnimation(animation);
                    trialView.animate();
                    trialView.setVisibility(View.GONE);
                    SharedPreferences.Editor sp = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                    sp.putBoolean("issued_warning", true);
                    sp.commit();
                }
            }
        });

        if (!AppConfig.AdConfig.adsEnabled) {
            String remaingTimeMsgStr;
            // A trialDays of -1 means the trial has expired; for example 3 gives "(3" followed by
            // the remaining-days text and ")". While ads are enabled, the banner offers ad removal
            // instead and the day count is hidden.
            if (trialDays != -1) {
                remaingTimeMsgStr = "(" + trialDays + getString(R.string.days_of_trial_remaining) + ")";
            } else {
                remaingTimeMsgStr = "(" + getString(R.string.your_free_trial_has_expired) + ")";
            }
            trialViewMessage.setText(R.string.get_the_full_version_now);
            remainingDaysView.setText(remaingTimeMsgStr);
            remainingDaysView.setVisibility(View.VISIBLE);
        } else {
            trialViewMessage.setText(R.string.remove_all_ads_with_the_premium_version);
            remainingDaysView.setVisibility(View.GONE);
        }
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_in);
        trialView.setVisibility(View.VISIBLE);
        trialView.clearAnimation();
        trialView.setAnimation(animation);
        trialView.animate();
    }

    public void hideTrialView() {
        if (trialView != null)
            trialView.setVisibility(View.GONE);
    }

    /**
     * Slides the banner out and records "issued_warning" as true; onCreate resets that flag only
     * on a fresh start.
     */
    @OnClick(R.id.closeTrialDialog)
    public void closeTrialDialog(View view) {
        if (trialView != null) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(animation);
            trialView.animate();
            trialView.setVisibility(View.GONE);
            SharedPreferences.Editor sp = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
            sp.putBoolean("issued_warning", true);
            sp.commit();
        }

    }

    @BindView(R.id.upgradeButton)
    TextView upgradeButton;

    /**
     * Maps the dialog's year and month choices to the two subscription skus and hides the banner
     * without recording "issued_warning", unlike the close button.
     */
    @OnClick(R.id.upgradeButton)
    public void goToUpgrade(View view) {

        BuyNowDialog buyNowDialog = new BuyNowDialog(this, new BuyNowDialog.OnPurchaseListener() {
            @Override
            public void onYearSelected() {
                purchaseSku("yearly_subscription_new");
            }

            @Override
            public void onMonthSelected() {
                purchaseSku("monthly_subscription_new");
            }
        });
        buyNowDialog.show();
        if (trialView != null) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(animation);
            trialView.animate();
            trialView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the rows like initNavigationDrawer, but the click listener stays attached from
     * before and the selected row is not reapplied.
     */
    public void refreshNavigationAdapter() {
        Log.e(logTag, "refreshNavigationAdapter: ");
        navigationAdapter = new NavigationAdapter(PSApplication.getAppContext(), new NavigationItemFactory(MainActivity.this).createItems());
        navigationViewList.setAdapter(navigationAdapter);
    }

    /**
     * Each dialog is shown independently when its startup flag is not dismissed, so up to three
     * can open together. An entered activation code is sent with the device's Android ID through
     * RegistrationService.registerCode.
     */
    public void showStartupDialogs() {

        if (!AppConfig.StartupFlags.aboutDismissed) {
            AboutDialog aboutDialog = new AboutDialog(this);
            aboutDialog.show();
        }
        if (!AppConfig.StartupFlags.buyNowDismissed) {
            BuyNowDialog buyNowDialog = new BuyNowDialog(this, new BuyNowDialog.OnPurchaseListener() {
                @Override
                public void onYearSelected() {
                    purchaseSku("yearly_subscription_new");
                }

                @Override
                public void onMonthSelected() {
                    purchaseSku("monthly_subscription_new");
                }
            });
            buyNowDialog.show();
        }
        if (!AppConfig.StartupFlags.activationDismissed) {
            ActivationDialog activationDialog = new ActivationDialog(this, new ActivationDialog.OnActivationListener() {
                @Override
                public void onActivate(String code) {
                    String deviceId = PSApplication.readAndroidId();
                    RegistrationService retrofitService = new RegistrationService(MainActivity.this);
                    retrofitService.registerCode(code, deviceId);
                }
            });

            activationDialog.show();
        }
    }

    public DrawerLayout getDrawer() {
        return drawer;
    }

    public AdView getAdView() {
        return adView;
    }

	public FrameLayout getAppFrame() {
		return appFrame;
	}
}
