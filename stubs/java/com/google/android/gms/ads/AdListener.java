/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads). Plain: since no ad is ever
 * loaded, onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
