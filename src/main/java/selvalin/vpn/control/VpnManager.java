/*
 * Wraps a bound VPN SDK service behind the MainView interface as a lazily created singleton, and
 * tracks account setup state, connection flags and a connection-time timer. Construction starts
 * and binds the service. Until onServiceConnected stores it in vpnService, the background threads
 * in loadClusters and setupAccount poll every 500 ms, while direct calls such as connect and
 * setCurrentCluster expect it to be set already. setupAccount fetches credentials through
 * RegistrationService and hands them to the SDK. The registered status callbacks then move state,
 * enable services chosen from shared preferences, and report to the presenter set by
 * setStatusCallback, some calls directly and some through Handlers.
 */
package selvalin.vpn.control;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.jalmelor.pwfvpnsdk.IPwfAPIService;
import com.jalmelor.pwfvpnsdk.IPwfStatusCallback;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetService;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import selvalin.vpn.PSApplication;
import selvalin.vpn.main.MainContract;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.retrofit.RegistrationService;
import selvalin.vpn.utilities.AppUtils;

public class VpnManager implements MainView {

    private static final String logTag = "f";

    /**
     * Created by the first getInstance call and returned unchanged afterwards; it is never
     * cleared.
     */
    private static MainView instance = null;
    /**
     * Volatile so the polling loops on background threads see the value that onServiceConnected
     * assigns; null before binding completes and again after onServiceDisconnected.
     */
    protected volatile IPwfAPIService vpnService = null;
    /**
     * Set true on VPN_NETWORK_STATE_ACTIVATED and false on VPN_NETWORK_STATE_DEACTIVATING;
     * loadClusters reads it to choose between the cache and a fresh fetch.
     */
    private boolean connected;
    private boolean connecting;
    /**
     * Presenter that receives results; null until setStatusCallback, and every use checks for null
     * first.
     */
    private MainContract.PresenterContract listener = null;
    /**
     * Starts empty, so connect will not activate until a VPN_READY_TO_ACTIVATE status has arrived
     * through onVpnAPIStatusCallback.
     */
    private String vpnApiStatus = "";
    private int state = 0; // 0 - no account, 1 - account setup requested, 2 - account set
    /**
     * Replaced on each activation and cancelled on disconnect, deactivation or an offline
     * disconnect.
     */
    private Timer timer;

    /**
     * Filled only by the server callback in loadClusters and served from there only while
     * connected.
     */
    private List<InitResponse.Cluster> clusters;

    /**
     * These defaults stay until the matching setter is called.
     */
    private String realIp = "Not obtained";
    private String serverName = "Not obtained";
    private String realCountryCode = "Not obtained";

    /**
     * The service is both started and bound, so it keeps running while unbound. prefs is assigned
     * here and read by isAdBlockingEnabled and isDataCompressionEnabled.
     */
    private VpnManager() {
        Intent intent = new Intent(PSApplication.getAppContext(), PwfAPIService.class);
        PSApplication.getAppContext().startService(intent);
        // Binding is asynchronous, so vpnService is still null when the constructor returns.
        PSApplication.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        prefs = PSApplication.getAppContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    }

    public static MainView getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    /**
     * Delivers clusters to the listener on the main thread. Work runs on a new thread because it
     * blocks until the service is bound. A connected manager with a non-empty cache answers from
     * the cache, and every other case asks the SDK and overwrites the cache.
     */
    @Override
    public void loadClusters(final ClustersListener listener) {

        Log.e(logTag, "getClusterListAndRequestServices: called");

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Has no timeout; an interrupt is only logged and the wait continues.
                while (vpnService == null) {
                    try {
                        Log.e(logTag, "run: waiting for service to init");
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                // The service list is requested only while disconnected, before the cluster
                // lookup.
                if (!connected) {
                    vpnService.getServicesList();
                }

                // An empty cache, for example after a server reply of null, always leads to a new
                // server request.
                if (connected && clusters != null && clusters.size() > 0) {
                    Log.e(logTag, "run: returning clusters from cache");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClusters(clusters);
                        }
                    });
                } else {
                    vpnService.getClustersList(new com.jalmelor.pwfvpnsdk.ClusterListCallback() {
                        @Override
                        public void onClusterList(List<InitResponse.Cluster> clusterList) {

                            // A null reply becomes an empty list, so neither the cache nor the
                            // listener receives null from this path.
                            if (clusterList == null) {
                                clusterList = new ArrayList<>();
                            }

                            clusters = clusterList;

                            Log.e(logTag, "run: returning clusters from server");

                            // A final copy is needed because clusterList is reassigned above and
                            // so cannot be captured by the inner Runnable.
                            final List<InitResponse.Cluster> list = clusterList;

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onClusters(list);
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Registered on the service in onServiceConnected, so these methods run only once binding has
     * succeeded.
     */
    private IPwfStatusCallback statusCallback = new IPwfStatusCallback() {

        @Override
        public void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus vpnApiStatus) {

            Log.e(logTag, "onVpnAPIStatusCallback: vpnApiStatus : " + vpnApiStatus);

            VpnManager.this.vpnApiStatus = vpnApiStatus.toString();

            // Only the 1 to 2 transition reacts. A ready status while state is 0 or 2 just updates
            // vpnApiStatus, and reaching 2 makes the presenter load clusters.
            if (vpnApiStatus.equals(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE)) {
                if (state == 1) {
                    state = 2;
                    if (listener != null) {
                        listener.loadClusters();
                    }
                }
            }
        }

        @Override
        public void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus,
                                               List<GetServicesResponse.Service> list) {

            Log.e(logTag, "onServicesReceivedCallback: vpnServicesStatus : " + vpnServicesStatus + ", service list : " + list);

            // A null list enables nothing, but an empty list still sends an empty enable request.
            if (list == null) {
                Log.e(logTag, "onServicesReceivedCallback: list null, returning");
                return;
            }

            SetService serviceToSend;
            List<SetService> servicesToEnable = new ArrayList<>();

            // "1000000" is always enabled, the others only when switched on in the preferences
            for (GetServicesResponse.Service service : list) {
                // Example: with ids 10, 100000, 1000000 and 5, compression on and ad blocking off,
                // the request contains 10 and 1000000.
                serviceToSend = new SetService();
                if (service.getId().equalsIgnoreCase("1000000")) {
                    serviceToSend.setId(service.getId());
                    servicesToEnable.add(serviceToSend);
                } else if (service.getId().equalsIgnoreCase("10") &&
                        isDataCompressionEnabled()) {
                    serviceToSend.setId(service.getId());
                    servicesToEnable.add(serviceToSend);
                } else if (service.getId().equalsIgnoreCase("100000") &&
                        isAdBlockingEnabled()) {
                    serviceToSend.setId(service.getId());
                    servicesToEnable.add(serviceToSend);
                }
            }

            vpnService.enableServices(servicesToEnable);
        }

        @Override
        public void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus) {
            Log.e(logTag, "onServicesEnabledCallback: vpnServicesStatus : " + vpnServicesStatus);
        }

        @Override
        public void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus vpnUsageStatus, List<UsageResponse.Session> list, List<UsageResponse.Session> list1) {

            Log.e(logTag, "onUsageSessionsReceivedCallback: vpnUsageStatus : " + vpnUsageStatus);

        }

        @Override
        public void onVpnErrorCallback(BaseResponse.VpnMgrErrorType vpnMgrErrorType, String s) {

            Log.e(logTag, "onVpnErrorCallback: vpnMgrErrorType : " + vpnMgrErrorType + ", s : " + s);

            // Only this error type resets state, which lets a later setupAccount send credentials
            // again because state is no longer 2; other errors are only logged.
            if (vpnMgrErrorType.equals(BaseResponse.VpnMgrErrorType.AUTH_ERROR_NEED_USER_CREDENTIALS)) {
                Log.e(logTag, "onVpnErrorCallback: reverting state to 0");
                state = 0;

                if (listener != null) {
                    listener.onSetupFailed();
                }
            }
        }

        @Override
        public void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState vpnNetworkState) {

            Log.e(logTag, "onVpnNetworkStateCallback: vpnNetworkState : " + vpnNetworkState);

            if (vpnNetworkState.equals(PwfAPIService.VpnNetworkState.VPN_NETWORK_STATE_ACTIVATED)) {
                connecting = false;
                connected = true;
                // new Handler() binds to the looper of the thread delivering this callback, and
                // the timer and onConnected start one second after activation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // startTime is taken when the delayed task runs, so the count excludes
                        // that one-second delay; after 2500 ms, integer division reports 2
                        // seconds.
                        final long startTime = System.currentTimeMillis();
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        // Ticks every 1000 ms starting immediately on the Timer thread, so each
                        // count is posted to the main looper before reaching the presenter.
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                final int seconds = (int)((System.currentTimeMillis() - startTime) / 1000);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.updateConnectionTime(seconds);
                                        }
                                    }
                                });
                            }
                        }, 0, 1000);
                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                }, 1000);
            }

            // connected is cleared at once, while the presenter hears about it one second later.
            if (vpnNetworkState.equals(PwfAPIService.VpnNetworkState.VPN_NETWORK_STATE_DEACTIVATING)) {
                connected = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDisconnected();
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                }, 1000);
            }

            // A disconnect is handled only when the network is unavailable. connected is not
            // changed here, so the presenter hears onConnected if the flag is still true.
            if (vpnNetworkState.equals(PwfAPIService.VpnNetworkState.VPN_NETWORK_STATE_DISCONNECTED) &&
                !AppUtils.isNetworkAvailable(PSApplication.getAppContext())) {
                connecting = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (connected) {
                                listener.onConnected();
                            } else {
                                listener.onDisconnected();
                                if (timer != null) {
                                    timer.cancel();
                                }
                            }
                        }
                    }
                }, 1000);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the SDK LocalBinder to obtain the service object directly.
            vpnService = ((PwfAPIService.LocalBinder) service).getService();

            vpnService.registerStatusCallback(statusCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this, the polling loops wait again, and direct calls such as connect
            // dereference null.
            vpnService = null;
        }
    };

    /**
     * Requires a bound service because vpnService is dereferenced without a null check;
     * getCurrentCluster has the same requirement.
     */
    @Override
    public void setCurrentCluster(String cluster) {
        vpnService.setCurrentCluster(cluster);
    }

    @Override
    public String getCurrentCluster() {
        return vpnService.getCurrentCluster();
    }

    /**
     * Waits on a background thread for the bound service, then fetches credentials on the main
     * thread. Only when the trial check passes are they sent to the SDK with state set to 1, and
     * the account is then completed by the VPN_READY_TO_ACTIVATE callback.
     */
    @Override
    public void setupAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(logTag, "setupAccount: called");

                while (vpnService == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                Log.e(logTag, "setupAccount: passed, fetching username and password");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fetchCredentials(new StatusListener() {
                            @Override
                            public void onEvent(String vpnUsername, String vpnPassword) {
                                Log.e(logTag, "setupAccount: fetched, calling setup account, username : " + vpnUsername);
                                // Once state is 2, repeated calls send nothing; state 0 or 1 sends
                                // the credentials again.
                                if (state != 2) {
                                    state = 1;
                                    vpnService.setupUserAccount(vpnUsername, vpnPassword);
                                } else {
                                    Log.e(logTag, "setupAccount: account already set");
                                }
                            }

                            @Override
                            public void onStart() {
                                // Reached when fetchCredentials reports a non-zero day count.
                                if (listener != null) {
                                    listener.onNotAvailableInTrial();
                                }
                            }

                            @Override
                            public void onStop() {
                                if (listener != null) {
                                    listener.onSetupFailed();
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void connect(Activity activity) {
        // A non-null intent means the system still needs user consent. The consent screen opens
        // with request code 0, and this call does not activate, so activation takes a later
        // connect call.
        Intent intent = vpnService.prepareVPNService();
        if (intent != null) {
            activity.startActivityForResult(intent, 0);
        } else if (vpnApiStatus.equalsIgnoreCase(PwfAPIService.VpnApiStatus.VPN_READY_TO_ACTIVATE.toString())) {
            connecting = true;
            vpnService.vpnActivate();
        }
    }

    @Override
    public void disconnect() {
        // The timer stops here at once, while connected is cleared only when the DEACTIVATING
        // callback arrives.
        if (timer != null) {
            timer.cancel();
        }
        vpnService.vpnDeactivate();
    }

    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public boolean isConnecting() {
        // Set by connect, cleared by activation or an offline disconnect.
        return this.connecting;
    }

    /**
     * Returns the setup state, using the values listed on the state field.
     */
    @Override
    public int getStatus() {
        return this.state;
    }

    @Override
    public void setStatusCallback(MainContract.PresenterContract listener) {
        this.listener = listener;
    }

    @Override
    public void requestPublicIp(final PublicIpListener listener) {
        // Each request builds a new RegistrationService and passes its result to the caller
        // unchanged; requestIpAndCountry works the same way.
        RegistrationService service = new RegistrationService(PSApplication.getAppContext());
        service.fetchPublicIp(new RegistrationService.PublicIpCallback() {
            @Override
            public void onPublicIp(String ip) {
                listener.onPublicIp(ip);
            }
        });
    }

    @Override
    public void requestIpAndCountry(final IpAndCountryListener listener) {
        RegistrationService service = new RegistrationService(PSApplication.getAppContext());
        service.fetchIpAndCountry("18000", "1", new RegistrationService.IpAndCountryCallback() {
            @Override
            public void onIpAndCountry(String ip, String country) {
                listener.onIpAndCountry(ip, country);
            }
        });
    }

    /**
     * Asks RegistrationService for VPN credentials and maps the reply onto the StatusListener. A
     * day count of zero gives onEvent with the credentials, any other count gives onStart, and a
     * failure gives onStop.
     */
    public void fetchCredentials(final StatusListener status) {
        RegistrationService service = new RegistrationService(PSApplication.getAppContext());
        String androidId = PSApplication.readAndroidId();
        String activeCode = PSApplication.readActiveCode();
        String chainId = null;
        // With the DEVICE_ID activation option, the Android ID replaces the stored active code and
        // chainId becomes "1"; otherwise chainId stays null.
        if (PSApplication.loadActivation().getOption() == ActiveOption.DEVICE_ID) {
            chainId = "1";
            activeCode = androidId;
        }
        service.fetchVpnCredentials("18000", androidId,
                1, 1, chainId, activeCode,
                new RegistrationService.VpnUserCallback() {
                    @Override
                    public void onVpnCredentials(final String username, final String password, final int days) {
                        // For example, days 0 passes username and password on, while days 3 only
                        // calls onStart.
                        if (days == 0) {
                            status.onEvent(username, password);
                        } else {
                            status.onStart();
                        }
                    }

                    @Override
                    public void onVpnFailure() {
                        status.onStop();
                    }
                });
    }

    @Override
    public void setRealIp(String ip) {
        this.realIp = ip;
    }

    @Override
    public String getRealIp() {
        return this.realIp;
    }

    @Override
    public void setRealCountryCode(String countryCode) {
        this.realCountryCode = countryCode;
    }

    @Override
    public String getRealCountryCode() {
        return this.realCountryCode;
    }

    /**
     * Assigned in the constructor; its keys are the same service ids that
     * onServicesReceivedCallback matches.
     */
    private SharedPreferences prefs;

    @Override
    public boolean isAdBlockingEnabled() {
        // Reads the flag stored under the id that onServicesReceivedCallback tests for ad
        // blocking, false until setAdBlockingEnabled writes it.
        return prefs.getBoolean("100000", false);
    }

    @Override
    public void setAdBlockingEnabled(boolean enabled) {
        // apply writes asynchronously, and the new value is used the next time a service list
        // arrives.
        prefs.edit().putBoolean("100000", enabled).apply();
    }

    @Override
    public boolean isDataCompressionEnabled() {
        // Defaults to false, so service 10 is left out of the enable request until it is switched
        // on.
        return prefs.getBoolean("10", false);
    }

    @Override
    public void setDataCompressionEnabled(boolean enabled) {
        prefs.edit().putBoolean("10", enabled).apply();
    }

}
