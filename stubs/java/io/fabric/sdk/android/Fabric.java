/*
 * Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting SDK's entry point. Plain:
 * the kits are not started and nothing is reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
