// Stand-in for the Mobile Ads SDK ad listener: empty callbacks that the app overrides.
package com.google.android.gms.ads;

public class AdListener {

    /**
     * The SDK's AdListener also has onAdLoaded and onAdFailedToLoad; only onAdClosed exists here.
     */
    public void onAdClosed() {
    }
}
