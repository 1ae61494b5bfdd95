package com.jalmelor.pwfvpnsdk.services;

/**
 * Error codes that the provider API sends with a "fail" status.
 */
public class ErrorCodes {

    public static final String ERROR_CODE_ACCOUNT_CAN_NOT_BE_LOCATED = "0015";
    public static final String ERROR_CODE_AUTH_FAILED = "0010";
    public static final String ERROR_CODE_INCORRECT_PASSWORD = "0014";
    public static final String ERROR_CODE_ACCOUNT_EXPIRED = "0712";
}
