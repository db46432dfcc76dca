/*
 * Reads the saved source and target language choices from one app-wide preferences store and maps
 * each stored index to a code through the Const.arrCode table. It also builds a copy of the
 * platform's locale list on first use and checks whether an active network exists. The preferences
 * and locale list are cached in static fields on the first call, so later calls reuse them
 * whatever Context is passed.
 */
package com.evretix.CameraTranslator.PhotoScan.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {
    public static String LANGUAGE_FROM_CODE = "language_code_from";
    public static String LANGUAGE_TO_CODE = "language_code_to";
    private static Locale englishLocale = new Locale("en");
    private static List<Locale> availableLocales;
    private static SharedPreferences sharedPrefs;

    /**
     * The Context of the first call opens the store; later calls return that cached instance.
     */
    public static SharedPreferences getSharedPrefs(Context c) {
        if (sharedPrefs == null) {
            sharedPrefs = c.getSharedPreferences(Const.PREF_APP, Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    public static int getSelectedFrom(Context c) {

        return getSharedPrefs(c).getInt(LANGUAGE_FROM_CODE, 0);
    }
    public static int getSelectedTo(Context c) {

        // With nothing saved the target index defaults to 21, while the source index above
        // defaults to 0.
        return getSharedPrefs(c).getInt(LANGUAGE_TO_CODE, 21);
    }


    public static String getLanguageFromCode(Context c) {
        // The stored index goes straight into arrCode, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return Const.arrCode[getSelectedFrom(c)];
    }

    public static String getLanguageToCode(Context c) {
        return Const.arrCode[getSelectedTo(c)];
    }



    /**
     * Built once, then the same mutable list is returned on every call.
     */
    public static List<Locale> getAvailableLocale() {
        if (availableLocales == null) {
            availableLocales = new ArrayList<>();
            Locale[] tempArray = Locale.getAvailableLocales();
            for (int i = 0; i < tempArray.length; i++) {
                availableLocales.add(tempArray[i]);
            }
        }
        return availableLocales;
    }
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // A null context or missing service gives false; otherwise any reported active network
        // gives true.
        if (cm.getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }

}
