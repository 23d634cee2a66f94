/*
 * Works out an upper-case country code and keeps any non-empty result in static fields for later
 * calls. countrySource records where the code came from: 1 for the SIM, 2 for the network, 3 for
 * the locale, 0 when nothing was found.
 */
package com.galrifen.act.utils;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public class CountryDetector {
    public static String countryCode = "";
    public static int countrySource = 0;

    /**
     * 如果有SIM卡（且可用）用SIM卡的，如果没有，用网络提供的国家代码，如果都没有，用语言所代表国家
     */
    public static String detectCountry(Context context) {

        // Only a non-empty cached code short-circuits, so an empty result makes the next call run
        // the whole lookup again.
        if (!TextUtils.isEmpty(countryCode))
            return countryCode;

        countrySource = 0;
        String code = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            if (!TextUtils.isEmpty(simCountry)) {
                countrySource = 1;
                code = simCountry.toUpperCase(Locale.getDefault());
            } else {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (!TextUtils.isEmpty(networkCountry)) {
                    countrySource = 2;
                    code = networkCountry.toUpperCase(Locale.getDefault());
                } else {
                    // Default locale country first, then the first system locale's country; either
                    // may be empty.
                    String language = Locale.getDefault().getCountry();
                    if (TextUtils.isEmpty(language)) {
                        language = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getCountry();
                    }

                    if (!TextUtils.isEmpty(language)) {
                        countrySource = 3;
                        code = language.toUpperCase(Locale.getDefault());
                    }
                }
            }

        } catch (Exception e) {
            // On any exception, for example a null telephony service, the lookup stops and code
            // keeps what it held, so the method returns the empty string with source 0.
            e.printStackTrace();
        }

        countryCode = code;
        // A locale-derived US or GB becomes OTHERS while countrySource stays 3; for example, no
        // SIM or network country plus a GB locale returns OTHERS, but a SIM reporting gb returns
        // GB.
        if (countrySource == 3 && ("US".equalsIgnoreCase(code) || "GB".equalsIgnoreCase(countryCode))) {
            countryCode = "OTHERS";
        }
        return countryCode;
    }
}
