/*
 * Shows a splash screen while the application fetches its radio configuration, polling a static
 * fetch status on a timer. When the status becomes DONE it starts MainActivity and finishes. On
 * ERROR it shows a retry dialog; retry starts a new fetch and the polling loop, which keeps
 * running, picks up the result. Orientation is set from the device type in onCreate. The poll is
 * restarted in onResume and removed in onDestroy.
 */
package com.telvenia.radioxdevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import net.fluidstream.radiokisskiss.R;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();
    private SplashActivity activity;

    /**
     * Interval between polls of the fetch status, also used as the first delay after onCreate.
     */
    long splashDelayMillis = 200;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so each
     * poll runs on that thread and may touch views.
     */
    Handler handler = new Handler();

    /**
     * Polls RadioTelveniaApplication.fetchStatus and reschedules itself until the status is DONE;
     * that is the only branch that does not post again.
     */
    Runnable statusChecker = new Runnable() {
        @Override
        public void run() {
            if(RadioTelveniaApplication.fetchStatus == RadioTelveniaApplication.FetchStatus.DONE) {
                Log.d(TAG, "Waiting for initialization 3A initStatus " + RadioTelveniaApplication.fetchStatus);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else if(RadioTelveniaApplication.fetchStatus == RadioTelveniaApplication.FetchStatus.ERROR){
                Log.d(TAG, "Waiting for initialization 3B initStatus " + RadioTelveniaApplication.fetchStatus);
                // Status is reset to PROGRESS before rescheduling, so the next tick does not see
                // ERROR again and open a second dialog for the same failure.
                RadioTelveniaApplication.fetchStatus = RadioTelveniaApplication.FetchStatus.PROGRESS;
                handler.postDelayed(statusChecker, splashDelayMillis);
                showError();
            } else {
                Log.d(TAG, "Waiting for initialization 2 initStatus " + RadioTelveniaApplication.fetchStatus);
                handler.postDelayed(statusChecker, splashDelayMillis);
            }
        }
    };

    private void showRetryDialog() {
        // Building the dialog for an activity that is finishing would fail, so the dialog is
        // skipped in that case.
        if (activity != null && ! activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.splash_dialog_title)
                    .setMessage(R.string.splash_dialog_check_connection_msg)
                    .setPositiveButton(R.string.splash_dialog_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((ProgressBar) findViewById(R.id.splash_progress_bar)).setVisibility(View.VISIBLE);
                            ((AppCompatTextView) findViewById(R.id.splash_loading_textview)).setText(R.string.loading);
                            // Starts a new fetch; the poll posted in the ERROR branch is still
                            // running and reacts to the new status.
                            RadioTelveniaApplication.fetchRadioResult(getApplicationContext());
                        }
                    })
                    .setNegativeButton(R.string.splash_dialog_close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    // Ends the whole process after finishing, rather than just
                                    // closing the splash screen.
                                    System.exit(0);
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * The NullPointerException catch covers views that findViewById could not find.
     */
    public void showError() {
        try {
            ((ProgressBar) findViewById(R.id.splash_progress_bar)).setVisibility(View.INVISIBLE);
            ((AppCompatTextView) findViewById(R.id.splash_loading_textview)).setText(R.string.splash_dialog_title);
            showRetryDialog();
        } catch (NullPointerException npe) {
            Log.e(TAG, npe.toString());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        activity = this;

        try {
            // TV devices are forced to landscape with a TV background, tablets follow the sensor,
            // and other devices are fixed to portrait.
            if(MainActivity.isTvDevice()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                ((AppCompatImageView) findViewById(R.id.logo_bg)).setImageResource(R.drawable.bg_radio_tv);
            } else if(getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (NullPointerException npe) {
            Log.e(TAG, npe.toString());
        }

        // Starts the polling loop.
        handler.postDelayed(statusChecker, splashDelayMillis);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "OnResume 1");

        // Removing before posting keeps a single poll chain, so resuming cannot start two loops
        // that both launch MainActivity.
        if(MainActivity.getInstance() != null) {
            Log.d(TAG, "OnResume 2");
            handler.removeCallbacks(statusChecker);
            handler.postDelayed(statusChecker, splashDelayMillis);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending poll so it cannot start MainActivity or show a dialog after the
        // activity is gone.
        handler.removeCallbacks(statusChecker);
        super.onDestroy();
    }
}
