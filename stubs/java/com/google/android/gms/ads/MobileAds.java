/*
 * Stand-in for Google Mobile Ads' MobileAds (play-services-ads): the app initializes the ads
 * SDK here. Plain: nothing is set up and no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
