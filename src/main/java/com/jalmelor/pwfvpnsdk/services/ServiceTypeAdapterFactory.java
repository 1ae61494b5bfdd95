/*
 * Applies saved user choices to service settings while Gson reads a service. For the Service type
 * only, it reads the JSON into a tree and lets Gson's normal adapter build the object. It then
 * parses the "user_settings" string of id:value pairs and writes each value into the matching list
 * or range setting. Writing is passed straight to the normal adapter.
 */
package com.jalmelor.pwfvpnsdk.services;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServiceTypeAdapterFactory  implements TypeAdapterFactory {

    private static final String TAG = "ServiceTypeAdapterFactory";

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so every other type
        // keeps its usual adapter.
        if(type.getRawType() != GetServicesResponse.Service.class){
            return null;
        }
        // getDelegateAdapter skips this factory, so building the Service does not loop back into
        // create.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Reading into a tree first lets the code both build the object and still look at
                // the raw user_settings value.
                JsonElement tree = elementAdapter.read(in);
                JsonElement userSettingsElement = tree.getAsJsonObject().get("user_settings");
                T result = delegate.fromJsonTree(tree);
                GetServicesResponse.Service service = (GetServicesResponse.Service) result;
                if(userSettingsElement == null){
                    return result;
                }
                String userSettingsString = userSettingsElement.getAsString();
                // Indexes the already parsed settings by getId(). Null entries, which
                // ServiceSettingDeserializer yields for unknown types, are skipped.
                Map<Object, GetServicesResponse.ServiceSetting> settingsMap = new HashMap<>();
                        for(GetServicesResponse.ServiceSetting setting : service.getSettings()){
                            if(setting != null){
                                settingsMap.put(setting.getId(), setting);
                            }
                        }
                // Example: "3:1,7:40" sets the setting with id "3" to 1 and the setting with id
                // "7" to 40, if those ids exist and are list or range settings. Any part after a
                // second colon is ignored.
                for(String pair : userSettingsString.split(",")){
                    String[] subpair = pair.split(":");
                    // A pair without a colon ends parsing at once. Pairs before it have already
                    // been applied, and pairs after it are not.
                    if(subpair.length < 2){
                        return result;
                    }
                    String idString = subpair[0];
                    String valueString = subpair[1];
                    // An empty id or value, a non-integer value or an unknown id skips just that
                    // pair.
                    if(TextUtils.isEmpty(idString)||TextUtils.isEmpty(valueString)){
                        continue;
                    }
                    int value;
                    try {
                        value = Integer.parseInt(valueString);
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    GetServicesResponse.ServiceSetting setting = settingsMap.get(idString);
                    if(setting == null){
                        continue;
                    }
                    // other setting types are ignored
                    if(setting instanceof GetServicesResponse.ListServiceSetting){
                        ((GetServicesResponse.ListServiceSetting)setting).setCurrentValueIndex(value);
                    } else if(setting instanceof GetServicesResponse.RangeServiceSetting){
                        ((GetServicesResponse.RangeServiceSetting)setting).setCurrentValue(value);
                    }
                }
                return result;
            }
        };
    }

}
