/*
 * Builds the settings screen, which has four switches: autoplay, the live meter, push
 * notifications and a sleep timer, each tinted with MainActivity's colours. The autoplay, meter
 * and sleep-timer switches write their state to the default SharedPreferences when toggled. The
 * meter and sleep-timer switches also call back into the host through RadioTelveniaInterface.
 * Turning the sleep timer on opens a 24-hour time picker, whose chosen time is saved and
 * scheduled; closing the picker without a choice turns the switch back off. The notification
 * switch stores nothing: touching it opens the system notification settings for the app, and each
 * onResume reads back the real state after a short delay.
 */
package com.telvenia.radioxdevel.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.utils.ExternalAppLauncher;
import com.telvenia.radioxdevel.utils.OneSignalHelper;

import java.util.Calendar;

import net.fluidstream.radiokisskiss.R;

public class SettingsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public static final String logTag = "j1";

    private String param1Value;
    private String param2Value;

    private RadioTelveniaInterface callbacks;

    private View rootView;
    /**
     * Set in onCreateView; tintSwitches and the listeners rely on them being found first.
     */
    private SwitchCompat autoplaySwitch, meterSwitch, onesignalSwitch, sleeptimeSwitch;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    public static SettingsFragment newInstanceWithParams(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * After 250 ms on the calling thread's looper, reads OneSignalHelper again and sets the
     * switch's checked state and label to match. It does nothing when the view has not been built.
     */
    private void refreshOneSignalSwitch() {
        Log.d(logTag, "OneSignal oneSignalSwitchCheck 1 " + OneSignalHelper.areNotificationsEnabled());

        if (onesignalSwitch != null) {
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                public void run() {
                    boolean enabled = OneSignalHelper.areNotificationsEnabled();

                    Log.d(logTag, "OneSignal oneSignalSwitchCheck 2 " + enabled);

                    onesignalSwitch.setChecked(enabled);
                    onesignalSwitch.setText(enabled ? R.string.settings_onesignal_on : R.string.settings_onesignal_off);
                }
            }, 250);
        }
    }

    /**
     * Must run after onCreateView has found the four switches, since it reads each one's thumb and
     * track drawables.
     */
    private void tintSwitches() {
        // Row 0 matches the unchecked state (a negated attribute) and row 1 the checked state, so
        // each colour array lists the unchecked colour first. A thumb is white when off and
        // settingsTintColor when on; a track is light gray when off and settingsDarkColor when on.
        int[][] thumbStates = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };

        int[] tb = new int[]{Color.WHITE, MainActivity.settingsTintColor };
        int[] tr = new int[]{Color.LTGRAY, MainActivity.settingsDarkColor};

        DrawableCompat.setTintList(DrawableCompat.wrap(autoplaySwitch.getThumbDrawable()), new ColorStateList(thumbStates, tb));
        DrawableCompat.setTintList(DrawableCompat.wrap(autoplaySwitch.getTrackDrawable()), new ColorStateList(thumbStates, tr));
        DrawableCompat.setTintList(DrawableCompat.wrap(meterSwitch.getThumbDrawable()), new ColorStateList(thumbStates, tb));
        DrawableCompat.setTintList(DrawableCompat.wrap(meterSwitch.getTrackDrawable()), new ColorStateList(thumbStates, tr));
        DrawableCompat.setTintList(DrawableCompat.wrap(onesignalSwitch.getThumbDrawable()), new ColorStateList(thumbStates, tb));
        DrawableCompat.setTintList(DrawableCompat.wrap(onesignalSwitch.getTrackDrawable()), new ColorStateList(thumbStates, tr));
        DrawableCompat.setTintList(DrawableCompat.wrap(sleeptimeSwitch.getThumbDrawable()), new ColorStateList(thumbStates, tb));
        DrawableCompat.setTintList(DrawableCompat.wrap(sleeptimeSwitch.getTrackDrawable()), new ColorStateList(thumbStates, tr));

        autoplaySwitch.setTextColor(MainActivity.listTextColor2);
        meterSwitch.setTextColor(MainActivity.listTextColor2);
        onesignalSwitch.setTextColor(MainActivity.listTextColor2);
        sleeptimeSwitch.setTextColor(MainActivity.listTextColor2);
    }

    /**
     * First saves the on/off flag. When enabling, it then opens the time picker; when disabling,
     * it clears ExternalAppLauncher.finishHandler. The sleep switch's listener calls it, including
     * when the dismiss handler below unchecks the switch, so a cancelled picker ends in the
     * disabled branch and stores false.
     */
    public void setSleepTimerEnabled(boolean enabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean(getString(R.string.sp_key_settings_sleeptime), enabled);
        editor.apply();

        if (enabled) {
            // A one-element array, so the two anonymous listeners can set and read the same flag;
            // it records whether a time was chosen before the dialog closed.
            final boolean[] timeSet = {false};
            int hour;
            int minute;

            String sleeptime = callbacks.getSleepTimeValue();

            // a missing or malformed stored value falls back to the current time
            try {
                // Parses a stored "H:MM" value; for example, "21:05" gives hour 21 and minute 5.
                hour = Integer.parseInt(sleeptime.split(":")[0]);
                minute = Integer.parseInt(sleeptime.split(":")[1]);
            } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
                Calendar calendar = Calendar.getInstance();
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            // Opens in 24-hour mode, preset to the stored time or the current time, with
            // MainActivity's instance as the dialog context.
            TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.getInstance(), new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker v, int hourOfDay, int minuteOfHour) {
                    Log.d(logTag, "timePickerDialog 5 " + hourOfDay + " " + minuteOfHour);

                    timeSet[0] = true;

                    // Pads only the minute: 21 and 5 give "21:05", but 7 and 30 give "7:30", the
                    // same form the parse above reads back.
                    String minuteText = String.valueOf(minuteOfHour < 10 ? "0" + minuteOfHour : minuteOfHour);

                    sleeptimeSwitch.setText(getString(R.string.settings_sleeptimer) + ": " + hourOfDay + ":" + minuteText);

                    // Saves the time through the editor created at the top of the method, then
                    // asks the player controller to schedule the automatic close.
                    editor.putString(getString(R.string.sp_key_settings_sleeptime_value), hourOfDay + ":" + minuteText);
                    editor.apply();

                    callbacks.getPlayerController().scheduleAutoClose();
                }
            }, hour, minute, true);

            timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    Log.d(logTag, "timePickerDialog 6 ");

                    // Unchecking fires the switch's listener, which calls
                    // setSleepTimerEnabled(false), so the stored flag goes back to off.
                    if (!timeSet[0]) sleeptimeSwitch.setChecked(false);
                }
            });

            timePickerDialog.show();
        } else {
            Log.d(logTag, "timePickerDialog 4 ");

            // Turning the timer off clears only this handler and the stored flag; the saved time
            // stays and presets the picker the next time it opens.
            ExternalAppLauncher.finishHandler = null;
        }
    }

    /**
     * Any host that does not implement RadioTelveniaInterface fails here with a RuntimeException;
     * the switch listeners call into it.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof RadioTelveniaInterface) {
            callbacks = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            param1Value = getArguments().getString(ARG_PARAM1);
            param2Value = getArguments().getString(ARG_PARAM2);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        TextView mainTextView = (TextView) requireActivity().findViewById(R.id.main_textview_title);

        ImageView x1 = (ImageView)rootView.findViewById(R.id.settings_autoplay_image);
        ImageView x2 = (ImageView)rootView.findViewById(R.id.settings_meter_image);
        ImageView x3 = (ImageView)rootView.findViewById(R.id.settings_onesignal_image);
        ImageView x4 = (ImageView)rootView.findViewById(R.id.settings_sleeptime_image);

        // SRC_IN keeps each icon's shape (its alpha) but paints it entirely in settingsTintColor.
        x1.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
        x2.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
        x3.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);
        x4.setColorFilter(MainActivity.settingsTintColor, PorterDuff.Mode.SRC_IN);

        autoplaySwitch = (SwitchCompat) rootView.findViewById(R.id.settings_autoplay_switch);
        meterSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_meter_switch);
        onesignalSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_onesignal_switch);
        sleeptimeSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_sleeptime_switch);

        // The meter row is hidden when the radio has no audio channel, and the notification row
        // when OneSignal is not enabled; the hidden switches are still set up below.
        if (!RadioTelveniaApplication.getRadioResult().existAudioChannel()) {
            rootView.findViewById(R.id.settings_meter_layout).setVisibility(View.GONE);
        }

        if (!OneSignalHelper.isEnabled()) {
            rootView.findViewById(R.id.settings_onesignal_layout).setVisibility(View.GONE);
        }

        // Needs the four switches found above, or it throws a NullPointerException.
        tintSwitches();

        Boolean autoplay = callbacks.isAutoplayEnabled();
        Boolean showGrid = callbacks.isMeterEnabled();
        Boolean sleeptime = callbacks.isSleepTimerEnabled();
        String sleeptimeValue = callbacks.getSleepTimeValue();

        // The states are set before any listener is attached, so loading them writes nothing back
        // and does not open the time picker.
        autoplaySwitch.setChecked(autoplay);
        meterSwitch.setChecked(showGrid);
        sleeptimeSwitch.setChecked(sleeptime);

        // The sleep-timer row is hidden on TV devices.
        rootView.findViewById(R.id.settings_sleeptime_layout).setVisibility(MainActivity.isTvDevice() ?
                View.GONE : View.VISIBLE);

        // Without a stored time, the switch keeps the label from the layout.
        if (sleeptimeValue != null) {
            sleeptimeSwitch.setText(getString(R.string.settings_sleeptimer) + ": " + sleeptimeValue);
        }

        autoplaySwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RadioTelveniaApplication.logEvent(isChecked ?
                        "SETTINGS_autoplay_enable" : "SETTINGS_autoplay_disable");

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean(getString(R.string.sp_key_settings_autoplay), isChecked);
                editor.apply();
            }
        });

        autoplaySwitch.setOnFocusChangeListener(focusListener);

        meterSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = sp.edit();

                editor.putBoolean(getString(R.string.sp_key_settings_meter), isChecked);
                editor.apply();

                // Besides storing the flag, it starts or stops the meter through the host straight
                // away.
                if (isChecked) {
                    RadioTelveniaApplication.logEvent("SETTINGS_live_meter_enable");

                    callbacks.startMeter();
                } else {
                    RadioTelveniaApplication.logEvent("SETTINGS_live_meter_disable");

                    callbacks.stopMeter();
                }
            }
        });

        meterSwitch.setOnFocusChangeListener(focusListener);

        sleeptimeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                setSleepTimerEnabled(isChecked);
            }
        });

        sleeptimeSwitch.setOnFocusChangeListener(focusListener);

        // touching the switch opens the system notification settings of the app
        onesignalSwitch.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();

                // Only ACTION_DOWN launches the settings screen, so one touch opens it once rather
                // than again on each move or up event.
                if (action == MotionEvent.ACTION_DOWN) {
                    Log.d(logTag, "OneSignal onTouch: action " + action);

                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

                    // The app is identified both by its uid and by its package name, each under
                    // the extra key the system settings screen reads.
                    intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());

                    startActivity(intent);
                }

                // Returning false lets the switch handle the touch as usual. No checked listener
                // is set on it, so a toggle stores nothing, and refreshOneSignalSwitch resets it
                // to the real state on resume.
                return false;
            }
        });

        onesignalSwitch.setOnFocusChangeListener(focusListener);

        return rootView;
    }

    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs each time the screen comes back, including after the system notification settings
        // close.
        refreshOneSignalSwitch();
    }

    /**
     * Shared by the four switches. On TV devices it gives the focused switch's parent row a
     * rounded focus background and removes it (resource 0) when focus leaves; elsewhere it does
     * nothing. As a field initialiser, it is set before onCreateView uses it, even though it is
     * declared last.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (MainActivity.isTvDevice()) {
                View p = (View)(v.getParent());

                p.setBackgroundResource(hasFocus ? R.drawable.focus_background_rounded : 0);
            }
        }
    };

}
