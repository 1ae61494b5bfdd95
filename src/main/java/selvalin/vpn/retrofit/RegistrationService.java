/*
 * Makes the app's registration and lookup calls to remote endpoints and hands the results to
 * callers through small callback interfaces. Each method builds its own OkHttp client with a
 * logging interceptor and its own Retrofit instance, then enqueues one call. The base URL comes
 * from a system property with a built-in default, and results arrive asynchronously in Retrofit's
 * callbacks. Registration outcomes are stored in the "state_shared_preferences" file. Code
 * registration also updates the MainActivity screen and the saved activation, then starts a
 * verification request.
 */
package selvalin.vpn.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import selvalin.vpn.BusHolder;
import selvalin.vpn.FragmentNavigator;
import selvalin.vpn.MainActivity;
import selvalin.vpn.PSApplication;
import selvalin.vpn.R;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.model.IpCountryResponse;
import selvalin.vpn.model.RegisterResponse;
import selvalin.vpn.model.ServerResponse;
import selvalin.vpn.model.VpnUserResponse;

public class RegistrationService {

    /**
     * Log tag for the installation request's outcome lines.
     */
    public static final String TAG = "a";

    private final Context context;

    /**
     * The service registers itself on the shared event bus as soon as it is built.
     */
    public RegistrationService(Context context) {
        this.context = context;
        BusHolder.bus.register(this);
    }

    /**
     * Sends "deviceInfo:osVersionInfo" as the machine id, e.g. "Google Pixel" and "28 9" give
     * "Google Pixel:28 9".
     * androidId goes into the mac field, and mark is always 0.
     */
    public void registerInstallation(String deviceInfo, String osVersionInfo, String appVersion, int labelId, String isoLanguage, String languageName, String androidId, int isInstall, final RegistrationCallback callback) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs headers and full bodies of both the request and the response.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        // Gson converts the reply into Object, so any JSON shape is accepted and the content is
        // never read.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("selvalin.ident.url", "https://api.example/ident18000/")).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<Object> para = api.registerInstallation(0, deviceInfo + ":" + osVersionInfo, appVersion, labelId, androidId, isInstall, isoLanguage, languageName);
        para.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> para, Response<Object> response) {
                Log.e(RegistrationService.TAG, "onResponse: " + response.message());
                SharedPreferences.Editor editor = RegistrationService.this.context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_app_registered", true);
                editor.commit();
                callback.onRegistered();
            }

            @Override
            public void onFailure(Call<Object> para, Throwable t) {
                Log.e(RegistrationService.TAG, "onFailure: ");
                t.printStackTrace();
                SharedPreferences.Editor editor = RegistrationService.this.context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_app_registered", false);
                editor.commit();
                callback.onRegistrationFailed();
            }
        });
    }

    /**
     * streetnumber is sent in the mac field, and labelid is always the literal string "18000".
     */
    public void registerCode(final String code, final String streetnumber) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry the activation code, so only the request line is logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("selvalin.ident.url", "https://api.example/ident18000/")).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<RegisterResponse> para = api.register(code, streetnumber, "18000");
        para.enqueue(new Callback<RegisterResponse>() {
            @Override
            public void onResponse(Call<RegisterResponse> para, Response<RegisterResponse> response) {
                // A missing body, for example on an error status, or a non-null error field counts
                // as failure, and then nothing is stored.
                if (response.body() == null || response.body().getError() != null) {
                    Toast.makeText(RegistrationService.this.context, R.string.unable_to_register_code, 0).show();
                    return;
                }
                // Mode 0 is Context.MODE_PRIVATE, so this writes to the same file the installation
                // flag uses.
                SharedPreferences.Editor editor = RegistrationService.this.context.getSharedPreferences("state_shared_preferences", 0).edit();
                editor.putInt("current_active_option", ActiveOption.OPTION_CODE);
                editor.putString("active_code", code);
                if (response.body() != null) {
                    editor.putInt("current_active_months_left", response.body().getMonthsLeft());
                }
                editor.commit();
                // Toast duration 0 is LENGTH_SHORT. The following casts require context to be a
                // MainActivity, or a ClassCastException is thrown inside this callback.
                Toast.makeText(RegistrationService.this.context, R.string.code_activated, 0).show();
                ((MainActivity) RegistrationService.this.context).refreshNavigationAdapter();
                ((MainActivity) RegistrationService.this.context).getAdView().setVisibility(View.GONE);
                ((MainActivity) RegistrationService.this.context).hideTrialView();
                // The trial-expiry alarm is turned off and the code is saved as the key before
                // verification starts.
                PSApplication.setTrialExpiredAlarm(false);
                PSApplication.saveKey(code);
                // Verification is chained after the code is stored. Its result only fills in the
                // saved activation with the expiry date, months left and the server's code, so a
                // null body or a failure leaves the earlier settings as they are.
                RegistrationService.this.verifyCode(code, streetnumber, new VerificationCallback() {
                    @Override
                    public void onVerified(ServerResponse response) {
                        if (response == null) {
                            return;
                        }
                        ActiveOption activeOption = new ActiveOption();
                        activeOption.setOption(ActiveOption.OPTION_CODE);
                        activeOption.setExpirationDate(response.getExpirationDate());
                        activeOption.setMonthsLeft(response.getMonthsLeft());
                        activeOption.setCode(response.getCode());
                        PSApplication.saveActivation(activeOption);
                    }

                    @Override
                    public void onVerifyFailure(Throwable t) {
                    }
                });
                // The activation screen, if it is still open, is closed after all state updates
                // are done.
                if (FragmentNavigator.getInstance().getActivationCodeActivity() != null) {
                    FragmentNavigator.getInstance().getActivationCodeActivity().finish();
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> para, Throwable t) {
                // A transport or conversion failure shows the same message as a rejected code.
                Toast.makeText(RegistrationService.this.context, R.string.unable_to_register_code, 0).show();
            }
        });
    }

    /**
     * The raw body goes to the callback and may be null on an error status. Only transport or
     * conversion failures reach onVerifyFailure.
     */
    public void verifyCode(String code, String streetnumber, final VerificationCallback callback) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry the activation code, so only the request line is logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("selvalin.ident.url", "https://api.example/ident18000/")).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<ServerResponse> para = api.verify(code, streetnumber, "18000");
        para.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> para, Response<ServerResponse> response) {
                callback.onVerified(response.body());
            }

            @Override
            public void onFailure(Call<ServerResponse> para, Throwable t) {
                callback.onVerifyFailure(t);
            }
        });
    }

    public void fetchPublicIp(final PublicIpCallback callback) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        // The scalars converter is used because getIP returns the reply as a plain String. A
        // failed request never invokes the callback.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("selvalin.api.url", "https://api.example/")).client(client).addConverterFactory(ScalarsConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<String> para = api.getIP("18000");
        para.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                callback.onPublicIp(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Arguments map to differently named form fields: name goes to labelid, pass to mac, id to
     * create, text to key, days to android and phone to store.
     */
    public void fetchVpnCredentials(String name, String pass, int id, int days, String phone, String text, final VpnUserCallback callback) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Bodies carry the key and the VPN credentials, so only the request line is logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("selvalin.api.url", "https://api.example/")).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<VpnUserResponse> para = api.vpnUserAndPassword(name, pass, id, text, days, phone);
        para.enqueue(new Callback<VpnUserResponse>() {
            @Override
            public void onResponse(Call<VpnUserResponse> call, Response<VpnUserResponse> response) {
                // A reply with no body, such as one with an error status, counts as a failure.
                if (response.body() != null) {
                    // first and last are the username and password from the reply, and id is the
                    // reply's id field.
                    String first = response.body().getUsername();
                    String last = response.body().getPassword();
                    int id = response.body().getId();
                    callback.onVpnCredentials(first, last, id);
                } else {
                    callback.onVpnFailure();
                }
            }

            @Override
            public void onFailure(Call<VpnUserResponse> call, Throwable t) {
                callback.onVpnFailure();
            }
        });
    }

    /**
     * A failed request, or a reply with no body, never invokes the callback.
     */
    public void fetchIpAndCountry(String labelId, String countryCode, final IpAndCountryCallback callback) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY logging writes the returned IP and country code to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("selvalin.api.url", "https://api.example/")).client(client).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        Call<IpCountryResponse> para = api.getIpAndCountryCode(labelId, countryCode);
        para.enqueue(new Callback<IpCountryResponse>() {
            @Override
            public void onResponse(Call<IpCountryResponse> call, Response<IpCountryResponse> response) {
                if (response.body() != null) {
                    callback.onIpAndCountry(response.body().getIp(), response.body().getCountryCode());
                }
            }

            @Override
            public void onFailure(Call<IpCountryResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Callbacks run on the thread where Retrofit delivers results, which is the main thread on
     * Android.
     */
    public interface IpAndCountryCallback {

        void onIpAndCountry(String ip, String countryCode);
    }

    /**
     * Per request, either onVpnFailure or onVpnCredentials runs exactly once, whether the failure
     * came from the network or from an empty body.
     */
    public interface VpnUserCallback {

        void onVpnFailure();

        void onVpnCredentials(String first, String last, int id);
    }

    public interface PublicIpCallback {

        void onPublicIp(String ip);
    }

    /**
     * onVerified can receive null when the reply has no body.
     */
    public interface VerificationCallback {

        void onVerified(ServerResponse response);

        void onVerifyFailure(Throwable e);
    }

    /**
     * Exactly one of these two methods runs per registerInstallation request, after the registered
     * flag has been committed.
     */
    public interface RegistrationCallback {

        void onRegistered();

        void onRegistrationFailed();
    }

}
