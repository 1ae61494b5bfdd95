/*
 * Picks the concrete setting class for each service setting from its JSON "type" field, lets Gson
 * fill that class, then stamps the matching VpnServiceSettingType on the result. The static table
 * maps "list" and "range" to their classes and enum values. Any other or missing type makes
 * deserialize return null, so lists built through it can contain null entries.
 */
package com.jalmelor.pwfvpnsdk.services;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.jalmelor.pwfvpnsdk.PwfAPIService;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * ServiceSettingDeserializer
 * Parses GetServicesResponse.ServiceSetting with Gson at runtime,
 * based on the 'type' field of the json answer.
 */
public class ServiceSettingDeserializer implements JsonDeserializer<GetServicesResponse.ServiceSetting> {

    public static final String TAG = "ServiceSettingDeserializer";

    /**
     * Exact, case-sensitive lookup from the JSON type string to the class to build and the enum to
     * set, filled once in the static block.
     */
    private static Map<String, SettingTypeDescriptor> map = new TreeMap<String, SettingTypeDescriptor>();

    static {
        map.put("list", new SettingTypeDescriptor(GetServicesResponse.ListServiceSetting.class, PwfAPIService.VpnServiceSettingType.VPN_SERVICE_SETTING_LIST));
        map.put("range", new SettingTypeDescriptor(GetServicesResponse.RangeServiceSetting.class, PwfAPIService.VpnServiceSettingType.VPN_SERVICE_SETTING_RANGE));
    }

    @Override
    public GetServicesResponse.ServiceSetting deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement jsonElement = json.getAsJsonObject().get("type");
        if(jsonElement == null){
            return null;
        }
        String type = jsonElement.getAsString();
        SettingTypeDescriptor descriptor = map.get(type);
        if(descriptor == null){
            return null;
        }
        // Delegates to the context with the concrete subclass so that subclass's own fields are
        // read; setType then records the enum form of the type.
        GetServicesResponse.ServiceSetting object = context.deserialize(json, descriptor.clazz);
        object.setType(descriptor.type);
        return object;
    }

    private static class SettingTypeDescriptor{
        public Class clazz;
        public PwfAPIService.VpnServiceSettingType type;

        public SettingTypeDescriptor(Class clazz, PwfAPIService.VpnServiceSettingType type) {
            this.clazz = clazz;
            this.type = type;
        }
    }
}
