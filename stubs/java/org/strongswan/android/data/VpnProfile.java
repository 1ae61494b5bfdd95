/*
 * Stand-in for strongSwan's VpnProfile (the engine's connection profile; the strongSwan Android
 * sources are not rebuilt here). It holds only the fields that the SDK sets and reads.
 */
package org.strongswan.android.data;

public class VpnProfile {

    private long id;
    private String name;
    private String gateway;
    private String username;
    private String password;
    private VpnType vpnType;
    private int port;
    private String profile;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
