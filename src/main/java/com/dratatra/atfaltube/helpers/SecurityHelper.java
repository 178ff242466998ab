/*
 * Starts the lock-pattern screens that create and check a user pattern, and falls back to an
 * equation-solving screen when no pattern exists or the user forgets it. It also reads premium
 * status and device identity. The pattern is stored as text under "lock_pattern", and whether it
 * exists decides both the setup title and which challenge runs. Results return to the calling
 * activity under request codes 12, 14 and 15.
 */
package com.dratatra.atfaltube.helpers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.view.activites.EquationSolvingActivity;

import haibison.android.lockpattern.LockPatternActivity;

public class SecurityHelper {

    public static void startPatternSetup(Activity activity) {
        // The font of the pattern screen is set statically before each launch.
        LockPatternActivity.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontType.GDOM));
        // The title reads as first-time setup when no pattern is stored, and as a change
        // otherwise.
        String title = PreferenceStore.getInstance().getString("lock_pattern") == null ?
                activity.getResources().getString(R.string.setting_pattern) : activity.getResources().getString(R.string.change_pattern);
        LockPatternActivity.IntentBuilder.newPatternCreator(activity).setTitle(title).startForResult(activity, 14);
    }

    /**
     * Stores the pattern that the setup started above returns (request 14), so the challenge asks
     * for it.
     */
    public static void storePattern(Intent data) {
        PreferenceStore.getInstance().putString("lock_pattern",
                String.valueOf(data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
    }

    public static void startPatternChallenge(Activity activity) {
        LockPatternActivity.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontType.GDOM));
        // With no stored pattern, the equation screen itself is the challenge (request 12).
        if (PreferenceStore.getInstance().getString("lock_pattern") == null)
            activity.startActivityForResult(new Intent(activity, EquationSolvingActivity.class), 12);
        else {
            // Opened when the user picks the forgot-pattern option on the comparator screen.
            PendingIntent pending_intent = PendingIntent.getActivity(activity, 16, new Intent(activity, EquationSolvingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            LockPatternActivity.IntentBuilder.newPatternComparator(activity, PreferenceStore.getInstance().getString("lock_pattern").toCharArray())
                    .setTitle(activity.getResources().getString(R.string.settings))
                    .setPendingIntentForgotPattern(pending_intent)
                    .startForResult(activity, 15);
        }

    }

    /**
     * Premium if the subscription flag is saved or membershipPeriod is not negative. getInt
     * returns 0 for a missing key, so an unset period also counts: 0 gives true, while -1 with no
     * subscription gives false.
     */
    public static boolean isPremiumActive() {
        int days_remaining = PreferenceStore.getInstance().getInt("membershipPeriod");
        boolean has_subscription = PreferenceStore.getInstance().getBoolean("isSubscribed", false);
        return has_subscription || days_remaining >= 0;
    }

    public static String getDeviceSerial() {
        String deviceSerial = null;
        String imeiSerial = null;
        if(Build.VERSION.SDK_INT < 23) {
            TelephonyManager telephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // the device id is read but not used as the serial
            telephonyManager.getDeviceId();
        }
        deviceSerial = TextUtils.isEmpty(imeiSerial) ? Build.SERIAL : imeiSerial;
        // An empty serial, "unknown" or "0" is replaced by the secure ANDROID_ID.
        if (TextUtils.isEmpty(deviceSerial) || deviceSerial.equals("unknown") || deviceSerial.equals("0")) {
            deviceSerial = Settings.Secure.getString(App.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceSerial;
    }

    /**
     * Example: manufacturer "Acme" and model "Acme X1" become "ACME" and "ACME X1"; the prefix is
     * stripped to "X1", so the result is "ACME X1".
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.toUpperCase();
        }
        if (!TextUtils.isEmpty(model)) {
            model = model.toUpperCase();
        }
        // Drop the manufacturer's name from the start of the model name.
        if (model.startsWith(manufacturer)) {
            // replace removes every occurrence of the manufacturer text, not just the leading one,
            // before trimming.
            model = model.replace(manufacturer, "").trim();
        }

        return manufacturer + " " + model;
    }
}
