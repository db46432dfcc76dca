/*
 * Sets up Firebase Remote Config once per process when the Application is created, with developer
 * mode turned off. The instance is kept in a static field so other classes can read it without
 * passing it around.
 */
package com.evretix.CameraTranslator.PhotoScan;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, which Android runs before any activity or other component starts, so
     * readers in those components see it already set.
     */
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
    public static boolean fireBaseComplete;

    @Override
    public void onCreate() {
        super.onCreate();
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Create Remote Config settings with developer mode disabled.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        // Apply config settings.
        mFirebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);
    }
}
