/*
 * Stand-in for strongSwan's LocalCertificateKeyStoreProvider (the engine's security provider for
 * its local certificate key store). It registers under the same name and offers no services.
 */
package org.strongswan.android.security;

import java.security.Provider;

public class LocalCertificateKeyStoreProvider extends Provider {

    public LocalCertificateKeyStoreProvider() {
        super("LocalCertificateKeyStoreProvider", 1.0, "Local certificate key store (stand-in)");
    }
}
