package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * Usage answer; only its Session type is referenced.
 */
public class UsageResponse {

    public static class Session {
    }
}
