/*
 * Prepares the strongSwan library: registers a local certificate key store provider with Java
 * security, gives the library its context, then loads trusted certificates on a background pool
 * thread. initialize returns before loading completes, and the manager the task returns is not
 * used.
 */
package com.jalmelor.pwfvpnsdk.app;

import android.content.Context;
import android.os.AsyncTask;

import java.security.Security;

import org.strongswan.android.logic.StrongSwanApplication;
import org.strongswan.android.logic.TrustedCertificateManager;
import org.strongswan.android.security.LocalCertificateKeyStoreProvider;

public class StrongSwanInitializer {

    public static void initialize(Context context) {
        registerKeyStoreProvider();
        StrongSwanApplication.setContext(context);
        loadCertificates();
    }

    private static class CertificateLoadTask extends AsyncTask<Void, Void, TrustedCertificateManager> {
        @Override
        protected TrustedCertificateManager doInBackground(Void... arg0) {
            return TrustedCertificateManager.getInstance().load();
        }
    }

    private static void loadCertificates() {
        (new CertificateLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void registerKeyStoreProvider() {
        Security.addProvider(new LocalCertificateKeyStoreProvider());
    }
}
