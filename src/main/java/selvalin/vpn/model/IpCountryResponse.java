package selvalin.vpn.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the IP and country call (Api.getIpAndCountryCode).
 */
public class IpCountryResponse {

    private String ip;
    @SerializedName("country_code")
    private String countryCode;

    public String getIp() {
        return ip;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
