/*
 * Checks ProfileRequestHelper's profile request and the rules applied to a profile. run attaches a
 * listener that collects the first success or failure, executes the request and pumps the app
 * until a result arrives. The first test signs in and fetches the profile of the known device,
 * which is then held in ProfileHolder. It then changes ANDROID_ID, so the provider refuses the
 * unknown device with code 9908 and the held profile stays as it was. The second test passes
 * Gson-built profiles to the static rules for device limit, quota, device matching, registration
 * and account existence, and to SetupUserAccountRequest's error-code mapping.
 */
package com.jalmelor.pwfvpnsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import app.settings.PrefsStore;

import com.google.gson.Gson;
import com.jalmelor.pwfvpnsdk.services.ProfileRequestHelper.ProfileRequest;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse.VpnMgrErrorType;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupUserAccountResponse;
import com.jalmelor.pwfvpnsdk.services.request.AsyncRequest;
import com.jalmelor.pwfvpnsdk.services.request.RetrofitRequestListener;
import com.jalmelor.pwfvpnsdk.services.request.SetupUserAccountRequest;
import com.jalmelor.pwfvpnsdk.util.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class ProfileRequestHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the request and gives what reached its listener. */
    @SuppressWarnings("unchecked")
    private Object run(AsyncRequest<?> request) throws Exception {
        // A failure's Throwable is stored just like a response, so a caller casting the result to
        // a response type gets a ClassCastException when the request failed.
        List<Object> results = new ArrayList<>();
        ((AsyncRequest<Object>) request).setRequestListener(new RetrofitRequestListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                results.add(response);
            }

            @Override
            public void onFailure(Throwable error) {
                results.add(error);
            }
        });
        request.execute();
        // The listener is called while runUntil pumps the app; only the first result is returned.
        assertTrue(AndroidHost.runUntil(app, () -> !results.isEmpty()));
        return results.get(0);
    }

    private static ProfileResponse profile(String json) {
        return new Gson().fromJson(json, ProfileResponse.class);
    }

    @Test
    public void profileRequestHoldsTheProfileOfAKnownDeviceAndRefusesAnUnknownOne() throws Exception {
        AndroidHost.prepare(app);
        // Signs in first so that the device is registered on the account before its profile is
        // requested.
        SetupUserAccountResponse signIn = (SetupUserAccountResponse) run(new SetupUserAccountRequest(app, "demo@example.com", "demo-pass-1", false, null));
        assertEquals("success", signIn.getStatus());

        ProfileResponse known = (ProfileResponse) run(new ProfileRequest(true));
        assertEquals("success", known.getStatus());
        // A successful reply is kept in ProfileHolder as the very same object.
        assertSame(known, ProfileHolder.getProfile());
        // The successful profile of a device that has signed in needs no registration.
        assertFalse(ProfileRequestHelper.needToRegister(known));
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(true));
        // Formatting the parsed quota of this profile gives "12.50", with two decimals.
        assertEquals("12.50", ProfileRequestHelper.formatDataUsageValue(known, ProfileRequestHelper.parseDataUsageValue(known)));

        // A new ANDROID_ID makes the next request come from a device the account does not know.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        ProfileResponse unknown = (ProfileResponse) run(new ProfileRequest(true));
        assertEquals("fail", unknown.getStatus());
        assertEquals("9908", unknown.getCode());
        // The refused reply does not replace the held profile.
        assertSame(known, ProfileHolder.getProfile());
        // A refused device has to register.
        assertTrue(ProfileRequestHelper.needToRegister(unknown));
    }

    @Test
    public void deviceLimitQuotaAndErrorCodeRules() {
        ProfileHolder.setProfile(profile("{\"status\":\"success\",\"user_device_limit\":1,\"existing_device_count\":1}"));
        // With a limit of 1 and 1 device, true lets the count reach the limit, while false treats
        // reaching it as exceeded.
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(true));
        assertTrue(ProfileRequestHelper.isDeviceLimitExceeded(false));
        // No limit when it is 0 or missing.
        ProfileHolder.setProfile(profile("{\"status\":\"success\",\"user_device_limit\":0,\"existing_device_count\":5}"));
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(false));
        ProfileHolder.setProfile(profile("{\"status\":\"success\",\"existing_device_count\":5}"));
        assertFalse(ProfileRequestHelper.isDeviceLimitExceeded(false));

        // "unlimited" and a missing quotalabel both parse to 0, and "3GB" parses to 3.
        assertEquals(0f, ProfileRequestHelper.parseDataUsageValue(profile("{\"quotalabel\":\"unlimited\"}")), 0f);
        assertEquals(0f, ProfileRequestHelper.parseDataUsageValue(profile("{}")), 0f);
        assertEquals(3f, ProfileRequestHelper.parseDataUsageValue(profile("{\"quotalabel\":\"3GB\"}")), 0f);

        // Device ids compare ignoring case.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4086");
        // Only the second entry matches, since its dev_id is the upper-case form of the ANDROID_ID
        // set above.
        ProfileResponse devices = profile("{\"status\":\"success\",\"devlist\":[{\"dev_id\":\"other\"},{\"dev_id\":\"5F3A9C2E7B1D4086\",\"device_name\":\"Phone\"}]}");
        assertEquals("Phone", ProfileRequestHelper.getDescriptionForThisDevice(devices).getDeviceName());
        // Without stored credentials the device must register.
        assertTrue(ProfileRequestHelper.needToRegister(devices));
        PrefsStore.setEmail("demo@example.com");
        PrefsStore.setEncryptedPassword("");
        // Once the email is set, even an empty encrypted password counts as stored credentials.
        assertFalse(ProfileRequestHelper.needToRegister(devices));

        // Only "fail" with "0015" means there is no such account.
        assertFalse(ProfileRequestHelper.isExistingAccount(profile("{\"status\":\"fail\",\"code\":\"0015\"}")));
        // A fail with any other code, such as 0712, still counts as an existing account.
        assertTrue(ProfileRequestHelper.isExistingAccount(profile("{\"status\":\"fail\",\"code\":\"0712\"}")));
        // A missing account means the device has to register.
        assertTrue(ProfileRequestHelper.needToRegister(profile("{\"status\":\"fail\",\"code\":\"0015\"}")));
        // A code with no mapping of its own is a command error.
        BaseResponse source = new BaseResponse();
        source.setCode("0012");
        BaseResponse mapped = new BaseResponse();
        // Maps the code of the first response to an error type and sets it on the second response.
        SetupUserAccountRequest.setSdkErrorCodeForResponse(source, mapped);
        assertEquals(VpnMgrErrorType.NETWORK_COMMAND_RESULT_ERROR, mapped.getSdkErrorCode());
    }
}
