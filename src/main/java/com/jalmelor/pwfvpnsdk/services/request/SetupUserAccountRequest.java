/*
 * Signs a user in to the VPN service on a background thread by making a fixed sequence of blocking
 * HTTP calls. The sequence is: optional password encryption, profile lookup, a device-limit check,
 * then either device registration or a serial fetch, and finally an init call that refreshes the
 * client IP, server list version and clusters. Email and encrypted password go into PrefsStore
 * before the profile call, and the fetched profile goes into ProfileHolder before the limit check.
 * A server reply with status "fail" ends the chain as a SuccessResult holding a "fail" response
 * with an SDK error type. An unsuccessful HTTP response, an IOException or an empty init body
 * gives a Failure instead.
 */
package com.jalmelor.pwfvpnsdk.services.request;

import app.settings.PrefsStore;

import android.content.Context;
import android.text.TextUtils;

import com.jalmelor.pwfvpnsdk.ClusterStore;
import com.jalmelor.pwfvpnsdk.R;
import com.jalmelor.pwfvpnsdk.util.ClusterPrefs;
import com.jalmelor.pwfvpnsdk.util.ProfileHolder;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.ErrorCodes;
import com.jalmelor.pwfvpnsdk.services.ProfileRequestHelper;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.EncryptPasswordResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SerialResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupUserAccountResponse;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import retrofit2.Response;

// pro prihlaseni k VPN potrebuju zaslat email a heslo
public class SetupUserAccountRequest extends AsyncRequest<SetupUserAccountResponse> {
    private final String email;
    private final String password;
    /**
     * True means the password is already in the server's encrypted form, so the encryptPassword
     * call is skipped.
     */
    private final boolean encrypted;
    /**
     * Held weakly so the request does not keep the context alive; if it has been collected, the
     * device-limit branch below is never taken.
     */
    private final WeakReference<Context> context;

    public SetupUserAccountRequest(Context context, String email, String password, boolean isEncrypted, RetrofitRequestListener<SetupUserAccountResponse> listener) {
        super(listener);
        this.context = new WeakReference<>(context);
        this.email = email;
        this.password = password;
        this.encrypted = isEncrypted;
	}

	/**
	 * Copies only code, message and status; callers set the SDK error type themselves.
	 */
	private void cloneResponse(final BaseResponse source, final BaseResponse destination) {
		destination.setCode(source.getCode());
		destination.setMessage(source.getMessage());
		destination.setStatus(source.getStatus());
	}

    /**
     * Maps a server error code to an SDK error type. Both "account can not be located" and "auth
     * failed" become wrong credentials. An unmatched or null code falls to the generic network
     * result error, since equals(null) is false.
     */
    public static void setSdkErrorCodeForResponse(BaseResponse source, BaseResponse destination) {
        final String responseCode = source.getCode();
        if (ErrorCodes.ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED.equals(responseCode)) {
            destination.setSdkErrorCode(BaseResponse.VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
        } else if (ErrorCodes.ERROR_CODE_AUTH_FAILED.equals(responseCode)) {
            destination.setSdkErrorCode(BaseResponse.VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
        } else if (ErrorCodes.ERROR_CODE_INCORRECT_PASSWORD.equals(responseCode)) {
            destination.setSdkErrorCode(BaseResponse.VpnMgrErrorType.AUTH_ERROR_WRONG_PASSWORD);
        } else if (ErrorCodes.ERROR_CODE_ACCOUNT_EXPIRED.equals(responseCode)) {
            destination.setSdkErrorCode(BaseResponse.VpnMgrErrorType.ACCOUNT_ERROR_ACCOUNT_EXPIRED);
        } else {
            destination.setSdkErrorCode(BaseResponse.VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
        }

    }

    /**
     * The code is always the fixed "9901".
     */
    public SetupUserAccountResponse createFailResponse(String message) {
        SetupUserAccountResponse response = new SetupUserAccountResponse();
        response.setStatus("fail");
        response.setMessage(message);
        response.setCode("9901");
        response.setSdkErrorCode(BaseResponse.VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
        return response;
    }

    @Override
    protected Result<?> doInBackground(Void... params) {
        try {
            String password = this.password;

			// Encrypts the plain password through the server first; every later call uses only the
			// encrypted form.
			if (!encrypted) {
				final Response<EncryptPasswordResponse> encryptPasswordResponse = ApiUtils.getService().encryptPassword
						(PrefsStore.getStoredAppId(), email, password).execute();
				if (!encryptPasswordResponse.isSuccessful()) {
					return new Failure(new Exception(""));
				}

				// A "fail" here always gets the generic error type, whatever code the server sent,
				// because setSdkErrorCodeForResponse is not applied.
				if (encryptPasswordResponse.body() != null && "fail".equals(encryptPasswordResponse.body().getStatus())) {
					final SetupUserAccountResponse successResponse = new SetupUserAccountResponse();
					successResponse.setSdkErrorCode(BaseResponse.VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
					cloneResponse(encryptPasswordResponse.body(), successResponse);

					return new SuccessResult<SetupUserAccountResponse>(successResponse);
				}
				password = encryptPasswordResponse.body().getEncryptedPassword();
			}

			// Stored before the profile call, so these values stay saved even when a later step
			// fails.
			PrefsStore.setEncryptedPassword(password);
			PrefsStore.setEmail(email);

			final Response<ProfileResponse> profileResponse = ApiUtils.getService().profile(email, password,
					PrefsStore.getDeviceId(), PrefsStore.getStoredAppId()).execute();
			if (!profileResponse.isSuccessful()) {
				return new Failure(new Exception(""));
			}

			if (profileResponse.body() != null && "fail".equals(profileResponse.body().getStatus())) {
				final SetupUserAccountResponse successResponse = new SetupUserAccountResponse();
				cloneResponse(profileResponse.body(), successResponse);
				setSdkErrorCodeForResponse(profileResponse.body(), successResponse);

				return new SuccessResult<SetupUserAccountResponse>(successResponse);
			}

			// A device counts as registered only if one entry's id equals the stored device id;
			// the first match also saves its device name.
			final List<ProfileResponse.Device> devlist = profileResponse.body().getDevlist();
			boolean shouldRegisterDevice = true;
			if (devlist.size() > 0) {
				String deviceID = PrefsStore.getDeviceId();
				for (ProfileResponse.Device device : devlist) {
					if (device.getDevId().equals(deviceID)) {
						shouldRegisterDevice = false;
						PrefsStore.setDeviceName(device.getDeviceName());
						break;
					}
				}
			}
			// check device limit
			ProfileHolder.setProfile(profileResponse.body());
			Context appContext = context.get();
			// Gets true when this device is already in the list. Example: a known device passes
			// true, a new one passes false.
			if (ProfileRequestHelper.isDeviceLimitExceeded(!shouldRegisterDevice) && appContext != null) {
				SetupUserAccountResponse successResponse = new SetupUserAccountResponse();
				successResponse.setStatus("fail");
				successResponse.setMessage(appContext.getApplicationContext().getString(R.string.home_device_limit_reached_error_text, email));
				successResponse.setSdkErrorCode(BaseResponse.VpnMgrErrorType.ACCOUNT_ERROR_DEVICE_LIMIT_REACHED);
				return new SuccessResult<SetupUserAccountResponse>(successResponse);
			}

			// A new device is registered; a known device fetches its serial instead.
			if (shouldRegisterDevice) {
				final Response<BaseResponse> registerResponse = ApiUtils.getService().register(PrefsStore.getStoredAppId(), email, password, PrefsStore.getDeviceId(), PrefsStore.getDeviceModel()).execute();
				if (!registerResponse.isSuccessful()) {
					return new Failure(new Exception());
				}

				if (registerResponse.body() != null && "fail".equals(registerResponse.body().getStatus())) {
					final SetupUserAccountResponse successResponse = new SetupUserAccountResponse();
					cloneResponse(registerResponse.body(), successResponse);

					// Unlike setSdkErrorCodeForResponse, there is no expired-account branch here,
					// so that code maps to the generic network result error.
					final String responseCode = registerResponse.body().getCode();
					if (ErrorCodes.ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED.equals(responseCode)) {
						successResponse.setSdkErrorCode(BaseResponse.VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
					} else if (ErrorCodes.ERROR_CODE_AUTH_FAILED.equals(responseCode)) {
						successResponse.setSdkErrorCode(BaseResponse.VpnMgrErrorType.AUTH_ERROR_WRONG_CREDENTIALS);
					} else if (ErrorCodes.ERROR_CODE_INCORRECT_PASSWORD.equals(responseCode)) {
						successResponse.setSdkErrorCode(BaseResponse.VpnMgrErrorType.AUTH_ERROR_WRONG_PASSWORD);
					} else {
						successResponse.setSdkErrorCode(BaseResponse.VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR);
					}

					return new SuccessResult<SetupUserAccountResponse>(successResponse);
				}
			} else {
				final Response<SerialResponse> rsSerial = ApiUtils.getService().getSerial(PrefsStore.getStoredAppId(), email, password, PrefsStore.getDeviceId()).execute();
				if (!rsSerial.isSuccessful()) {
					return new Failure(new Exception());
				}

				if (rsSerial.body() != null && "fail".equals(rsSerial.body().getStatus())) {
					final SetupUserAccountResponse successResponse = new SetupUserAccountResponse();
					cloneResponse(rsSerial.body(), successResponse);
					setSdkErrorCodeForResponse(rsSerial.body(), successResponse);

					return new SuccessResult<SetupUserAccountResponse>(successResponse);
				}
			}

			// Runs on both paths once registration or the serial fetch has not failed.
			final Response<InitResponse> rsInit = ApiUtils.getService().init(PrefsStore.getApplicationId(), 1, PrefsStore.getServerListVersion(), PrefsStore.getClientIp())
					.execute();
			if (!rsInit.isSuccessful()) {
				return new Failure(new Exception());
			}
			if (rsInit.body() != null) {
				final InitResponse initResponse = rsInit.body();
				// Client IP, server list version and clusters are saved only when the cluster list
				// is non-empty. Within that, the IP is saved only if non-empty and the version
				// only if non-zero.
				if (initResponse.getResult() != null && initResponse.getResult().getClusters() != null && !initResponse.getResult().getClusters().isEmpty()) {
					final InitResponse.Location location = initResponse.getResult().getLocation();
					if (location != null && !TextUtils.isEmpty(location.getIp())) {
						PrefsStore.setClientIp(location.getIp());
					}
					if (initResponse.getResult().getNewServerListVersion() != 0) {
						PrefsStore.setServerListVersion(initResponse.getResult().getNewServerListVersion());
					}

					ClusterPrefs.saveInitResponse(VpnConfiguration.getApplicationContext(), initResponse);
					ClusterStore.saveClusters(initResponse.getResult().getClusters());
				}

				// A null init body skips this and reaches the final Failure; the success response
				// carries the encrypted password.
				final SetupUserAccountResponse successResponse = new SetupUserAccountResponse();
				successResponse.setEncryptedPassword(password);
				successResponse.setStatus("success");

				return new SuccessResult<SetupUserAccountResponse>(successResponse);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new Failure(e);
		}
        return new Failure(new Exception("Error"));
    }
}
