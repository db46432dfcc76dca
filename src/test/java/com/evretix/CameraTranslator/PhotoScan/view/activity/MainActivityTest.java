/*
 * Covers MainActivity's start-up: the three-tab pager, the no-network warning, the remote config
 * values loaded into Const and MyConstants, the rate prompt those values drive, the consent-based
 * ad request, the buttons that need storage permission and the settings tab. Remote config is
 * fetched from the location in the standin.url system property. Tests that point it elsewhere
 * restore it in a finally block, so later tests see the usual source. The static fields in Const
 * and MyConstants outlive each activity, which is why launch() clears Const.TRANSLATE_GOOGLE
 * first.
 */
package com.evretix.CameraTranslator.PhotoScan.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evretix.CameraTranslator.PhotoScan.AppTestBase;
import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.controller.utils.Const;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;
import com.evretix.CameraTranslator.PhotoScan.view.fragment.main.SimpleTransPhotoScanFragment;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The store URI for this package, compared with the data of the intents started by both rate
     * actions.
     */
    private final String store = "market://details?id=" + context.getPackageName();

    @Test
    public void launcherShowsThreeTabsAndTheTranslateScreen() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.etSource).isShown());

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.tvLetTrans).isShown());

        // Const is read only after remote config has succeeded, since a failed fetch leaves these
        // fields at their empty defaults.
        await(() -> Const.checkFirebaseSuccessful());
        assertTrue(Const.TRANSLATE_GOOGLE.endsWith("/translate?client=gtx"));
        assertTrue(Const.getDataParam.endsWith("/vision"));
        assertEquals(2, MyConstants.LAUNCHES_UNTIL_PROMPT);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void withoutNetworkTheWarningShowsAndSetupGoesOn() throws Exception {
        // Setup must still finish while offline: the warning is shown and the tabs are built
        // anyway.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        MainActivity activity = launch();
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(context.getString(R.string.no_internet), warning.getContentView().getText().toString());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void countsComeFromTheServerAndANonNumberKeepsItsDefault() throws Exception {
        String url = System.getProperty("standin.url");
        // startStandIn is given the counts configuration and returns a base URL; TRANSLATE_GOOGLE
        // later starting with it shows that the config came from there.
        String other = startStandIn("-Dstandin.config=src/test/resources/remote-config-counts.properties");
        System.setProperty("standin.url", other);
        try {
            launch();
            assertTrue(Const.TRANSLATE_GOOGLE.startsWith(other));
            assertEquals(3, MyConstants.DAYS_UNTIL_PROMPT);
            // LAUNCHES_UNTIL_PROMPT stays at its default of 2, while DAYS_UNTIL_PROMPT takes the
            // served value of 3.
            assertEquals(2, MyConstants.LAUNCHES_UNTIL_PROMPT);
            launch(); // two launches, but not three days: no prompt
            // The second launch meets the launch count, but DAYS_UNTIL_PROMPT is 3 and no days
            // have passed, so no dialog is created.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            System.setProperty("standin.url", url);
        }
    }

    @Test
    public void failedFetchKeepsTheDefaultsAndTheRaterStillRuns() throws Exception {
        String url = System.getProperty("standin.url");
        // Binding port 0 reserves a free port, and leaving the try closes it, so the fetch goes to
        // a port nobody listens on and fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("standin.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            // launch() is not used here because it waits for Const.checkFirebaseSuccessful(); this
            // test waits for the rate dialog instead.
            Robolectric.buildActivity(MainActivity.class).setup();
            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> ShadowDialog.getLatestDialog() != null);
            // After the failed fetch the fields keep their defaults. With DAYS_UNTIL_PROMPT at 0
            // and two launches reaching LAUNCHES_UNTIL_PROMPT of 2, the rater shows at once.
            assertEquals("", Const.TRANSLATE_GOOGLE);
            assertEquals("", Const.getDataParam);
            assertEquals(0, MyConstants.DAYS_UNTIL_PROMPT);
            assertEquals(2, MyConstants.LAUNCHES_UNTIL_PROMPT);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } finally {
            System.setProperty("standin.url", url);
        }
        launch(); // "never": no prompt at a later launch
        // No new dialog is created, so the latest dialog is still the dismissed one and is not
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratePromptAtTheThresholdsAsksAgainAfterLaterAndRateOpensTheStore() throws Exception {
        launch();
        // The first launch is below LAUNCHES_UNTIL_PROMPT of 2; the second reaches it and shows
        // the prompt.
        assertNull(ShadowDialog.getLatestDialog());
        launch();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After the neutral button, the next launch builds a fresh dialog, hence assertNotSame.
        MainActivity activity = launch();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click queued before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void consentPicksTheBannerAndTheGatedButtonsActAtOnce() throws Exception {
        ConsentInformation consent = ConsentInformation.getInstance(context);
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        AdView banner = launch().findViewById(R.id.adView);
        // Non-personalized consent adds an AdMobAdapter extras bundle with npa set to 1;
        // personalized consent adds no bundle.
        assertEquals("1", banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        MainActivity activity = launch();
        banner = activity.findViewById(R.id.adView);
        assertNull(banner.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        // interstitialAd is private in SimpleTransPhotoScanFragment, so reflection reads it from
        // the fragment found in the activity's fragment manager.
        Field interstitial = SimpleTransPhotoScanFragment.class.getDeclaredField("interstitialAd");
        interstitial.setAccessible(true);
        assertNotNull(interstitial.get(activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SimpleTransPhotoScanFragment).findFirst().get()));

        // With the permission already granted, each gated button acts on the first click instead
        // of opening a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity shadow = shadowOf(activity);
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.ivSpeak).performClick();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadow.getNextStartedActivity().getAction());
        // The speech button also stores the click time under lastTimeMillis, so the stored value
        // is at least the time read before the click.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("lastTimeMillis", 0) >= before);
        activity.findViewById(R.id.ivFile).performClick();
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pick_file), picker.getTitleView().getText().toString());
        activity.findViewById(R.id.ivCamera).performClick();
        assertEquals(CameraPhotoScanActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ivImage).performClick();
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void settingsTabOpensTheStoreAndThePolicy() throws Exception {
        MainActivity activity = launch();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Page 2 is the settings tab. Its rate entry opens the same store URI as the rate prompt,
        // and the policy entry opens MyConstants.URL_POLICY.
        activity.findViewById(R.id.tvRate).performClick();
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.tvPolicy).performClick();
        assertEquals(MyConstants.URL_POLICY, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Launches MainActivity and waits until its remote config callback, and so AppRater, has run. */
    private MainActivity launch() throws Exception {
        // Cleared first so that a value left by an earlier launch in the same JVM cannot satisfy
        // this launch's checks on Const.
        Const.TRANSLATE_GOOGLE = "";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> Const.checkFirebaseSuccessful());
        return activity;
    }
}
