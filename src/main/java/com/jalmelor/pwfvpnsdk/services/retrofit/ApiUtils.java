package com.jalmelor.pwfvpnsdk.services.retrofit;

public class ApiUtils {

    /**
     * The provider API on the shared RetrofitClientCommon client.
     */
    public static ApiService getService() {
        return RetrofitClientCommon.getClient().create(ApiService.class);
    }
}
