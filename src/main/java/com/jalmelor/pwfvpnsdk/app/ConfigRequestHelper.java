package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;

/**
 * Runs the config (setup connection) request for the VPN engine and reports its outcome to the
 * integrator. T is the type of a successful config response.
 */
public interface ConfigRequestHelper<T> {

    void attachContext(Context context);

    void detachContext();

    void startConfigRequest();

    void stopConfigRequest();

    void retryConfigRequest();

    void successConfigRequest(T configResponse);

    void failConfigRequest(Object configError);

    void setConfigErrorResponse(Object configErrorResponse);

    Object getConfigErrorResponse();

    void setErrorAdditionalInfo(String errorAdditionalInfo);

    String getErrorAdditionalInfo();

    void setConfigError(Object configError);

    Object getConfigError();
}
