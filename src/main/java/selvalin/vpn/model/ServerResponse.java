/*
 * Gson fills these fields from the reply JSON, mapping the snake_case keys through
 * @SerializedName. Keys that are absent leave the strings null.
 */
package selvalin.vpn.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the verification call (Api.verify).
 */
public class ServerResponse {

    private String status;
    private String code;
    @SerializedName("code_details")
    private String codeDetails;
    @SerializedName("valid_until")
    private String validUntil;
    @SerializedName("expiration_date")
    private String expirationDate;
    /**
     * A missing months_left reads as 0.
     */
    @SerializedName("months_left")
    private int monthsLeft;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getCodeDetails() {
        return codeDetails;
    }

    public String getValidUntil() {
        return validUntil;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public int getMonthsLeft() {
        return monthsLeft;
    }
}
