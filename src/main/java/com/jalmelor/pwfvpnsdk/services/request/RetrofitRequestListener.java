package com.jalmelor.pwfvpnsdk.services.request;

/**
 * Receives an AsyncRequest's outcome on the main thread.
 */
public interface RetrofitRequestListener<T> {

    void onSuccess(T response);

    void onFailure(Throwable error);
}
