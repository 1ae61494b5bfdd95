/*
 * Lists the reports that PwfAPIService sends to its one registered client. Each report carries one
 * of PwfAPIService's status enums, and the services report also carries the list itself.
 */
package com.jalmelor.pwfvpnsdk;

import com.jalmelor.pwfvpnsdk.services.pojo.BaseResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.GetServicesResponse;
import com.jalmelor.pwfvpnsdk.services.pojo.UsageResponse;

import java.util.List;

/**
 * Status reports of PwfAPIService, delivered on the main thread.
 */
public interface IPwfStatusCallback {

    void onVpnAPIStatusCallback(PwfAPIService.VpnApiStatus vpnApiStatus);

    /**
     * services is null whenever the status is VPN_SERVICES_STATUS_ERROR.
     */
    void onServicesReceivedCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus, List<GetServicesResponse.Service> services);

    void onServicesEnabledCallback(PwfAPIService.VpnServicesStatus vpnServicesStatus);

    void onUsageSessionsReceivedCallback(PwfAPIService.VpnUsageStatus vpnUsageStatus, List<UsageResponse.Session> list, List<UsageResponse.Session> list1);

    /**
     * From setupUserAccount the type is either the response's error code or
     * AUTH_ERROR_NEED_USER_CREDENTIALS after a transport failure.
     */
    void onVpnErrorCallback(BaseResponse.VpnMgrErrorType vpnMgrErrorType, String message);

    /**
     * Only ACTIVATED, DEACTIVATING and DISCONNECTED are sent, mapped from VpnState's CONNECTED,
     * DISCONNECTING and DISABLED.
     */
    void onVpnNetworkStateCallback(PwfAPIService.VpnNetworkState vpnNetworkState);
}
