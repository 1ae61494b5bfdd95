/*
 * Shows a progress screen while two independent startup tasks run: the presenter computes the
 * active option, and a posted job registers the installation unless preferences already mark it
 * registered. Each task, on success, calls tryOpenMainFragment, which counts down a latch of two,
 * so the main fragment is pushed only after both have reported. A registration failure shows an
 * error instead and pops or finishes after two seconds, and that path never counts down the latch.
 * The toolbar is hidden and the drawer locked during this phase, and both are restored when the
 * main fragment opens.
 */
package selvalin.vpn.initialize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import selvalin.vpn.ActivationCodeActivity;
import selvalin.vpn.AppConfig;
import selvalin.vpn.BaseFragment;
import selvalin.vpn.FragmentNavigator;
import selvalin.vpn.MainActivity;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;
import selvalin.vpn.control.ApiClusterSource;
import selvalin.vpn.main.MainFragment;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.retrofit.RegistrationService;
import selvalin.vpn.utilities.AppUtils;

/**
 * Fragment used to set up the app before the MainFragment is created. Handles the delayed
 * registration of the installation and the calculation of the active option.
 */
public class InitializeFragment extends BaseFragment implements InitializeContract.InitializeView {
    private static final String TAG = InitializeFragment.class.getSimpleName();
    /**
     * Set to true only in tryOpenMainFragment; being public static, it is shared by every
     * instance.
     */
    public static boolean initialized = false;
    /**
     * Counts the two startup tasks that must succeed; created in onCreateView only when there is
     * no saved state.
     */
    private CountDownLatch latch;
    @BindView(R.id.progressBar)
    ProgressBar progress;
    @BindView(R.id.message)
    TextView message;
    private Unbinder unbinder;
    private InitializePresenter presenter;

    public static InitializeFragment newInstance() {
        return new InitializeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // for configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_initialize, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // A new presenter is built on every view creation, wired to a cluster source for the host
        // activity.
        presenter = new InitializePresenter(this, new ApiClusterSource(getActivity()));
        // Initialization runs only when there is no saved state, so recreating the view does not
        // start a second registration or calculation.
        if (savedInstanceState == null) {
            // One count for the active option result and one for a successful or already-done
            // registration.
            latch = new CountDownLatch(2);
            // The host must be a MainActivity: the drawer lock below casts it without a check.
            if (getActivity() != null && isAdded()) {
                ((MainActivity) getActivity()).hideToolbar();
            }
            ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            startInitialization();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // After unbinding, progress and message are null, which is why the registration failure
        // handler checks them.
        unbinder.unbind();
        super.onDestroyView();

    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFinished() {
    }

    /**
     * Both tasks are started without waiting on each other, so their completion order is not
     * fixed.
     */
    private void startInitialization(){
        calculateActiveOption();
        registerInstallation(new RegistrationCallback() {
            @Override
            public void onRegistered() {
                tryOpenMainFragment();
            }

            @Override
            public void onRegistrationFailed() {
                // Failure never counts down the latch, so the main fragment is not opened on this
                // path; the null checks cover a view that is already unbound.
                if (progress != null) {
                    progress.setVisibility(View.INVISIBLE);
                }
                if (message != null) {
                    message.setText(R.string.unable_to_register_installation);
                }
                // The pop or finish waits 2000 ms and runs only while the fragment is still
                // attached, since it may have been removed during the delay.
                PSApplication.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            FragmentNavigator.getInstance().popOrFinish();
                        }
                    }
                }, 2000);
            }
        });
    }

    private void calculateActiveOption() {
        presenter.calculateActiveOption();
    }

    /**
     * Creates the registering app runnable that will register the app, if it is not registered yet
     */
    private void registerInstallation(final RegistrationCallback callback) {
        // The callback is invoked from the registration service's callbacks or directly inside the
        // posted job, so it may not run on the main thread; tryOpenMainFragment switches to the UI
        // thread itself.
        Log.e(TAG, "run: post registering app runnable");
        // Runs on the uiLooper thread, a background looper, so the preference read and the request
        // setup happen off the main thread.
        AppUtils.uiLooper.post(new Runnable() {
            @Override
            public void run() {
                Context context = PSApplication.getAppContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                // A missing flag reads as false, so registration is sent until something stores
                // true under this key.
                boolean isAppRegistered = sharedPreferences.getBoolean("is_app_registered", false);
                if (!isAppRegistered) {
                    // Fixed label id sent with every registration.
                    int labelId = 18000;
                    // Placeholders for when a device field is unavailable; each is replaced below
                    // when the real value is present.
                    String manufacturer = "manufacturer";
                    String device = "model";
                    int androidVersion = 0;
                    String androidVersionName = "release";
                    String androidId;
                    String languageIso;
                    String languageName;
                    String deviceMetaInfo;
                    String osVersionMetaInfo;
                    // A null result from capitalize keeps the placeholder.
                    if (AppUtils.capitalize(Build.MANUFACTURER) != null) {
                        manufacturer = AppUtils.capitalize(Build.MANUFACTURER);
                    }
                    if (AppUtils.capitalize(Build.MODEL) != null) {
                        device = AppUtils.capitalize(Build.MODEL);
                    }
                    // The 0 default survives only if SDK_INT is not positive.
                    if (android.os.Build.VERSION.SDK_INT > 0) {
                        androidVersion = android.os.Build.VERSION.SDK_INT;
                    }
                    if (Build.VERSION.RELEASE != null) {
                        androidVersionName = Build.VERSION.RELEASE;
                    }
                    // A null stored id is sent as the literal n/a.
                    String storedAndroidId = PSApplication.readAndroidId();
                    if (storedAndroidId != null) {
                        androidId = storedAndroidId;
                    } else {
                        androidId = "n/a";
                    }
                    // Three-letter code of the default locale, e.g. eng for English, or n/a when
                    // null.
                    if (Locale.getDefault().getISO3Language() != null) {
                        languageIso = Locale.getDefault().getISO3Language();
                    } else {
                        languageIso = "n/a";
                    }
                    // The language's display name, e.g. "English" for en_US.
                    if (Locale.getDefault().getDisplayLanguage() != null) {
                        languageName = Locale.getDefault().getDisplayLanguage();
                    } else {
                        languageName = "n/a";
                    }
                    // For example, manufacturer Foo and model Bar give "Foo Bar", and SDK 28 with
                    // release 9 gives "28 9".
                    deviceMetaInfo = manufacturer + " " + device;
                    osVersionMetaInfo = androidVersion + " " + androidVersionName;

                    final String appVersion = PSApplication.getAppContext().getResources().getString(R.string.app_version);
                    Log.e(TAG, "run: registering app");
                    RegistrationService service = new RegistrationService(PSApplication.getAppContext());
                    // The trailing 1 is passed as it stands; both service outcomes are forwarded
                    // unchanged to the fragment's callback.
                    service.registerInstallation(
                            deviceMetaInfo,
                            osVersionMetaInfo,
                            appVersion,
                            labelId,
                            languageIso,
                            languageName,
                            androidId,
                            1,
                            new RegistrationService.RegistrationCallback() {
                                @Override
                                public void onRegistered() {
                                    callback.onRegistered();
                                }

                                @Override
                                public void onRegistrationFailed() {
                                    callback.onRegistrationFailed();
                                }
                            });
                } else {
                    // An already registered install reports success at once, counting down the
                    // latch just like a fresh registration.
                    callback.onRegistered();
                }

            }
        }, 2000);
    }

    @Override
    public void onActiveOptionCalculated(ActiveOption activeOption) {
        // Reads type and days left here, so activeOption must not be null.
        Log.e(TAG, "activeOptionCalculated: " + activeOption.getType() + " " + activeOption.getDaysLeft());
        // Asks the host to refresh its navigation adapter once the option is known.
        if (getActivity() != null && isAdded()) {
            ((MainActivity) getActivity()).refreshNavigationAdapter();
        }
        // Trial, expired trial and not-activated states open the activation code screen on top;
        // other types do not, and tryOpenMainFragment is still called afterwards whatever the
        // type.
        if (getActivity() != null && (activeOption.getType() == ActiveOption.TRIAL_EXPIRED ||
                activeOption.getType() == ActiveOption.NOT_ACTIVATED || activeOption.getType() == ActiveOption.TRIAL)) {
            Intent intent = new Intent(getActivity(), ActivationCodeActivity.class);
            getActivity().startActivity(intent);
        }
        // The static ad setting decides whether the banner is shown and loaded or hidden, and
        // MainActivity.showAds is set to match.
        if (AppConfig.AdConfig.adsEnabled) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.getAdView().setVisibility(View.VISIBLE);
                mainActivity.getAdView().loadAd(mainActivity.createAdRequest());
                MainActivity.showAds = true;
            }
        } else {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).getAdView().setVisibility(View.GONE);
                MainActivity.showAds = false;
            }
        }
        // Counts the option task as done.
        tryOpenMainFragment();
    }

    private void tryOpenMainFragment() {
        // Whichever task arrives second brings the count to zero and schedules the switch.
        latch.countDown();
        if (latch.getCount() == 0) {
            // Switches to the UI thread because the registration path may call in from the posted
            // job.
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // OPEN MAIN FRAGMENT
                    if (getActivity() != null && isAdded()) {
                        //check if coming from deeplink
                        if (MainActivity.deepLinkId == 0) {
                            // When MainActivity.deepLinkId is non-zero nothing is pushed here, the
                            // drawer stays locked, the toolbar stays hidden and initialized stays
                            // false.
                            BaseFragment fragment = MainFragment.newInstance();
                            Bundle bundle = new Bundle();
                            // These arguments replace the empty bundle that
                            // MainFragment.newInstance set.
                            bundle.putInt("tag", 0);
                            fragment.setArguments(bundle);
                            ((MainActivity) getActivity()).getNavigator().pushFragment(fragment, MainFragment.class.getSimpleName(), true, 0, 0);
                            ((MainActivity) getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            ((MainActivity) getActivity()).showToolbar();
                            // Set only after the main fragment has been pushed and the drawer and
                            // toolbar restored.
                            initialized = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * Fragment-side registration outcome: success counts toward the latch, failure ends
     * initialization with an error.
     */
    interface RegistrationCallback {
        void onRegistered();

        void onRegistrationFailed();
    }
}
