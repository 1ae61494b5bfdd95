/*
 * Declares the Retrofit HTTP endpoints the app calls: a GET keyed by a path segment, plus
 * form-encoded POSTs for registration, installation reporting, code verification, IP lookups and
 * VPN credential requests. Each method returns a Call that the caller enqueues. The Retrofit
 * instance that creates the Call sets the base URL and body conversion, so String results need a
 * scalars converter.
 */
package selvalin.vpn.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import selvalin.vpn.model.IpCountryResponse;
import selvalin.vpn.model.RegisterResponse;
import selvalin.vpn.model.VpnUserResponse;
import selvalin.vpn.model.ServerResponse;

public interface Api {

    /**
     * The argument replaces {passwordHashFirstFive} in the path as given; nothing in this
     * interface hashes or shortens it.
     */
    @GET("range/{passwordHashFirstFive}")
    Call<String> checkPassword(@Path("passwordHashFirstFive") String password);

    @FormUrlEncoded
    @POST("registration.php")
    Call<RegisterResponse> register(@Field("code") String code, @Field("mac") String mac, @Field("labelid") String labelId);

    /**
     * Fields go out under the server's names, e.g. machineId as machineid. Here labelid is an int,
     * while the other calls send it as a String.
     */
    @FormUrlEncoded
    @POST("appinstallation.php")
    Call<Object> registerInstallation(@Field("mark") int mark,
                                                      @Field("machineid") String machineId,
                                                      @Field("appver") String appVersion,
                                                      @Field("labelid") int labelId,
                                                      @Field("mac") String mac,
                                                      @Field("isinstall") int isInstall,
                                                      @Field("isolang") String isoLang,
                                                      @Field("langstr") String langStr);

    @FormUrlEncoded
    @POST("verification.php")
    Call<ServerResponse> verify(@Field("code") String code, @Field("mac") String mac, @Field("labelid") String labelId);

    @FormUrlEncoded
    @POST("externalip/check.php")
    Call<String> getIP(@Field("labelid") String labelId);

    @FormUrlEncoded
    @POST("idt17000/idt17000_2.php")
    Call<IpCountryResponse> getIpAndCountryCode(@Field("labelid") String labelid, @Field("countrycode") String countrycode);

    /**
     * Integer flags such as create and android are sent as their decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("vpnapi/")
    Call<VpnUserResponse> vpnUserAndPassword(@Field("labelid") String labelId,
                                             @Field("mac") String mac,
                                             @Field("create") int create,
                                             @Field("key") String key,
                                             @Field("android") int android,
                                             @Field("store") String store);

}
