/*
 * Holds the fields shared by server responses: the code, status and message strings, a list of
 * dialogs, and an SDK error kind that code can attach through its setter. VpnMgrErrorType lists
 * the error kinds grouped by area. Dialog holds a title, a type and a value.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import java.util.ArrayList;
import java.util.List;

public class BaseResponse {

    private String code;
    private String status;
    private String message;
    private String statusmsg;
    /**
     * Its possible values are the VpnMgrErrorType constants; within this class it changes only
     * through setSdkErrorCode.
     */
    private VpnMgrErrorType sdkErrorCode;

    /**
     * Starts as an empty list, so a response built with new, or read without a dialog key, returns
     * an empty list rather than null. setDialog can still replace it with null.
     */
    private List<Dialog> dialog = new ArrayList<>();

    public VpnMgrErrorType getSdkErrorCode() {
        return sdkErrorCode;
    }

    public void setSdkErrorCode(VpnMgrErrorType sdkErrorCode) {
        this.sdkErrorCode = sdkErrorCode;
    }


    public String getCode() {
        return code;
    }

    public List<Dialog> getDialog() {
        return dialog;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusmsg() {
        return statusmsg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDialog(List<Dialog>  dialog) {
        this.dialog = dialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusmsg(String statusmsg) {
        this.statusmsg = statusmsg;
    }

    /**
     * NO_ERROR is the one value that means no error; the rest are grouped by the area named in the
     * comments above them.
     */
    public enum VpnMgrErrorType {
        NO_ERROR,

        //SDK internal errors
        NO_PERMISSIONS_ERROR,

        //AUTH ERRORS
        AUTH_ERROR_NEED_USER_CREDENTIALS,
        AUTH_ERROR_WRONG_CREDENTIALS,
        AUTH_ERROR_WRONG_PASSWORD,
        AUTH_ERROR_PASSWORD_CHANGED_EXTERNALLY,

        //CONNECTION
        VPN_CONNECT_ERROR_CONNECT_TO_SERVER,
        VPN_CONNECT_ERROR_CANNOT_CONNECT_TO_ANY_SERVER,
        VPN_CONNECT_ERROR_LOCKDOWN_MODE,
        VPN_CONNECT_ERROR_PERMISSION,
        VPN_CONNECT_ERROR_PERMISSION_REVOKED,

        //NETWORK ERRORS
        NETWORK_REPLY_ERROR,
        NETWORK_COMMAND_RESULT_ERROR,
        NETWORK_SERVER_ERROR,

        //ACCOUNT ERRORS
        ACCOUNT_ERROR_ACCOUNT_EXPIRED,
        ACCOUNT_ERROR_DEVICE_LIMIT_REACHED,
        ACCOUNT_ERROR_TRIAL_USED_ON_THIS_DEVICE,

        //Services
        SERVICES_GET_ERROR,
        SERVICES_SET_ERROR,

        //Usage
        USAGE_GET_ERROR,

        //Cluster
        CLUSTER_SET_ERROR,
    }


    /**
     * One entry of the dialog list, holding three plain strings taken from the response.
     */
    public static class Dialog {
        private String title;
        private String type;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
