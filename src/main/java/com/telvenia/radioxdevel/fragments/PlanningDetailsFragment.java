/*
 * Shows one planning entry for a chosen weekday and lets the user schedule a weekly reminder
 * notification for it. The entry and day key arrive in the arguments bundle, are read in onCreate,
 * and drive the layout, texts and images set up in onCreateView. Tapping the note card opens a
 * confirmation dialog whose OK button builds a notification and hands it to AlarmManager through a
 * broadcast PendingIntent. When the entry has two or more images, a background thread swaps the
 * cover every three seconds on the UI thread until onDetach clears the listener, and a lock keeps
 * more than one such loop from running per fragment.
 */
package com.telvenia.radioxdevel.fragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.NotificationPlayerActivity;
import com.telvenia.radioxdevel.PlanningNotificationPublisher;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fluidstream.radiokisskiss.R;

public class PlanningDetailsFragment extends Fragment {
    private static final String argPlanningKey = "param1";
    private static final String argDayKey = "param2";
    /**
     * Shared by the channel created in createNotificationChannel2 and the builder in
     * buildNotification, so both must use this same id for the reminder to post to this channel.
     */
    private static final String notificationChannelId = "planning_notification_624";
    public static final String logTag = "j0";

    private Planning planning;
    private String dayKey;
    private RadioTelveniaInterface listener;
    private AppCompatTextView titleTextView, dateRangeTextView, descriptionTextView, noteTextView;
    private AppCompatImageView coverImageView;
    private View rootView;
    private CardView noteCardView;
    Integer layoutType;
    /**
     * Set by the thumbnail load, or to the launcher icon when the thumbnail path is rejected, and
     * read when the dialog's OK is pressed; it is still null if the load has not finished or has
     * failed.
     */
    Bitmap thumbnailBitmap;
    /**
     * Held by the thread running runImageCycle for as long as its loop runs; a later call that
     * fails tryLock returns at once, so a recreated view does not start a second cycling loop.
     */
    Lock imageCycleLock = new ReentrantLock();

    private void createNotificationChannel2() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is not in the Support Library.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later this channel importance, not the PRIORITY_HIGH set on the
            // builder, decides how the reminder is presented.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(notificationChannelId, getString(R.string.app_name), importance);

            // Register the channel with the system.
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification buildScheduledNotification(String msg){
        Notification.Builder builder = new Notification.Builder(getContext());
        builder.setContentTitle("Scheduled Notification");
        builder.setContentText(msg);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        return builder.build();
    }

    /**
     * Builds the reminder the alarm posts later: tapping it opens NotificationPlayerActivity, and
     * its title is the entry title in quotes followed by the planning_content_title string.
     */
    private Notification buildNotification(String title, String msg, Bitmap bitmap) {
        Intent notificationIntent = new Intent(getContext(), NotificationPlayerActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), notificationChannelId)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setColor(MainActivity.headerBackgroundColor)
                    .setContentIntent(pendingIntent)
                    .setContentTitle("\"" + title + "\" " + getString(R.string.planning_content_title))
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.ic_notifications_black_24dp);

            // The large icon is optional because the thumbnail may not have loaded yet; the bitmap
            // goes through ImageUtils.scaleBitmapDown with 128 by 128 first.
            if (bitmap != null) {
                Bitmap scaledLargeIcon = ImageUtils.scaleBitmapDown(bitmap, 128, 128);
                notificationBuilder.setLargeIcon(scaledLargeIcon);
            }

        return notificationBuilder.build();
    }

    private void showNotifyDialog(String title){

        new AlertDialog.Builder(getContext())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.get_notified_dialog_msg, title))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The notification is built at click time from the planning fields rather
                        // than the title argument, so it carries whatever thumbnail has loaded by
                        // then; hourStart must be an hours:minutes string for
                        // scheduleNotification.
                        scheduleNotification(buildNotification(planning.title, planning.shortDescription, thumbnailBitmap), planning.hourStart, dayKey);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create()
                .show();
    }

    /**
     * Each list element is cast to String, so a non-String entry throws ClassCastException here;
     * Picasso's into() must be called on the main thread, which is why runImageCycle posts this
     * call.
     */
    private void loadCoverImage(ArrayList imageUrlList, int index){
        Picasso.with(getContext())
                .load((String) imageUrlList.get(index))
                .transform(ImageUtils.createResizeTransformation())
                .into(coverImageView);
    }

    /**
     * Runs on the thread started by startImageCycle. With images a and b it shows a, sleeps 3 s,
     * shows b, sleeps 3 s and starts over at a; the loop ends only when onDetach has set listener
     * to null, which is checked before each image and each pass. An interrupt only cuts one sleep
     * short and the loop carries on.
     */
    private void runImageCycle(ArrayList imageUrlList) {

        if (imageCycleLock.tryLock()){
            try{
                // Cycles through the images every 3 seconds while the fragment is attached
                while (true){
                    if (listener != null) {
                        for (int i = 0; i < imageUrlList.size(); ++i) {
                            if (listener != null){
                                Log.d(logTag, "startImageCycle " + i);
                                int index = i;
                                listener.getMainActivity().runOnUiThread(()-> loadCoverImage(imageUrlList, index));
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    Log.e(logTag, e.toString());
                                }
                            } else break;
                        }
                    } else break;
                }
            }finally {
                // Released in finally so that once this loop has ended a later startImageCycle can
                // run a new one.
                imageCycleLock.unlock();
            }
        }
    }

    public PlanningDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without arguments, so planning and dayKey stay null while onCreateView
     * reads planning's fields.
     */
    public static PlanningDetailsFragment newInstance() {
        PlanningDetailsFragment fragment = new PlanningDetailsFragment();
        return fragment;
    }

    /**
     * planning must be Serializable for putSerializable; the arguments bundle is kept when the
     * fragment is recreated, so onCreate can read both values back.
     */
    public static PlanningDetailsFragment newInstanceWithArgs(Planning planning, String dayKey) {
        PlanningDetailsFragment fragment = new PlanningDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(argPlanningKey, planning);
        args.putString(argDayKey, dayKey);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts the prepared notification to
     * PlanningNotificationPublisher at the given hour and minute on the weekday named by dayKey.
     */
    private void scheduleNotification(Notification notification , String delayString, String dayKey) {

        Intent notificationIntent = new Intent(getContext(), PlanningNotificationPublisher.class);
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification", notification);
        // Request code 0 and an intent that differs only in extras make every call reuse one
        // PendingIntent; FLAG_UPDATE_CURRENT swaps in the newest notification and AlarmManager.set
        // replaces the earlier alarm, so only the last scheduled reminder stays pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Integer dayOffset;

        // Each offset is minus the target's Calendar weekday number, for example Friday is 6, so
        // the shift below lands on that weekday inside the current Sunday-to-Saturday week.
        // Unknown keys use Monday's offset, and a null dayKey throws NullPointerException from the
        // switch.
        switch (dayKey) {
            case "mon":
                dayOffset = -2;
                break;
            case "tue":
                dayOffset = -3;
                break;
            case "wed":
                dayOffset = -4;
                break;
            case "thu":
                dayOffset = -5;
                break;
            case "fri":
                dayOffset = -6;
                break;
            case "sat":
                dayOffset = -7;
                break;
            case "sun":
                dayOffset = -1;
                break;
            default:
                dayOffset = -2;
                break;
        }

        Log.d(logTag, "scheduleNotification daykey "+ dayKey +  " dayOffset " + dayOffset);
        // Expects hours and minutes separated by a colon: a value without one throws
        // ArrayIndexOutOfBoundsException at the log line, and non-numeric parts throw
        // NumberFormatException when parsed.
        String[] separatedHour = delayString.split(":");
        Log.d(logTag, "scheduleNotification separatedHour "+ separatedHour[0] +  " " + separatedHour[1]);

        Calendar cal = Calendar.getInstance();

        // Calendar.DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so this moves back (day + offset)
        // days to the chosen weekday. On a Wednesday (4), "mon" (-2) goes back 2 days to Monday,
        // and "fri" (-6) goes back -2, which is forward 2, to Friday.
        cal.add(Calendar.DAY_OF_WEEK, -(cal.get(Calendar.DAY_OF_WEEK) + dayOffset));
        cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(separatedHour[0]));
        cal.set(Calendar.MINUTE, Integer.valueOf(separatedHour[1]));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);


        Long calLong = cal.getTimeInMillis();
        // A slot already past moves on by one week. On a Wednesday at 10:00, "mon" at 08:00 lands
        // two days back, so 604800000 ms are added and the alarm fires next Monday at 08:00.
        if ((calLong - System.currentTimeMillis()) < 0) {
            Log.d(logTag, "scheduleNotification add timer " +  calLong);
            calLong += 1000 * 60 * 60 * 24 * 7;
        }

        Log.d(logTag, "scheduleNotification " + calLong);
        Log.d(logTag, "scheduleNotification current " + System.currentTimeMillis() );
        Log.d(logTag, "scheduleNotification diff " + (calLong - System.currentTimeMillis()) );

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // On API 19 and later set() is inexact, so the broadcast can arrive somewhat after
        // calLong.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calLong, pendingIntent);

        Snackbar.make(getView(), R.string.get_notified_snackbar_msg, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    private void startImageCycle(){
        ArrayList imageUrlList = planning.getImageList();

        // Zero or one image starts no thread, leaving the cover loaded in onCreateView in place.
        if (imageUrlList.size() <= 1) return;

        Runnable myThread = () -> runImageCycle(imageUrlList);
        new Thread(myThread).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement RadioTelveniaInterface fail fast here; runImageCycle depends
        // on this listener to reach the activity's UI thread.
        if (context instanceof RadioTelveniaInterface) {
            listener = (RadioTelveniaInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement RadioTelveniaInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener is the signal that stops runImageCycle's loop.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatImageButton backImageButton = getActivity().findViewById(R.id.back_imagebutton);
        AppCompatTextView titleTextView = getActivity().findViewById(R.id.main_textview_title);
        // Resets the host activity's shared title text whenever this fragment resumes.
        titleTextView.setText(R.string.planning);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave both fields null, while onCreateView reads both.
        if (getArguments() != null) {
            planning = (Planning) getArguments().getSerializable(argPlanningKey);
            dayKey = getArguments().getString(argDayKey);
        }

        // Created before the dialog can build a notification for notificationChannelId; creating a
        // channel again with the same id does not add a duplicate.
        createNotificationChannel2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layoutType = RadioTelveniaApplication.getRadioResult().getBaseTheme().layoutType;
        Integer resourceId;

        // Layout type 5 uses the _2 layout, 2 and 4 share the _4 layout, and 1 or any other value
        // uses the base layout; every one of these must define the view ids looked up below.
        switch (layoutType) {
            case 5:
                resourceId = R.layout.fragment_planning_details_2;
                break;
            case 2:
            case 4:
                resourceId = R.layout.fragment_planning_details_4;
                break;
            case 1:
                resourceId = R.layout.fragment_planning_details;
                break;
            default:
                resourceId = R.layout.fragment_planning_details;
                break;
        }

        Log.d(logTag, "mLayoutType " + layoutType);


        rootView = inflater.inflate(resourceId, container, false);

        coverImageView = (AppCompatImageView) rootView.findViewById(R.id.planning_details_cover_imageview);
        titleTextView = (AppCompatTextView) rootView.findViewById(R.id.planning_details_title_textview);
        dateRangeTextView = (AppCompatTextView) rootView.findViewById(R.id.planning_details_date_range_textview);
        descriptionTextView = (AppCompatTextView) rootView.findViewById(R.id.planning_details_description_textview);
        noteCardView = (CardView) rootView.findViewById(R.id.planning_details_note_cardview);
        noteTextView = (AppCompatTextView) rootView.findViewById(R.id.planning_details_note_textview);

        // Receives the thumbnail: the bitmap is kept for the reminder's large icon, and failures
        // leave thumbnailBitmap unchanged.
        Target notTarget = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                thumbnailBitmap = bitmap;

                // The 500 ms delay gives the cover request a chance to fill coverImageView first;
                // the thumbnail is shown only if the cover is still empty by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (coverImageView.getDrawable() == null) {
                            coverImageView.setImageBitmap(bitmap);
                        }
                    }
                }, 500);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable errorDrawable) {
            }
        };

        // Picasso rejects an unusable path with IllegalArgumentException; the radio's navigation
        // logo is shown instead.
        try {
            Picasso.with(getContext())
                    .load(planning.image)
                    .transform(ImageUtils.createResizeTransformation())
                    .into(coverImageView);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, e.toString());
            coverImageView.setImageBitmap(RadioTelveniaApplication.getRadioResult().getBitmapRadioNavigationLogoFromUrl());
        }

        try {
            Picasso.with(getContext())
                    .load(planning.thumbnail)
                    .transform(ImageUtils.createResizeTransformation())
                    .into( notTarget );
        } catch (IllegalArgumentException e) {
            Log.e(logTag, e.toString());
            // Fallback so the reminder still has a large icon when the thumbnail path is rejected.
            thumbnailBitmap =  BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

            titleTextView.setText(planning.title);
            dateRangeTextView.setText(getString(R.string.planning_details_date_range, ImageUtils.getDayTabName(getContext(), dayKey), planning.hourStart, planning.hourEnd ));

            String descriptionText = "";

            // description must be non-null; when it is empty the shorter description is shown.
            if (!planning.description.equals("")){
                descriptionText = planning.description;
            } else {
                descriptionText = planning.shortDescription;
            }

            descriptionTextView.setText(descriptionText);

        titleTextView.setTextColor(MainActivity.listTextColor2);
        dateRangeTextView.setTextColor(MainActivity.listTextColor2);
        descriptionTextView.setTextColor(MainActivity.listTextColor2);

        noteTextView.setBackgroundColor(MainActivity.segmentedControlColor);
        noteTextView.setTextColor(MainActivity.segmentedControlTextColor);

        noteCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioTelveniaApplication.logEvent("PLANNING_push_notification");

                showNotifyDialog(planning.title);
            }
        });

        // INVISIBLE hides the reminder action on TV devices while, unlike GONE, still keeping the
        // card's space in the layout.
        noteCardView.setVisibility(MainActivity.isTvDevice() ? View.INVISIBLE: View.VISIBLE);

        // Started after the views are bound, since the cycle writes into coverImageView.
        startImageCycle();

        return rootView;
    }
}
