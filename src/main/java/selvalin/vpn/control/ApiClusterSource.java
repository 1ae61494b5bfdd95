/*
 * Determines the account's activation state. requestClusters sends the stored activation code and
 * device id to RegistrationService.verifyCode, and loadClusters posts that work to
 * AppUtils.uiLooper. The reply comes back through ResponseCallback, with null on failure, and is
 * mapped to an ActiveOption. A non-zero option is saved through PSApplication.saveActivation;
 * otherwise the last saved activation is loaded. Either way the result goes to the
 * ClusterCallback.
 */
package selvalin.vpn.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import selvalin.vpn.PSApplication;
import selvalin.vpn.model.ActiveOption;
import selvalin.vpn.model.ServerResponse;
import selvalin.vpn.retrofit.RegistrationService;
import selvalin.vpn.utilities.AppUtils;

public class ApiClusterSource implements ClusterSource {

    private static final String TAG = "b";
    private final Context context;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public ApiClusterSource(Context context) {
        this.context = context;
    }

    @Override
    public void loadClusters(final ClusterCallback callback) {

        AppUtils.uiLooper.post(new Runnable() {
            @Override
            public void run() {
                requestClusters(new ResponseCallback() {

                    @Override
                    public void onResponse(ServerResponse serverResponse) {
                        ActiveOption option = new ActiveOption();

                        if (serverResponse != null) {
                            // Checks run in this order: a "code" status wins, then a locally
                            // stored ACTIVE option, then "trial", and anything else becomes
                            // INACTIVE. getStatus must be non-null for these equals calls.
                            if (serverResponse.getStatus().equals("code")) {
                                option.setOption(ActiveOption.CODE);
                                option.setCode(serverResponse.getCode());
                                option.setCodeDetails(serverResponse.getCodeDetails());
                                option.setValidUntil(serverResponse.getValidUntil());
                            } else if (isOptionActive()) {
                                option.setOption(ActiveOption.ACTIVE);
                            } else if (serverResponse.getStatus().equals("trial")) {
                                option.setOption(ActiveOption.TRIAL);
                                option.setValidUntil(serverResponse.getValidUntil());
                            } else {
                                option.setOption(ActiveOption.INACTIVE);
                                option.setValidUntil(serverResponse.getValidUntil());
                            }
                        }

                        // An option of 0 is never saved; the previously saved activation is loaded
                        // and passed on instead.
                        if (option.getOption() != 0) {
                            PSApplication.saveActivation(option);
                        } else {
                            option = PSApplication.loadActivation();
                        }

                        callback.onClustersLoaded(option);
                    }
                });
            }
        });
    }

    /**
     * Reads current_active_option from the same preferences file, treating a missing value as
     * INACTIVE.
     */
    private boolean isOptionActive() {
        final SharedPreferences preferences = context
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        int currentOption = preferences.getInt("current_active_option",
                ActiveOption.INACTIVE);
        return currentOption == ActiveOption.ACTIVE;
    }

    private void requestClusters(final ResponseCallback callback) {

        final SharedPreferences preferences = context
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);

        // The code is looked up in preferences first, then through PSApplication.readActiveCode,
        // and falls back to the literal "0000" when the result is null or empty.
        String active_code = preferences.getString("active_code", null);

        if (active_code == null)
            active_code = PSApplication.readActiveCode();

        if (active_code == null || active_code.isEmpty())
            active_code = "0000";

        String androidId = PSApplication.readAndroidId();

        // The device id is written only when the id file is absent, so an existing file is never
        // overwritten here.
        if (!new File(PSApplication.getIdFilePath()).exists()) {
            PSApplication.saveAndroidId(androidId);
        }

        RegistrationService registrationService = new RegistrationService(context);

        RegistrationService.VerificationCallback verificationCallback = new RegistrationService.VerificationCallback() {
            @Override
            public void onVerified(ServerResponse response) {
                callback.onResponse(response);
            }

            @Override
            public void onVerifyFailure(Throwable err) {
                err.printStackTrace();
                // A failure is passed on as a null response, which makes onResponse fall back to
                // the saved activation.
                callback.onResponse(null);
            }
        };

        registrationService.verifyCode(active_code, androidId, verificationCallback);
    }

    public interface ResponseCallback {
        void onResponse(ServerResponse response);
    }
}
