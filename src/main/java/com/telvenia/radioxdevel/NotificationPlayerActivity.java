/*
 * Opened from the notification when the app has no live MainActivity. If it is the root of its
 * task, it starts SplashActivity. Otherwise, unless car mode is active, it brings the existing
 * MainActivity forward. In every case it finishes itself right away.
 */
package com.telvenia.radioxdevel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class NotificationPlayerActivity extends FragmentActivity {

    private static final String TAG = NotificationPlayerActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "car step 4 " + MyAndroidAutoMusicService.isCarMode(this));

        if (isTaskRoot()) {
            Log.d(TAG, "car step 5a");
            Intent intentSplash = new Intent(this, SplashActivity.class);
            startActivity(intentSplash);
        } else if(!MyAndroidAutoMusicService.isCarMode(this)) {
            Log.d(TAG, "car step 5b");
            Intent intentMain = new Intent(this, MainActivity.class);
            // REORDER_TO_FRONT brings an existing MainActivity to the front instead of stacking a
            // new one on top.
            intentMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentMain);
        }
        finish();
    }
}
