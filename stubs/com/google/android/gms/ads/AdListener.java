// Stand-in for the ads SDK's listener (the SDK is not served here): no ad loads, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
