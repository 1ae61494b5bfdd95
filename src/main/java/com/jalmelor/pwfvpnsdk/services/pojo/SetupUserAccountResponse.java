package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * Result of the sign-in steps; on success it carries the encrypted password.
 */
public class SetupUserAccountResponse extends BaseResponse {

    private String encryptedPassword;

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }
}
