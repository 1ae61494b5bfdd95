/*
 * Stand-in for strongSwan's NetworkManager (the engine's network change watcher); only the roam
 * action that the SDK broadcasts.
 */
package org.strongswan.android.logic;

public class NetworkManager {

    public static final String ROAM_ACTION = "org.strongswan.android.logic.NetworkManager.ROAM";
}
