/*
 * Decides from a fetched account profile and locally stored settings whether the app must
 * register, whether this device belongs to the account and whether the device limit is reached,
 * and turns the profile's quota label into a number. ProfileRequest fetches the profile in the
 * background using the stored email, encrypted password, device id and app id. The static checks
 * read either that response or the copy kept in ProfileHolder. isDeviceLimitExceeded reads the
 * copy in ProfileHolder, so it reflects whatever profile was stored last, and cleanProfile swaps
 * that copy for a blank response.
 */
package com.jalmelor.pwfvpnsdk.services;

import app.settings.DebugFlags;
import app.settings.PrefsStore;

import com.jalmelor.pwfvpnsdk.util.ProfileHolder;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.request.AsyncRequest;
import com.jalmelor.pwfvpnsdk.services.request.RetrofitRequestListener;
import com.jalmelor.pwfvpnsdk.services.retrofit.ApiUtils;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Response;

public class ProfileRequestHelper {


    public static final long PROFILE_CACHE_DURATION = 5000;
    public static final String PROFILE_REQUEST_CACHE_KEY = "profile";
    public static final String PROFILE_CODE_USER_NOT_FOUND = "0015";
    public static final String PROFILE_CODE_USER_CANCELED = "0012";
    public static final String PROFILE_CODE_ACCOUNT_EXPIRED = "0712";

    /**
     * Both the stored email and the stored encrypted password must be present for this to return
     * false.
     */
    public static boolean noCredentialsStored() {
        String email = PrefsStore.getEmail();
        if (email == null) {
            return true;
        }
        String encryptedPassword = PrefsStore.getEncryptedPassword();
        if (encryptedPassword == null) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: local credentials, then the server's not-found answer, then whether
     * this device's id appears in the profile's device list. Any one failing means registration is
     * needed.
     */
    public static boolean needToRegister(ProfileResponse profileResponse) {
        if (noCredentialsStored()) {
            return true;
        }

        if (!ProfileRequestHelper.isExistingAccount(profileResponse)) {
            return true;
        }
        ProfileResponse.Device desc = getDescriptionForThisDevice(profileResponse);

        return desc == null;
    }

    public static boolean isExistingAccount(ProfileResponse profileResponse) {
        // Only the pair of status "fail" with the user-not-found code counts as a missing account.
        // Any other failure, including a null status, is treated as an existing account.
        if ("fail".equals(profileResponse.getStatus()) && PROFILE_CODE_USER_NOT_FOUND.equals(profileResponse.getCode())) {
            return false;
        }
        return true;
    }

    /**
     * Compares each device id in the profile case-insensitively with the stored device id and
     * returns the first match, or null when none matches.
     */
    public static ProfileResponse.Device getDescriptionForThisDevice(ProfileResponse profileResponse) {

        String deviceId = PrefsStore.getDeviceId();
        for (ProfileResponse.Device device : profileResponse.getDevlist()) {
            if (device.getDevId().equalsIgnoreCase(deviceId)) {
                return device;
            }
        }
        return null;
    }

    /**
     * deviceIsAdded tells whether this device is already included in the existing count; if it is
     * not, one is added before comparing. Example with a limit of 3 and a count of 3: already
     * added gives 3 <= 3, so not exceeded; not added gives 4 <= 3, which fails, so exceeded.
     */
    public static boolean isDeviceLimitExceeded(boolean deviceIsAdded) {
        ProfileResponse profileResponse = ProfileHolder.getProfile();
        // A missing status, limit or count leaves nothing to judge, so the limit is reported as
        // not exceeded.
        if (profileResponse.getStatus() == null || profileResponse.getUser_device_limit() == null || profileResponse.getExisting_device_count() == null)
            return false;
        // A limit of 0 is never treated as exceeded.
        if (profileResponse.getUser_device_limit() == 0)
            return false;
        if (deviceIsAdded) {
            if (profileResponse.getExisting_device_count() <= profileResponse.getUser_device_limit()) {
                return false;
            }
        } else {
            if (profileResponse.getExisting_device_count() + 1 <= profileResponse.getUser_device_limit()) {
                return false;
            }
        }
        return true;
    }

    public static void cleanProfile() {
        ProfileHolder.setProfile(new ProfileResponse());
    }


    /**
     * Removes only ASCII letters, so "12.5GB" becomes "12.5"; digits, dots, spaces and other
     * symbols stay.
     */
    public static String stripNonNumericCharacters(String stringWithNonNumbers) {
        return stringWithNonNumbers.replaceAll("[a-zA-Z]", "");

    }


    /**
     * A null label, or one that still is not a number after letters are stripped, yields 0 instead
     * of an exception.
     */
    public static float parseDataUsageValue(ProfileResponse profileResponse) {
        float value;
        try {
            String numeric = stripNonNumericCharacters(profileResponse.getQuotalabel());
            value = Float.parseFloat(numeric);
        } catch (Exception e) {
            // no data usage or wrong data usage value
            value = 0f;
        }

        return value;
    }

    public static String formatDataUsageValue(ProfileResponse profileResponse, float value) {

        // The US locale keeps the decimal separator a dot whatever the device locale is; for
        // example 12.5 becomes "12.50".
        String after = String.format(Locale.US, "%.2f", value);

        if (DebugFlags.verbose) {
            String before = "profile.getQuotalabel() = " + profileResponse.getQuotalabel();
            String verbose = "after = " + after;
        }
        return after;
    }


    public static class ProfileRequest extends AsyncRequest<ProfileResponse> {

        private boolean checkRegistration;

        public ProfileRequest(RetrofitRequestListener<ProfileResponse> listener, boolean checkRegistration) {
            super(listener);
            this.checkRegistration = checkRegistration;
        }

        public ProfileRequest(boolean checkRegistration) {
            this.checkRegistration = checkRegistration;
        }

        @Override
        protected Result<?> doInBackground(Void... voids) {
            try {
                Response<ProfileResponse> profileResponseResponse =
                        ApiUtils.getService().profile(PrefsStore.getEmail(), PrefsStore.getEncryptedPassword(), PrefsStore.getDeviceId(), PrefsStore.getStoredAppId()).execute();
                // A non-success response or an empty body becomes a Failure holding a plain
                // Exception, so callers get no server detail in that case.
                if (profileResponseResponse.body() != null && profileResponseResponse.isSuccessful()) {
                    ProfileResponse profile = profileResponseResponse.body();

                    // this is 'just' profile request - no checkRegistration
                    if (!checkRegistration) {
                        ProfileHolder.setProfile(profile);
                        return new SuccessResult<>(profile);
                    }

                    // When the account does not exist, the not-found response is returned as a
                    // success and ProfileHolder is left unchanged, so callers must inspect the
                    // status and code.
                    if (ProfileRequestHelper.isExistingAccount(profile)) {
                        ProfileResponse.Device desc = ProfileRequestHelper.getDescriptionForThisDevice(profile);
                        // Only a profile that lists this device replaces the stored profile, and
                        // the name of the matching device entry is saved locally.
                        if (desc != null) {// device owned by this acc
                            ProfileHolder.setProfile(profile);
                            PrefsStore.setDeviceName(desc.getDeviceName());
                        } else //device is not owned by this profile
                        {
                            // failure code: device not owned by this user
                            profile.setStatus("fail");
                            // This profile is not stored, so ProfileHolder keeps the previous one.
                            profile.setCode("9908");
                        }
                    }
                    return new SuccessResult<>(profile);
                } else {
                    return new Failure(new Exception());
                }
            } catch (IOException e) {
                return new Failure(e);
            }
        }
    }

}
