/*
 * Stand-in for strongSwan's StrongSwanApplication (the engine's holder of the application
 * context).
 */
package org.strongswan.android.logic;

import android.content.Context;

public class StrongSwanApplication {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        StrongSwanApplication.context = context;
    }
}
