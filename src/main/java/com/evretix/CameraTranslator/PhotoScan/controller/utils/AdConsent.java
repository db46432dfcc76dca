/*
 * Asks the consent SDK to refresh the ad consent status for the app's publisher id, then forwards
 * the outcome to the listener given in the constructor. On success the SDK's status is passed
 * through; on failure UNKNOWN is passed instead, so callers handle a single callback.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.app.Activity;

import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Asks the consent service for the user's ad consent status and hands it to the listener.
 */
public class AdConsent {
    private Activity activity;
    private AdConsentListener listener;

    public AdConsent(Activity activity, AdConsentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A failed update is reported as UNKNOWN, so the listener always hears back once.
     */
    public void checkForConsent() {
        // The request is asynchronous: checkForConsent returns before either callback below runs.
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(
                new String[]{MyConstants.ad_publisher_id}, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        listener.onConsentUpdate(consentStatus);
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String reason) {
                        // The failure reason text is dropped.
                        listener.onConsentUpdate(ConsentStatus.UNKNOWN);
                    }
                });
    }
}
