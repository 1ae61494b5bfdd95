/*
 * Retries a request when an attempt throws, sleeping before each try. The wait grows linearly with
 * the number of failures so far. Once the retry count is reached, or the call is canceled, it
 * makes one last attempt without catching and without sleeping.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public static final float DEFAULT_BACKOFF_MULT = 1f;
    public static final long DEFAULT_DELAY_BEFORE_RETRY = 2500;
    public static final int DEFAULT_RETRY_COUNT = 3;


    /**
     * Number of caught failures allowed before the final uncaught attempt.
     */
    private int retryCount = DEFAULT_RETRY_COUNT;
    private long delayBeforeRetry = DEFAULT_DELAY_BEFORE_RETRY;
    private float backOffMultiplier = DEFAULT_BACKOFF_MULT;

    public RetryInterceptor() {
    }

    public RetryInterceptor(int retryCount, long delayBeforeRetry, float backOffMultiplier) {
        this.retryCount = retryCount;
        this.delayBeforeRetry = delayBeforeRetry;
        this.backOffMultiplier = backOffMultiplier;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int count = 0;
        Request request = chain.request();

        while (true) {
            // After retryCount failed tries, or once the call is canceled, one last call runs
            // outside the try, so its exception reaches the caller. That makes at most
            // retryCount + 1 attempts in all.
            if (count >= retryCount || chain.call().isCanceled()) {
                break;
            }
            try {
                // The first wait is always zero because count starts at 0.
                Thread.sleep(getDelayBeforeRetry(count));
                return chain.proceed(request);
            } catch (Exception e) {
                e.printStackTrace();
                count++;
            }
        }
        return chain.proceed(request);
    }

    private long getDelayBeforeRetry(int count) {
        // Linear, not exponential: count times delay times multiplier, truncated to long. Example:
        // count 2, 2500 ms, multiplier 1 gives 5000 ms.
        return (long) (count * delayBeforeRetry * backOffMultiplier);
    }
}
