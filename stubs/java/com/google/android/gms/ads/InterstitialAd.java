// Stand-in for the Mobile Ads SDK interstitial: no ad network here, so it never loads and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdRequest adRequest;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Keeps the request; nothing is loaded. */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {
    }

    public void setAdListener(AdListener adListener) {
        // Kept but never called: no load or failure event fires, unlike the SDK.
        this.adListener = adListener;
    }
}
