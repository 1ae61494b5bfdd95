/*
 * Gson fills the fields by their own names. A reply without id leaves it 0.
 */
package selvalin.vpn.model;

/**
 * Body of the VPN credentials call (Api.vpnUserAndPassword).
 */
public class VpnUserResponse {

    private String username;
    private String password;
    private int id;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getId() {
        return id;
    }
}
