/*
 * Callback contract for AdConsent: one call per checkForConsent, carrying either the SDK's status
 * or UNKNOWN after a failure.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import com.google.ads.consent.ConsentStatus;

/**
 * Hears the ad consent status once AdConsent has asked for it.
 */
public interface AdConsentListener {
    void onConsentUpdate(ConsentStatus consentStatus);
}
