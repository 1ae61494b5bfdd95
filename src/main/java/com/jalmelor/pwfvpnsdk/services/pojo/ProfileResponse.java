package com.jalmelor.pwfvpnsdk.services.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The account's profile: its devices, the device limit and count, and the quota label. The
 * Integer fields stay null when the json omits them.
 */
public class ProfileResponse extends BaseResponse {

    private List<Device> devlist;
    private Integer user_device_limit;
    private Integer existing_device_count;
    private String quotalabel;

    public List<Device> getDevlist() {
        return devlist;
    }

    public Integer getUser_device_limit() {
        return user_device_limit;
    }

    public Integer getExisting_device_count() {
        return existing_device_count;
    }

    public String getQuotalabel() {
        return quotalabel;
    }

    public static class Device {
        @SerializedName("dev_id")
        private String devId;
        @SerializedName("device_name")
        private String deviceName;

        public String getDevId() {
            return devId;
        }

        public String getDeviceName() {
            return deviceName;
        }
    }
}
