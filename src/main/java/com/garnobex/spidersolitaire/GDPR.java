/*
 * Decides whether the device appears to be in the European region and shows a one-time privacy
 * notice when it does. isEU tries signals in order: network country, SIM country, device locale
 * country, then the default time zone ID. A two-letter code found in EUCountry returns true at
 * once, and a valid code outside the list marks the result as non-EU. checkGDPR keeps its progress
 * in the private preferences file "gdprStorage" under key "gdpr". It runs isEU only while ads are
 * enabled and the notice has not been recorded as shown, and it posts the dialog through the ads
 * handler.
 */
package com.garnobex.spidersolitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * GDPR
 *
 * Tools to detect a European country for GDPR
 */

public class GDPR {


    /**
     * City names that occur in time zone IDs containing "euro" but that this check treats as
     * outside the region.
     */
    public enum NoEUCity {
        Kaliningrad,
        Kiev,
        Minsk,
        Moscow,
        Samara,
        Simferopol,
        Uzhgorod,
        Volgograd,
        Zaporozhye;

        /**
         * Case-insensitive substring test, so "europe/moscow" matches Moscow.
         */
        static public boolean containsSubstring(String str) {
            String t = str.toLowerCase();
            NoEUCity[] cities = values();
            for (NoEUCity city : cities) {
                if (t.contains(city.name().toLowerCase())) return true;
            }
            return false;
        }
    }

    public enum EUCountry {
        AT, // Austria
        BE, // Belgium
        BG, // Bulgaria
        HR, // Croatia
        CY, // Cyprus
        CZ, // Czech Republic
        DK, // Denmark
        EE, // Estonia
        FI, // Finland
        FR, // France
        DE, // Germany
        GR, // Greece
        HU, // Hungary
        IE, // Ireland
        IT, // Italy
        LV, // Latvia
        LT, // Lithuania
        LU, // Luxembourg
        MT, // Malta
        NL, // Netherlands
        PL, // Poland
        PT, // Portugal
        RO, // Romania
        SK, // Slovakia
        SI, // Slovenia
        ES, // Spain
        SE, // Sweden
        GB, // United Kingdom

        GF, // French Guiana
        PF, // French Polynesia
        TF, // French Southern and Antarctic Lands

        EL, // El - sometime

        UK, // UK - sometime
        ME, // Montenegro - sometime

        IS, // Iceland

        AL, // Albania
        RS, // Serbia
        TR, // Turkey

        MK; // FYROM

        /**
         * Exact case-insensitive match of a code against the constant names; codes not named here
         * yield false.
         */
        static public boolean contains(String str) {
            EUCountry[] countries = EUCountry.values();
            for (EUCountry country : countries) {
                if (country.name().equalsIgnoreCase(str)) return true;
            }
            return false;
        }
    }

    /**
     * Returns true when no signal gives a usable answer, so an undetermined device is treated as
     * in the region.
     */
    static public boolean isEU(Context context) {
        // state records that some signal produced a valid code outside the list; it turns the
        // final fallback of true into false.
        int state = 0;
        // 0 = unknown
        // 2 = No EU

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Network country is skipped for CDMA phones and for devices without a phone radio.
            if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                String code = tm.getNetworkCountryIso();
                if (code != null && code.length() == 2) {
                    boolean europe = EUCountry.contains(code.toUpperCase());
                    if (europe) return true;
                    state = 2;
                }
            }
        } catch (Exception e) {
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String code = tm.getSimCountryIso();
                if (code != null && code.length() == 2) {
                    boolean europe = EUCountry.contains(code.toUpperCase());
                    if (europe) return true;
                    state = 2;
                }
            }
        } catch (Exception e) {
        }

        // A non-listed network or SIM country ends the check before locale and time zone are
        // consulted.
        if (state == 2) return false;

        try {
            String code = context.getResources().getConfiguration().locale.getCountry();
            if (code != null && code.length() == 2) {
                boolean europe = EUCountry.contains(code.toUpperCase());
                if (europe) return true;
                state = 2;
            }
        } catch (Exception e) {
        }

        try {
            TimeZone tz = TimeZone.getDefault();
            String name = tz.getID();
            name = name.toLowerCase();
            // Only IDs of at least 10 characters are judged; shorter ones such as "UTC" leave
            // state unchanged. Example: "Europe/Paris" contains "euro" and no listed city, so
            // true; "Europe/Moscow" matches Moscow, so state becomes 2 and the method returns
            // false.
            if (name.length() >= 10) {
                if (name.contains("euro")) {
                    if (!NoEUCity.containsSubstring(name)) return true;
                }
                state = 2;
            }
        } catch (Exception e) {
        }

        if (state == 2) return false;

        return true;
    }

    public static void checkGDPR(final Context context, final Game game) {
        SharedPreferences prefs = context.getSharedPreferences("gdprStorage", Context.MODE_PRIVATE);
        // 0 means never decided, 1 means last found outside the region, and 11 means the notice
        // was recorded as shown; 11 skips all work.
        int state = prefs.getInt("gdpr", 0);
        // 0 = not checked yet
        // 1 = checked, not EU
        // 11 = EU, notice shown

        if (state == 0 || state == 1) {
            // With ads disabled nothing is checked or stored, so the check runs again on a later
            // call.
            if (!game.ads.adsEnabled) return;

            boolean europe = isEU(context);
            if (europe) {

                // The shown state is committed before the dialog is posted, so the notice is not
                // repeated even if showing it fails.
                prefs = context.getSharedPreferences("gdprStorage", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("gdpr", 11);
                ed.commit();

                try {
                    // The dialog is built inside the posted Runnable; any exception there or in
                    // post is swallowed, and the stored state stays 11.
                    game.ads.handler.post(new Runnable() {
                        public void run() {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(true);
                                builder.setTitle(R.string.app_name);
                                builder.setMessage(R.string.gdpr_text);

                                // The neutral button opens the privacy policy page in a viewer,
                                // choosing one page when game.language is 1 and the other
                                // otherwise, then dismisses the dialog.
                                builder.setNeutralButton(R.string.gdpr_button_about, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(game.language == 1
                                                    ? "http://policy.example/p/privacy-policy-ru.html"
                                                    : "http://policy.example/p/privacy-policy-en.html"));
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                        }
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                builder.setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                // Only the first non-region result is stored; state 1 keeps the check running on
                // later calls, so a device later found in the region still gets the notice.
                if (state == 0) {
                    prefs = context.getSharedPreferences("gdprStorage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.putInt("gdpr", 1);
                    ed.commit();
                }
            }
        }
    }
}
