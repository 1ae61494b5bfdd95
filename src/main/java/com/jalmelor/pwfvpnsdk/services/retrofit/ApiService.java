/*
 * Declares the provider's endpoints for Retrofit. Each method only builds a Call; nothing is sent
 * until the caller executes or enqueues it. Relative paths resolve against the base URL of the
 * client that creates the interface. Form keys come from the @Field names, not from the Java
 * parameter order, and that order differs between methods. profile takes app_id last, and init
 * takes no credentials at all.
 */
package com.jalmelor.pwfvpnsdk.services.retrofit;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.EncryptPasswordResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.InitResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.ProfileResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SerialResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.SetupConnectionRawResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The VPN provider API. Every call is a form POST answered with json; "password" is always the
 * encrypted password except in encryptpassword.
 */
public interface ApiService {

    /**
     * Takes the plain password. It is the only endpoint that does, so callers need its reply
     * before any credentialed call.
     */
    @FormUrlEncoded
    @POST("encryptpassword")
    Call<EncryptPasswordResponse> encryptPassword(@Field("app_id") String appId, @Field("email") String email,
                                                  @Field("password") String password);

    /**
     * Unlike the other credentialed calls, app_id is the last argument here, so arguments passed
     * by position must follow this order.
     */
    @FormUrlEncoded
    @POST("profile")
    Call<ProfileResponse> profile(@Field("email") String email, @Field("password") String encryptedPassword,
                                  @Field("device_id") String deviceId, @Field("app_id") String appId);

    /**
     * Answers with the generic BaseResponse. It sends the device model besides the usual
     * credentials and device id.
     */
    @FormUrlEncoded
    @POST("register")
    Call<BaseResponse> register(@Field("app_id") String appId, @Field("email") String email,
                                @Field("password") String encryptedPassword, @Field("device_id") String deviceId,
                                @Field("device_model") String deviceModel);

    @FormUrlEncoded
    @POST("getserial")
    Call<SerialResponse> getSerial(@Field("app_id") String appId, @Field("email") String email,
                                   @Field("password") String encryptedPassword, @Field("device_id") String deviceId);

    /**
     * The two int fields go out as decimal text. Besides app_id, only versions and the client IP
     * are sent.
     */
    @FormUrlEncoded
    @POST("init")
    Call<InitResponse> init(@Field("app_id") String appId, @Field("api_version") int apiVersion,
                            @Field("server_list_version") int serverListVersion, @Field("client_ip") String clientIp);

    /**
     * reconnect is sent as an int form field, and server carries the chosen server's name.
     */
    @FormUrlEncoded
    @POST("setupconnection")
    Call<SetupConnectionRawResponse> setupConnection(@Field("app_id") String appId, @Field("email") String email,
                                                     @Field("password") String encryptedPassword,
                                                     @Field("device_id") String deviceId, @Field("server") String serverName,
                                                     @Field("reconnect") int reconnect);

    @FormUrlEncoded
    @POST("services")
    Call<GetServicesResponse> getServices(@Field("app_id") String appId, @Field("email") String email,
                                          @Field("password") String encryptedPassword, @Field("device_id") String deviceId);

    /**
     * servicesJson must already be serialized JSON. It travels as one URL-encoded form value.
     */
    @FormUrlEncoded
    @POST("setservices")
    Call<BaseResponse> setServices(@Field("app_id") String appId, @Field("email") String email,
                                   @Field("password") String encryptedPassword, @Field("device_id") String deviceId,
                                   @Field("services") String servicesJson);
}
