package com.jalmelor.pwfvpnsdk.services.request;

import android.os.AsyncTask;

/**
 * Runs doInBackground on AsyncTask's worker thread and hands its Result to the listener on the
 * main thread: a SuccessResult to onSuccess, a Failure to onFailure. AsyncTask is extended raw, so
 * a subclass may also declare a doInBackground(Object[]) of its own, which then replaces the one
 * below.
 */
@SuppressWarnings("unchecked")
public abstract class AsyncRequest<T> extends AsyncTask {

    private RetrofitRequestListener<T> requestListener;

    public AsyncRequest() {
    }

    public AsyncRequest(RetrofitRequestListener<T> listener) {
        this.requestListener = listener;
    }

    public void setRequestListener(RetrofitRequestListener<T> listener) {
        this.requestListener = listener;
    }

    protected Result<?> doInBackground(Void... params) {
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(new Void[0]);
    }

    /**
     * Runs on the main thread. A request built without a listener only does its work.
     */
    @Override
    protected void onPostExecute(Object result) {
        if (requestListener == null) {
            return;
        }
        if (result instanceof SuccessResult) {
            requestListener.onSuccess((T) ((SuccessResult<?>) result).value);
        } else if (result instanceof Failure) {
            requestListener.onFailure(((Failure) result).error);
        }
    }

    public static class Result<V> {
    }

    public static class SuccessResult<V> extends Result<V> {
        private final V value;

        public SuccessResult(V value) {
            this.value = value;
        }
    }

    public static class Failure extends Result<Object> {
        private final Throwable error;

        public Failure(Throwable error) {
            this.error = error;
        }
    }
}
