package selvalin.vpn.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One activation state, stored under "current_active_option". Option and type are one field, so
 * are months and months left, and max devices and devices. Valid-until, expiration and activation
 * date are one stored date ("yyyy-MM-dd HH:mm:ss"). A new instance holds option 0, "unset".
 */
public class ActiveOption {

    // never activated: the activation screen opens
    public static final int NONE = 1;
    public static final int NOT_ACTIVATED = NONE;
    public static final int INACTIVE = NONE;
    public static final int DEFAULT_OPTION = NONE;

    public static final int TRIAL = 2;
    public static final int TYPE_TRIAL = TRIAL;

    public static final int TRIAL_EXPIRED = 3;
    public static final int TYPE_TRIAL_EXPIRED = TRIAL_EXPIRED;

    public static final int SUBSCRIPTION = 4;
    public static final int SUBSCRIBED = SUBSCRIPTION;
    public static final int TYPE_PRO = SUBSCRIPTION;

    // activated with a code; a code-activated device stays active
    public static final int CODE = 5;
    public static final int OPTION_CODE = CODE;
    public static final int ACTIVATION_CODE = CODE;
    public static final int TYPE_LICENSE = CODE;
    public static final int ACTIVATED = CODE;
    public static final int ACTIVE = CODE;

    public static final int FREE_OPTION = 6;
    public static final int FIXED_OPTION = 7;
    public static final int DEVICE_ID = 8;

    private int option;
    private int monthsLeft;
    private int maxDevices;
    private String date = "";
    private String code;
    private String codeDetails;

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getType() {
        return option;
    }

    public void setType(int type) {
        this.option = type;
    }

    public int getMonthsLeft() {
        return monthsLeft;
    }

    public void setMonthsLeft(int monthsLeft) {
        this.monthsLeft = monthsLeft;
    }

    public int getMonths() {
        return monthsLeft;
    }

    public int getMaxDevices() {
        return maxDevices;
    }

    public void setMaxDevices(int maxDevices) {
        this.maxDevices = maxDevices;
    }

    public int getDevices() {
        return maxDevices;
    }

    public String getActivationDate() {
        return date;
    }

    public void setActivationDate(String date) {
        this.date = date;
    }

    public void setValidUntil(String date) {
        this.date = date;
    }

    public void setExpirationDate(String date) {
        this.date = date;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeDetails(String codeDetails) {
        this.codeDetails = codeDetails;
    }

    /**
     * Days from now to the stored date, a started day counting whole; 0 when no date is stored.
     */
    public int getDaysLeft() {
        if (date == null || date.isEmpty()) {
            return 0;
        }
        try {
            long until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
            return (int) Math.ceil((until - System.currentTimeMillis()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }
}
