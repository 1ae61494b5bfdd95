/*
 * Stand-in for strongSwan's TrustedCertificateManager (the engine's store of trusted CA
 * certificates). No tunnel is built here, so there is nothing to load.
 */
package org.strongswan.android.logic;

public class TrustedCertificateManager {

    private static final TrustedCertificateManager instance = new TrustedCertificateManager();

    public static TrustedCertificateManager getInstance() {
        return instance;
    }

    public TrustedCertificateManager load() {
        return this;
    }
}
