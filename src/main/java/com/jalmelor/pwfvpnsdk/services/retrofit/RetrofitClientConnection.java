/*
 * Builds a shared Retrofit instance for connection calls, created lazily on the first getClient()
 * call in the same way as RetrofitClientCommon. The difference is that it keeps its OkHttpClient
 * in a field, which lets cancelAllRequests() stop every queued and running call. Its
 * RetryInterceptor also uses a backoff multiplier of 2. Both methods are synchronized on the
 * class, so a cancel cannot interleave with the first build.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmelor.pwfvpnsdk.app.VpnConfiguration;
import com.jalmelor.pwfvpnsdk.services.ServiceSettingDeserializer;
import com.jalmelor.pwfvpnsdk.services.ServiceTypeAdapterFactory;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientConnection {
    private static Retrofit retrofit = null;
    /**
     * Stays null until the first getClient() call, so cancelAllRequests() does nothing before
     * that.
     */
    private static OkHttpClient client;

    public synchronized static void cancelAllRequests() {
        if (client != null) {
            // Cancels every call known to this client's dispatcher; RetryInterceptor checks
            // isCanceled() and stops looping for a canceled call.
            client.dispatcher().cancelAll();
        }
    }

    public synchronized static Retrofit getClient() {
        if (retrofit == null) {

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            if (VpnConfiguration.isDebuggable()) {
                clientBuilder.addInterceptor(httpLoggingInterceptor);
            }
            // Multiplier 2 with 2500 ms gives waits of 0, 5000 and 10000 ms before the retried
            // attempts.
            clientBuilder.addInterceptor(new RetryInterceptor(RetryInterceptor.DEFAULT_RETRY_COUNT, RetryInterceptor.DEFAULT_DELAY_BEFORE_RETRY, 2));

            client = clientBuilder.build();

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(GetServicesResponse.ServiceSetting.class, new ServiceSettingDeserializer())
                    .registerTypeAdapterFactory(new ServiceTypeAdapterFactory())
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("pwfvpnsdk.api.url", "https://mobileapi.example/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
