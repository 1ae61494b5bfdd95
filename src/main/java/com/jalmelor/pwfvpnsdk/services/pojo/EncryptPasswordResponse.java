/*
 * A Gson answer that carries the encrypted password, read from the json field encrypted_password,
 * next to BaseResponse's status fields.
 */
package com.jalmelor.pwfvpnsdk.services.pojo;

import com.google.gson.annotations.SerializedName;

public class EncryptPasswordResponse extends BaseResponse {

    @SerializedName("encrypted_password")
    private String encryptedPassword;

    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
