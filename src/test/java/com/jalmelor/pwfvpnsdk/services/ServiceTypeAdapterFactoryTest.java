/*
 * Parses services JSON through each Retrofit client's response converter and checks how typed
 * settings are built and how the user_settings string sets their current values. The helper wraps
 * service objects in a success envelope and runs the client's GetServicesResponse converter, so
 * parsing goes through the same Gson setup as real calls. One test covers well-formed list and
 * range settings on both clients; the other pins the handling of unknown types and malformed user
 * settings on the common client.
 */
package com.jalmelor.pwfvpnsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalmelor.pwfvpnsdk.PwfAPIService.VpnServiceSettingType;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse.ListServiceSetting;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse.RangeServiceSetting;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse.ServiceSetting;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientCommon;
import com.jalmelor.pwfvpnsdk.services.retrofit.RetrofitClientConnection;

import java.lang.annotation.Annotation;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class ServiceTypeAdapterFactoryTest {

    /** Parses a services answer as the client's converter does for ApiService.getServices. */
    private static List<GetServicesResponse.Service> services(Retrofit client, String services) throws Exception {
        ResponseBody body = ResponseBody.create(MediaType.get("application/json"), "{\"status\":\"success\",\"services\":[" + services + "]}");
        // Asks Retrofit for the converter it would pick for a GetServicesResponse return type;
        // with an empty annotation array no method annotation takes part in that choice.
        return client.<GetServicesResponse>responseBodyConverter(GetServicesResponse.class, new Annotation[0]).convert(body).getServices();
    }

    /**
     * Setting 1 is a list of two values, so its valid indices are 0 and 1; setting 2 is a range
     * from 0 to 10.
     */
    private static final String SETTINGS = "\"settings\":[{\"id\":\"1\",\"type\":\"list\",\"values\":[\"Low\",\"High\"]},"
            + "{\"id\":\"2\",\"type\":\"range\",\"min\":0,\"max\":10}]";

    @Test
    public void bothClientsParseListAndRangeSettingsWithTheUserSettingsApplied() throws Exception {
        for (Retrofit client : new Retrofit[]{RetrofitClientCommon.getClient(), RetrofitClientConnection.getClient()}) {
            // The pairs in "2:7,1:1" need not follow setting order: id 2 gets value 7, and id 1
            // gets index 1, which is "High".
            GetServicesResponse.Service service = services(client, "{\"id\":\"10\"," + SETTINGS + ",\"user_settings\":\"2:7,1:1\"}").get(0);
            assertEquals("10", service.getId());
            ListServiceSetting list = (ListServiceSetting) service.getSettings().get(0);
            assertEquals(VpnServiceSettingType.VPN_SERVICE_SETTING_LIST, list.getType());
            assertEquals(1, list.getCurrentValueIndex());
            RangeServiceSetting range = (RangeServiceSetting) service.getSettings().get(1);
            assertEquals(VpnServiceSettingType.VPN_SERVICE_SETTING_RANGE, range.getType());
            assertEquals(7, range.getCurrentValue());
        }
    }

    @Test
    public void unknownOrMissingTypesAndOddUserSettingsAreHandledAsTheCodeDoes() throws Exception {
        // Settings of unknown or no type become null entries, also where user settings follow.
        List<GetServicesResponse.Service> services = services(RetrofitClientCommon.getClient(),
                "{\"id\":\"1\",\"settings\":[{\"id\":\"1\",\"type\":\"toggle\"},{\"id\":\"2\"},{\"id\":\"3\",\"type\":\"List\"}],\"user_settings\":\"1:1\"},"
                        // Unknown ids are skipped; a pair without ':' ends the list.
                        + "{\"id\":\"2\"," + SETTINGS + ",\"user_settings\":\"9:4,2:3,oops,1:1\"},"
                        + "{\"id\":\"3\"," + SETTINGS + "}");
        // The types "toggle", absent and "List" all give null entries, so type matching is exact
        // and case-sensitive, and the "1:1" user setting does not fail on a null entry.
        for (ServiceSetting setting : services.get(0).getSettings()) {
            assertNull(setting);
        }
        // The null entries stay in place, so the list still has three items.
        assertEquals(3, services.get(0).getSettings().size());
        // For "9:4,2:3,oops,1:1", id 9 matches no setting and is skipped, 2:3 sets the range to 3,
        // and "oops" stops parsing, so 1:1 never applies and the list stays at index 0.
        assertEquals(0, ((ListServiceSetting) services.get(1).getSettings().get(0)).getCurrentValueIndex());
        assertEquals(3, ((RangeServiceSetting) services.get(1).getSettings().get(1)).getCurrentValue());
        // Without user_settings, both settings keep a current value of 0.
        assertEquals(0, ((ListServiceSetting) services.get(2).getSettings().get(0)).getCurrentValueIndex());
        assertEquals(0, ((RangeServiceSetting) services.get(2).getSettings().get(1)).getCurrentValue());
    }
}
