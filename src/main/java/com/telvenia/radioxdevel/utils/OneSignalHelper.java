/*
 * Reads the OneSignal app id from the application's radio result each time it is needed. init
 * starts the SDK only when an id exists, isEnabled reports whether one does, and
 * areNotificationsEnabled asks the system whether the app may post notifications.
 */
package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.OneSignal;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

/**
 * Starts OneSignal push notifications with the app id of the first channel, when it has one.
 */
public class OneSignalHelper {

    private static final String LOG_TAG = "OneSignalHelper";

    private final Context context;

    public OneSignalHelper(Context context) {
        this.context = context;
    }

    public void init() {
        String appId = RadioTelveniaApplication.getRadioResult().getOneSignalAppId();
        Log.d(LOG_TAG, "init " + appId);
        // A null id skips both SDK calls; an empty id is still passed on.
        if (appId == null) {
            return;
        }
        OneSignal.initWithContext(context);
        OneSignal.setAppId(appId);
    }

    public static boolean isEnabled() {
        return RadioTelveniaApplication.getRadioResult().getOneSignalAppId() != null;
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(RadioTelveniaApplication.getAppContext()).areNotificationsEnabled();
    }
}
