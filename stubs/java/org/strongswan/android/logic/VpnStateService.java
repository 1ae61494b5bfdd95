/*
 * Stand-in for strongSwan's VpnStateService (the engine's state holder). It keeps the connection
 * id of the engine stand-in, CharonVpnService, and declares the engine's states and error states.
 */
package org.strongswan.android.logic;

public class VpnStateService {

    /**
     * Raised by CharonVpnService for each profile it connects.
     */
    long connectionID;

    public long getConnectionID() {
        return connectionID;
    }

    public enum State {
        DISABLED,
        RESTARTING,
        REQUEST_CONFIG,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR,
        PERMISSION_ERROR,
        CONFIG_ERROR
    }
}
