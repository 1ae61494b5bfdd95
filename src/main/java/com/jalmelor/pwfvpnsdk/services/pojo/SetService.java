package com.jalmelor.pwfvpnsdk.services.pojo;

/**
 * A service to enable, sent by id.
 */
public class SetService {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
