/*
 * Lazily builds one shared Retrofit instance for the common API calls. The first getClient() call
 * creates an OkHttp client with a RetryInterceptor, adding full-body HTTP logging only in
 * debuggable builds. It also sets up Gson with a custom deserializer for ServiceSetting plus
 * ServiceTypeAdapterFactory. Later calls return the same instance, and synchronized stops
 * concurrent first calls from building two.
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

public class RetrofitClientCommon {
    private static Retrofit retrofit = null;

    public synchronized static Retrofit getClient() {
        if (retrofit == null) {

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Logging at BODY level prints full request and response bodies, so it is attached
            // only when VpnConfiguration reports a debuggable build.
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            if (VpnConfiguration.isDebuggable()) {
                clientBuilder.addInterceptor(httpLoggingInterceptor);
            }

            // With the defaults (3 retries, 2500 ms, multiplier 1), the waits before the retried
            // attempts are 0, 2500 and 5000 ms.
            clientBuilder.addInterceptor(new RetryInterceptor(RetryInterceptor.DEFAULT_RETRY_COUNT, RetryInterceptor.DEFAULT_DELAY_BEFORE_RETRY, RetryInterceptor.DEFAULT_BACKOFF_MULT));

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(GetServicesResponse.ServiceSetting.class, new ServiceSettingDeserializer())
                    .registerTypeAdapterFactory(new ServiceTypeAdapterFactory())
                    .create();

            // The base URL comes from the "pwfvpnsdk.api.url" system property, read only once when
            // the instance is first built.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("pwfvpnsdk.api.url", "https://mobileapi.example/"))
                    .client(clientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
