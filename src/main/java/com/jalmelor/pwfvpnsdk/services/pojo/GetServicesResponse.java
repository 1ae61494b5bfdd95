package com.jalmelor.pwfvpnsdk.services.pojo;

import com.jalmelor.pwfvpnsdk.PwfAPIService;

import java.util.List;

/**
 * Answer of the services list. Each service's settings are parsed by ServiceSettingDeserializer,
 * and its "user_settings" string is applied to them by ServiceTypeAdapterFactory.
 */
public class GetServicesResponse extends BaseResponse {

    private List<Service> services;

    public List<Service> getServices() {
        return services;
    }

    public static class Service {
        private String id;
        private List<ServiceSetting> settings;

        public String getId() {
            return id;
        }

        public List<ServiceSetting> getSettings() {
            return settings;
        }
    }

    /**
     * The type comes from the deserializer, not from the json, so Gson skips the field.
     */
    public static abstract class ServiceSetting {
        private String id;
        private transient PwfAPIService.VpnServiceSettingType type;

        public String getId() {
            return id;
        }

        public PwfAPIService.VpnServiceSettingType getType() {
            return type;
        }

        public void setType(PwfAPIService.VpnServiceSettingType type) {
            this.type = type;
        }
    }

    public static class ListServiceSetting extends ServiceSetting {
        private int currentValueIndex;

        public int getCurrentValueIndex() {
            return currentValueIndex;
        }

        public void setCurrentValueIndex(int currentValueIndex) {
            this.currentValueIndex = currentValueIndex;
        }
    }

    public static class RangeServiceSetting extends ServiceSetting {
        private int currentValue;

        public int getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(int currentValue) {
            this.currentValue = currentValue;
        }
    }
}
