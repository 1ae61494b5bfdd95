package selvalin.vpn.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the code registration call (Api.register); error is set when the code is refused.
 */
public class RegisterResponse {

    private String error;
    @SerializedName("months_left")
    private int monthsLeft;

    public String getError() {
        return error;
    }

    public int getMonthsLeft() {
        return monthsLeft;
    }
}
