/*
 * Stand-in for strongSwan's VpnType (the engine's VPN types); only the type the SDK uses.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
