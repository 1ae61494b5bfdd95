package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * Wraps the provider API's setup connection answer for the config request helpers.
 */
public class SetupConnectionResponse {

    private SetupConnectionRawResponse setupConnectionRawResponse;

    public SetupConnectionResponse(SetupConnectionRawResponse setupConnectionRawResponse) {
        this.setupConnectionRawResponse = setupConnectionRawResponse;
    }

    public SetupConnectionRawResponse getSetupConnectionRawResponse() {
        return setupConnectionRawResponse;
    }
}
