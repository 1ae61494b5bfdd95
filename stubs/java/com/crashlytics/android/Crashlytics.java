/*
 * Stand-in for Crashlytics (com.crashlytics.android), Fabric's crash-reporting kit. Plain:
 * nothing is reported.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
