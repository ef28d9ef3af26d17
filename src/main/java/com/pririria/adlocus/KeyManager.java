/*
 * Stores two deployment keys in private SharedPreferences and chooses one by the device locale's
 * country, setting the AdUtils region to match. saveKeys must have run first; otherwise getKey
 * returns null.
 */
package com.pririria.adlocus;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririria.adlocus.util.AdUtils;

import java.util.Locale;

public class KeyManager {
    private static final String PREFS_NAME = "AdLocusKeyManager";
    private static final String KEY_TAIWAN = "adlocus";
    private static final String KEY_CHINA = "cn_adlocus";

    public static void saveKeys(Context ctx, String tw, String cn) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes both keys synchronously; a null value stored here makes getKey treat that
        // key as unsaved.
        prefs.edit().putString(KEY_TAIWAN, tw).putString(KEY_CHINA, cn).commit();
    }

    public static String getKey(Context ctx) {
        String key = null;
        String country = ctx.getResources().getConfiguration().locale.getCountry();

        // Taiwan locale uses the Taiwan key when one is saved; otherwise fall back to the China key.
        if (Locale.TAIWAN.getCountry().equals(country)) {
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            key = prefs.getString(KEY_TAIWAN, null);

            if (key != null) {
                AdUtils.setRegion(ctx, 1);
                return key;
            }
        }

        // Reached for every non-Taiwan locale and for a Taiwan locale with no Taiwan key saved.
        // Region 2 is set even when the China key is also missing, and the result is then null.
        AdUtils.setRegion(ctx, 2);
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        key = prefs.getString(KEY_CHINA, null);

        return key;
    }
}
