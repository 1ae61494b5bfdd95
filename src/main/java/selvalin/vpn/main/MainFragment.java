/*
 * Drives the main VPN screen: a presenter supplies connection state, addresses, locations and
 * clusters through the view callbacks, and this fragment updates the bound views and fades the
 * host frame's background between two colors while connecting. The connect button chooses between
 * presenter.connect and presenter.disconnect from the connected field, which setConnected keeps
 * current and hideProgress reads to decide which controls come back. Location choice goes through
 * a dialog built from the last cluster list, and the result goes back to the presenter. On view
 * creation the stored trial state is checked unless a warning flag is set in preferences.
 */
package selvalin.vpn.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import selvalin.vpn.AppConfig;
import selvalin.vpn.AppConstants;
import selvalin.vpn.BaseFragment;
import selvalin.vpn.MainActivity;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;
import selvalin.vpn.dialogs.LocationDialog;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.utilities.AppUtils;
import selvalin.vpn.views.AnimatedImageView;

public class MainFragment extends BaseFragment implements MainContract.ViewContract {
    private static final String TAG = MainFragment.class.getSimpleName();
    private String firstArgument;
    private String secondArgument;
    private Unbinder unbinder;
    @BindView(R.id.select_vpn_location)
    FrameLayout selectVpnLocation;
    @BindView(R.id.selected_location_name)
    TextView selectedLocationName;
    @BindView(R.id.selected_location_flag)
    ImageView selectedLocationFlag;
    @BindView(R.id.ip_address)
    TextView ipTextView;
    @BindView(R.id.virtualIpAddress)
    TextView virtualIPTextView;
    @BindView(R.id.realLocationFlag)
    ImageView realLocationFlag;
    @BindView(R.id.realLocationTextView)
    TextView realLocationTextView;
    @BindView(R.id.connectionTime)
    TextView connectionTime;
    @BindView(R.id.button_connect_vpn)
    TextView buttonConnectVPN;
    @BindView(R.id.locationGif)
    GifImageView locationGif;
    @BindView(R.id.virtualLocationTextView)
    TextView virtualLocationTextView;
    @BindView(R.id.virtualLocationFlag)
    ImageView virtualLocationFlag;
    private MainPresenter presenter;
    /**
     * Last list passed to showClusters; null until then, and replaced by an empty list if the
     * dialog opens first.
     */
    List<InitResponse.Cluster> clusters;
    /**
     * Written only by setConnected; it decides between connect and disconnect and which controls
     * hideProgress shows.
     */
    private boolean connected;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.locationAfrica)
    AnimatedImageView locationAfrica;
    @BindView(R.id.locationEurope)
    AnimatedImageView locationEurope;
    @BindView(R.id.locationAustralia)
    AnimatedImageView locationAustralia;
    @BindView(R.id.locationAsiaEast)
    AnimatedImageView locationAsiaEast;
    @BindView(R.id.locationAsiaSouth)
    AnimatedImageView locationAsiaSouth;
    @BindView(R.id.locationMiddleEast)
    AnimatedImageView locationMiddleEast;
    @BindView(R.id.locationNorthAmerica)
    AnimatedImageView locationNorthAmerica;
    @BindView(R.id.locationSouthAmerica)
    AnimatedImageView locationSouthAmerica;

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        // Starts with an empty argument bundle, so getArguments is non-null and both param reads
        // yield null.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
        // Created once per fragment instance; with the retained instance it survives view
        // recreation.
        presenter = new MainPresenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Both buttons start disabled. enableButtons enables them.
        disableButtons();
        // The trial check runs on each view creation while issued_warning is false, its default;
        // this fragment never sets that flag itself.
        boolean issuedWarning = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE)
                .getBoolean("issued_warning", false);
        if (!issuedWarning) {
            handleTrialState();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setNavigationSelectedItem(0);
        }
        // Presenter start runs on every resume, but location info is fetched only while the IP
        // text is still empty, so an IP already shown is not reloaded.
        presenter.start();
        if (ipTextView.getText().toString().isEmpty()) {
            presenter.loadLocationInfo();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bound fields become null after this, which is why the view callbacks check each one
        // before use.
        unbinder.unbind();
    }

    @Override
    public void showConnecting() {
        // Hides the location controls and the connect button, then fades the app frame to the
        // activation color; the location GIF is shown only when that fade finishes.
        if (location != null) {
            location.setVisibility(View.GONE);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            FrameLayout appFrame = ((MainActivity) getActivity()).getAppFrame();
            if (appFrame != null) {
                animateBackground(appFrame, R.color.colorAppBackground, R.color.colorVPNActivationBackground, new FadeCallback() {
                    @Override
                    public void onFadeComplete() {
                        // The drawable must be a GifDrawable; seekTo(0) restarts the animation
                        // each time connecting begins.
                        if (locationGif != null) {
                            ((GifDrawable) locationGif.getDrawable()).seekTo(0);
                            locationGif.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setVisibility(View.GONE);
        }
        if (connectionTime != null) {
            String text = getString(R.string.connecting) + "...";
            connectionTime.setText(text);
        }
    }

    @Override
    public void showDisconnecting() {
        // Unlike showConnecting, this leaves the background and GIF alone; hideProgress restores
        // them.
        if (connectionTime != null) {
            String text = getString(R.string.disconnecting) + "...";
            connectionTime.setText(text);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setVisibility(View.GONE);
        }
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        // Restores the idle layout: the location controls return only when not connected, the
        // connect button always returns, and the GIF is hidden.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (location != null) {
            if (connected) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
            }
        }
        if (selectVpnLocation != null) {
            if (connected) {
                selectVpnLocation.setVisibility(View.GONE);
            } else {
                selectVpnLocation.setVisibility(View.VISIBLE);
            }
        }
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setVisibility(View.VISIBLE);
        }
        if (locationGif != null) {
            locationGif.setVisibility(View.GONE);
        }
        // The fade back starts 150 ms later on a handler for the current thread's looper; if the
        // frame already has the app color, animateBackground returns without animating.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    FrameLayout appFrame = ((MainActivity) getActivity()).getAppFrame();
                    if (appFrame != null) {
                        animateBackground(appFrame, R.color.colorVPNActivationBackground, R.color.colorAppBackground, null);
                    }
                }
            }
        }, 150);

    }

    @Override
    public void showClusters(List<InitResponse.Cluster> clusters) {
        // Keeps the list for the location dialog and shows the presenter's current location, or
        // the none string when that is null or empty.
        this.clusters = clusters;
        String currentLocation = presenter.getCurrentLocation();
        if (currentLocation != null && !currentLocation.isEmpty()) {
            showSelectedLocation(currentLocation);
        } else {
            showSelectedLocation(getString(R.string.none));
        }
    }


    /**
     * @param connected tells whether the vpn connection is on / off to update the button and connection time texts
     */
    @Override
    public void setConnected(boolean connected) {
        // The state is stored even when the views are unbound, so connect still toggles correctly.
        this.connected = connected;
        if (buttonConnectVPN != null && connectionTime != null) {
            if (connected) {
                this.buttonConnectVPN.setText(R.string.deactivate);
                String connectionTimeText = getString(R.string.connection_time) + " : ";
                connectionTime.setText(connectionTimeText);
            } else {
                this.buttonConnectVPN.setText(R.string.activate);
                connectionTime.setText(R.string.not_connected);
                // The "- - -" placeholder clears the virtual name and IP, and
                // showVirtualLocationName also hides every region icon for it.
                showVirtualLocationName("- - -");
                showVirtualIp("- - -");
            }
        }
    }

    @Override
    public void showIp(String ip) {
        if (ipTextView != null) {
            ipTextView.setText(ip);
        }
    }

    @Override
    public void showVirtualIp(String ip) {
        if (virtualIPTextView != null) {
            virtualIPTextView.setText(ip);
        }
    }

    @Override
    public void showConnectionError() {
        if (getContext() != null) {
            String text = getString(R.string.vpn_setup_failed_check_internet);
            // A centered alignment span makes the toast text centered.
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0,
                    text.length() - 1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            Toast.makeText(getContext(), spannable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showNotAvailableInTrial() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.not_available_in_trial, Toast.LENGTH_SHORT).show();
        }
    }

    public void disableButtons() {
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setEnabled(false);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setEnabled(false);
        }
    }

    @Override
    public void enableButtons() {
        if (buttonConnectVPN != null) {
            buttonConnectVPN.setEnabled(true);
        }
        if (selectVpnLocation != null) {
            selectVpnLocation.setEnabled(true);
        }
    }

    @Override
    public void showRealLocationName(String name) {
        if (realLocationTextView != null) {
            realLocationTextView.setText(name);
        }
    }

    @Override
    public void showVirtualLocationName(String name) {
        // Null or empty names are ignored, leaving the previous name and icons as they were.
        if (name == null || name.isEmpty()) {
            return;
        }
        if (virtualLocationTextView != null) {
            virtualLocationTextView.setText(name);
        }
        // All region icons are hidden first, so at most one is visible afterwards.
        hideLocationIcons();
        if (name.equalsIgnoreCase("- - -")) {      // IF IT IS NOT CONNECTED SHOW NO LOCATION
            return;
        }
        // Any region without a case below falls to default and leaves every icon hidden.
        AppConstants.Region region = AppUtils.getRegion(name);
        switch (region) {
            case AFRICA:
                if (locationAfrica != null) {
                    locationAfrica.setVisibility(View.VISIBLE);
                }
                break;
            case EUROPE:
                if (locationEurope != null) {
                    locationEurope.setVisibility(View.VISIBLE);
                }
                break;
            case AUSTRALIA:
                if (locationAustralia != null) {
                    locationAustralia.setVisibility(View.VISIBLE);
                }
                break;
            case EAST_ASIA:
                if (locationAsiaEast != null) {
                    locationAsiaEast.setVisibility(View.VISIBLE);
                }
                break;
            case SOUTH_ASIA:
                if (locationAsiaSouth != null) {
                    locationAsiaSouth.setVisibility(View.VISIBLE);
                }
                break;
            case MIDDLE_EAST:
                if (locationMiddleEast != null) {
                    locationMiddleEast.setVisibility(View.VISIBLE);
                }
                break;
            case NORTH_AMERICA:
                if (locationNorthAmerica != null) {
                    locationNorthAmerica.setVisibility(View.VISIBLE);
                }
                break;
            case SOUTH_AMERICA:
                if (locationSouthAmerica != null) {
                    locationSouthAmerica.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showConnectionTime(String time) {
        if (connectionTime != null) {
            // For example, with a label of Connection time and a time of 00:05 this shows
            // "Connection time : 00:05".
            connectionTime.setText(getString(R.string.connection_time) + " : " + time);
        }
    }


    @Override
    public void showRealLocationFlag(String countryCode) {
        if (realLocationFlag != null && getActivity() != null) {
            // The base address can be overridden with the selvalin.flag.url system property; the
            // path appends the country code and /flat/64.png, so code DE gives base +
            // "DE/flat/64.png".
            String flagUrl = System.getProperty("selvalin.flag.url", "https://www.countryflags.io/") + countryCode + "/flat/64.png";
            Glide.with(getActivity()).load(flagUrl).into(realLocationFlag);
        }
    }

    @Override
    public void updateVirtualLocationFlag() {
        // Connected copies the selected-location flag image, falling back to the flag for the
        // presenter's current location when that view has no drawable; disconnected resets to the
        // unknown flag and hides the region icons.
        if (connected) {
            if (virtualLocationFlag != null && selectedLocationFlag != null) {
                Drawable drawable = selectedLocationFlag.getDrawable();
                if (drawable != null) {
                    virtualLocationFlag.setImageDrawable(drawable);
                } else {
                    String location = presenter.getCurrentLocation();
                    if (location != null && !location.isEmpty()) {
                        virtualLocationFlag.setImageDrawable(AppUtils.getFlagDrawable(location));
                    }
                }
            }
        } else {
            if (virtualLocationFlag != null)
                virtualLocationFlag.setImageResource(R.drawable.ic_flag_unknown);
            hideLocationIcons();
        }
    }

    public void hideLocationIcons() {
        if (locationAfrica != null) {
            locationAfrica.setVisibility(View.GONE);
        }
        if (locationEurope != null) {
            locationEurope.setVisibility(View.GONE);
        }
        if (locationAustralia != null) {
            locationAustralia.setVisibility(View.GONE);
        }
        if (locationAsiaEast != null) {
            locationAsiaEast.setVisibility(View.GONE);
        }
        if (locationAsiaSouth != null) {
            locationAsiaSouth.setVisibility(View.GONE);
        }
        if (locationMiddleEast != null) {
            locationMiddleEast.setVisibility(View.GONE);
        }
        if (locationNorthAmerica != null) {
            locationNorthAmerica.setVisibility(View.GONE);
        }
        if (locationSouthAmerica != null) {
            locationSouthAmerica.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_connect_vpn)
    public void connect() {
        // The click is routed by the connected field, so setConnected must already reflect the
        // real state.
        if (!connected) {
            presenter.connect();
        } else {
            presenter.disconnect();
        }
    }

    @OnClick(R.id.select_vpn_location)
    public void openSelectLocationDialog() {
        // the dialog is placed 15dp below the top of the location selector
        int[] location = new int[2];
        // y is the selector's top in window coordinates plus 15 dp converted to pixels, and x is
        // its width; e.g. a top of 200 with dpToPx(15) returning 30 gives y 230.
        selectVpnLocation.getLocationInWindow(location);
        int y = (int) (location[1] + AppUtils.dpToPx(15.0F));
        int x = selectVpnLocation.getWidth();
        // A missing cluster list is replaced by an empty one so the dialog still opens.
        if (clusters == null) {
            clusters = new ArrayList<>();
        }
        if (getActivity() != null) {
            LocationDialog dialog = new LocationDialog(getActivity(), y, x, clusters);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    LocationDialog dialog = (LocationDialog) dialogInterface;
                    String selectedLocation = dialog.getSelectedLocation();
                    Drawable drawable = dialog.getSelectedIcon();
                    // Only a non-empty selection is applied: the presenter is told first, then the
                    // label, and the flag only when the dialog supplies an icon.
                    if (!selectedLocation.isEmpty()) {
                        presenter.setSelectedLocation(selectedLocation);
                        if (selectedLocationName != null) {
                            selectedLocationName.setText(selectedLocation);
                        }
                        if (selectedLocationFlag != null && drawable != null) {
                            selectedLocationFlag.setImageDrawable(drawable);
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    private void showSelectedLocation(String location) {
        if (selectedLocationName != null) {
            selectedLocationName.setText(location);
        }
        if (selectedLocationFlag != null) {
            // getFlagDrawable is also called when the location is the none placeholder text.
            selectedLocationFlag.setImageDrawable(AppUtils.getFlagDrawable(location));
        }
    }


    private void handleTrialState() {
        ActiveOption activeOption = PSApplication.loadActivation();
        // A trial with exactly 7 days left on the first visit counts as the trial start:
        // first_time_in becomes false and the current time is stored as trial_start, committed
        // synchronously before the alarm call.
        if (isFirstTimeIn() && activeOption.getType() == ActiveOption.TRIAL &&
                activeOption.getDaysLeft() == 7) {
            SharedPreferences sharedPreferences = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("first_time_in", false);
            editor.putLong("trial_start", System.currentTimeMillis());
            editor.commit();
            PSApplication.setTrialExpiredAlarm(false);
        } else {
            // On later visits a running trial shows the trial dialog with its days left, an
            // expired trial shows it with -1, and subscribed or activated states only make the
            // alarm call; other types such as NOT_ACTIVATED do nothing.
            if (activeOption.getType() == ActiveOption.TRIAL) {
                PSApplication.setTrialExpiredAlarm(false);
                setActivityMode(activeOption.getDaysLeft());
            } else if (activeOption.getType() == ActiveOption.SUBSCRIBED) {
                PSApplication.setTrialExpiredAlarm(false);
            } else if(activeOption.getType() == ActiveOption.ACTIVATED){
                PSApplication.setTrialExpiredAlarm(false);
            } else if (activeOption.getType() == ActiveOption.TRIAL_EXPIRED) {
                setActivityMode(-1);
                if (AppConfig.AdConfig.adsEnabled) {
                    PSApplication.setTrialExpiredAlarm(false);
                } else {
                    PSApplication.setTrialExpiredAlarm(false);
                }
            }
        }
    }

    private void setActivityMode(int i) {
        // Any exception here, such as a host that is not a MainActivity or a null activity, is
        // only printed.
        try {
            ((MainActivity) getActivity()).showTrialDialog(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFirstTimeIn() {
        // Defaults to true until handleTrialState writes false.
        return PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).getBoolean("first_time_in", true);
    }

    interface FadeCallback {
        void onFadeComplete();
    }

    /**
     * Fades from colorId to newColorId over 250 ms using ARGB interpolation, but returns at once
     * without calling the callback if the background already has the target color; the background
     * must be a ColorDrawable or the cast throws.
     */
    private void animateBackground(final View view, int colorId, int newColorId, final FadeCallback callback) {
        int colorFrom = getResources().getColor(colorId);
        int colorTo = getResources().getColor(newColorId);
        if (((ColorDrawable) view.getBackground()).getColor() == colorTo) {
            return;
        }
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(250);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame sets the interpolated ARGB integer as a plain background color.
                view.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback may be null, as it is when hideProgress fades back.
                if (callback != null) {
                    callback.onFadeComplete();
                }
            }
        });
        colorAnimation.start();
    }
}
