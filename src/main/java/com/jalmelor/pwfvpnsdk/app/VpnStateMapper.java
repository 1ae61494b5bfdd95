/*
 * Converts strongSwan VpnStateService enums into the SDK's VpnState enums and into integer error
 * codes. Each method is a switch with one case per constant. Any constant without a case falls
 * through to IllegalArgumentException, and a null argument fails at the switch with
 * NullPointerException.
 */
package com.jalmelor.pwfvpnsdk.app;

import org.strongswan.android.logic.VpnStateService;

public class VpnStateMapper {

    public static VpnState.State mapState(VpnStateService.State stateFrom) {
        // Names map one to one, for example CONNECTED becomes VpnState.State.CONNECTED.
        switch (stateFrom) {
            case DISABLED:
                return VpnState.State.DISABLED;
            case RESTARTING:
                return VpnState.State.RESTARTING;
            case REQUEST_CONFIG:
                return VpnState.State.REQUEST_CONFIG;
            case CONNECTING:
                return VpnState.State.CONNECTING;
            case CONNECTED:
                return VpnState.State.CONNECTED;
            case DISCONNECTING:
                return VpnState.State.DISCONNECTING;
        }
        throw new IllegalArgumentException("Can't convert state");
    }

    public static VpnState.ErrorState mapErrorState(VpnStateService.ErrorState inState) {

        // Error names map one to one, for example LOOKUP_FAILED becomes
        // VpnState.ErrorState.LOOKUP_FAILED.
        switch (inState) {
            case NO_ERROR:
                return VpnState.ErrorState.NO_ERROR;
            case AUTH_FAILED:
                return VpnState.ErrorState.AUTH_FAILED;
            case PEER_AUTH_FAILED:
                return VpnState.ErrorState.PEER_AUTH_FAILED;
            case LOOKUP_FAILED:
                return VpnState.ErrorState.LOOKUP_FAILED;
            case UNREACHABLE:
                return VpnState.ErrorState.UNREACHABLE;
            case GENERIC_ERROR:
                return VpnState.ErrorState.GENERIC_ERROR;
            case PERMISSION_ERROR:
                return VpnState.ErrorState.PERMISSION_ERROR;
            case CONFIG_ERROR:
                return VpnState.ErrorState.CONFIG_ERROR;
        }
        throw new IllegalArgumentException("Can't convert state");
    }

    // Numeric error codes reported for each service error state
    public static int errorCodeOf( VpnStateService.ErrorState state )
    {
        // The codes are not in enum order: NO_ERROR gives 11, AUTH_FAILED 3, CONFIG_ERROR 9 and
        // PERMISSION_ERROR 10. This method never returns 1, 2 or 8.
        switch (state) {
            case NO_ERROR:
                return 11;
            case AUTH_FAILED:
                return 3;
            case PEER_AUTH_FAILED:
                return 4;
            case LOOKUP_FAILED:
                return 5;
            case UNREACHABLE:
                return 6;
            case GENERIC_ERROR:
                return 7;
            case PERMISSION_ERROR:
                return 10;
            case CONFIG_ERROR:
                return 9;
        }
        throw new IllegalArgumentException("Can't convert state");
    }
}
