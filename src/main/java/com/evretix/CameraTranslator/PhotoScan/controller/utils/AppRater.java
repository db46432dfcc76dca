/*
 * Keeps a launch counter and the first-launch time in its own SharedPreferences file, and decides
 * at each launch whether to show a rate dialog. app_launched increments the counter, records the
 * first-launch time once, saves both, and compares them with the MyConstants thresholds. Two of
 * the dialog's three buttons set a flag that makes every later app_launched call return at once.
 * openStore is public and is also called from the settings tab.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.evretix.CameraTranslator.PhotoScan.R;
import com.evretix.CameraTranslator.PhotoScan.model.MyConstants;

/**
 * Counts launches and days since the first launch, and asks the user to rate the app once both
 * reach MyConstants.LAUNCHES_UNTIL_PROMPT and DAYS_UNTIL_PROMPT.
 */
public class AppRater {
    /**
     * A preferences file separate from Const.PREF_APP, so these keys never mix with other
     * settings.
     */
    private static final String PREFS = "apprater";
    private static final String KEY_DONT_SHOW = "dontshowagain";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    /**
     * That is 86,400,000 ms. The 24L literal makes the product with the day count use long
     * arithmetic.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Call once per launch with an activity context, since it may show a dialog.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // This return comes before any write, so once the flag is set the counter stops growing as
        // well.
        if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // A missing key reads as 0, so the first launch stores 1.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);

        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // 0 means no time was recorded. The first call stores the current time, and later calls
        // keep it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // apply writes in the background. The check below uses the local values, so it does not
        // depend on the write having finished.
        editor.apply();

        // Example with LAUNCHES_UNTIL_PROMPT 2 and DAYS_UNTIL_PROMPT 0: the first launch stores
        // count 1 and shows nothing. The second stores 2, meets the time check at once, and shows
        // the dialog. Because the count keeps rising, every later launch shows it again until Rate
        // or Never is tapped.
        if (launchCount >= MyConstants.LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + MyConstants.DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Rate (which opens the store) and Never stop the prompt for good; Later only closes it, so it comes
     * back at a later launch.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        openStore(context);
                        dialog.dismiss();
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens this app's page in the store app.
     */
    public static void openStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }
}
