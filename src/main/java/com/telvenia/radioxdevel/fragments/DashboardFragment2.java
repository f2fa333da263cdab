/*
 * Builds a dashboard of buttons from the first radio channel's view list and sends each tap to a
 * tab switch, the channel dialog, a live stream or a child fragment. Child fragments are shown in
 * the parent fragment's menu wrapper. A schedule fetch fills PlanningListFragment's shared
 * planning map. A successful fetch then starts a background thread that, every 10 seconds, posts a
 * refresh of the on-air image and text while the menu tab is current. onAttach must store the host
 * as radioListener before any listener, onResume or refresh runs, and onDetach clears it again.
 */
package com.telvenia.radioxdevel.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.RadioTelveniaInterface;
import com.telvenia.radioxdevel.models.Planning;
import com.telvenia.radioxdevel.models.RadioChannel;
import com.telvenia.radioxdevel.models.RadioView;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dashboard button carries its index in the radio view list as a view tag. The shared
 * listeners below read that tag back to find which RadioView was tapped.
 */
public class DashboardFragment2  extends Fragment
{

    public static final String TAG = "i";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RadioTelveniaInterface radioListener;

    LinearLayout dashboardLayout;
    View rootView;

    //The image in the planning layout
    AppCompatImageView planningImage;
    //The title text in the planning layout
    AppCompatTextView titleText;
    //The date text in the planning layout
    AppCompatTextView dateText;
    //The "On Air Now" text in the planning layout
    AppCompatTextView onAirText;

    FlexboxLayout.LayoutParams flexboxParams;

    /**
     * Static, so one fallback bitmap is shared by every instance. The on-air refresh shows it
     * whenever no current schedule entry or image can be used.
     */
    public static Bitmap defaultImage;

    //The planning image loaded from the url
    Bitmap loadedBitmap;
    //The planning title
    String titleString;
    //The planning time range (es. 16:45 - 18:00)
    String dateString;
    //The display mode
    //1 - "On Air Now" text
    //2 - title and time range
    Integer displayMode;

    //Used for synchronization
    public Lock updateLock = new ReentrantLock();

    /**
     * Marks the focused button on TV devices, where navigation is by focus rather than touch. On
     * other devices the background is left untouched.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        /**
         * Called when the focus state of a view has changed.
         *
         * @param v        The view whose state has changed.
         * @param hasFocus The new focus state of v.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (MainActivity.isTvDevice())
            {
                if (hasFocus)
                {
                    v.setBackgroundResource(R.drawable.focus_background_rounded);
                }
                else
                {
                    // Resource id 0 removes the background, which undoes the focus highlight drawn
                    // above.
                    v.setBackgroundResource(0);
                }
            }
        }
    };

    // VIEW LISTENERS BEGIN

    //open Radio View (Audio Live, VideoLive...)
    View.OnClickListener channelSelectListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The tag is the list index set in addViewButtons; the cast fails if a button was
            // tagged with something other than an Integer.
            int clickedIndex = (Integer)v.getTag();
            openChannel(clickedIndex);
        }
    };

    //show news categories
    View.OnClickListener feedClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            Integer viewIndex = (Integer)param1View.getTag();
            // The tag indexes the application's radio result. Feed and News buttons both land here
            // and open the same news category screen.
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView(viewIndex);
            Log.d(TAG, "feedView " + radioView.viewType + " " + radioView.viewTitle + " " + viewIndex);
            showChildFragment(NewsCategoryFragment.newInstanceWithView(radioView));
        }
    };

    //switch to podcast tab (full version) or show podcast category fragment (podcast version)
    View.OnClickListener podcastClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            // The podcast-only build has a dedicated podcast tab, so the tap switches tabs instead
            // of stacking a category fragment.
            if (MainActivity.isPodcastVersion())
            {
                radioListener.selectTab(MainActivity.podcastTabIndex);
            }
            else
            {
                Integer viewIndex = (Integer)param1View.getTag();
                RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView(viewIndex);
                Log.d(TAG, "podcastListener " + viewIndex + " " + radioView.toString());
                showChildFragment(PodcastCategoryFragment2.newInstanceWithView(radioView));
            }
        }
    };

    //show podcast category fragment with JSON feed
    View.OnClickListener jsonFeedClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            Integer viewIndex = (Integer)param1View.getTag();
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView(viewIndex);
            Log.d(TAG, "jsonfeedListener " + viewIndex + " " + radioView.toString());
            showChildFragment(PodcastCategoryFragment3.newInstanceWithRadioView(radioView));
        }
    };

    //show VideoPodcastCategoryFragment
    View.OnClickListener videoPodcastClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            showChildFragment(VideoPodcastCategoryFragment.newInstance());
        }
    };

    //show LastSongsFragment
    View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            showChildFragment(LastSongsFragment.newInstance());
        }
    };

    //switch to media tab
    View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            radioListener.selectTab(MainActivity.mediaTabIndex);
        }
    };

    //start WhatsApp with the radio's mobile phone number
    View.OnClickListener whatsappClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            // The event is logged before the install check, so it is recorded even when the app is
            // missing and the store page is opened instead.
            RadioTelveniaApplication.logEvent("MEDIA_whatsapp");
            if (ImageUtils.isPackageInstalled(getContext(), "com.whatsapp"))
            {
                String phone = RadioTelveniaApplication.getRadioResult().info.mobilePhone;
                // A null or empty number opens nothing, so the tap has no visible effect apart
                // from the logged event.
                if (phone != null && !phone.equals(""))
                {
                    // The stored number is appended after a literal "+", so it is expected without
                    // its own plus sign.
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://api.whatsapp.com/send?phone=+" + phone)));
                }
            }
            else
            {
                Toast.makeText(DashboardFragment2.this.getContext(), R.string.contact_whatsapp_not_installed_msg, Toast.LENGTH_SHORT).show();
                // The market scheme only resolves when an app store is installed; otherwise the
                // ActivityNotFoundException below is logged and the tap ends after the toast.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.whatsapp"));
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException activityNotFoundException)
                {
                    Log.e(TAG, activityNotFoundException.toString());
                }
            }
        }
    };

    //switch to chart tab
    View.OnClickListener chartClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            radioListener.selectTab(MainActivity.chartTabIndex);
        }
    };

    //show PlanningListFragment
    View.OnClickListener planningClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            showChildFragment(PlanningListFragment.newInstance());
        }
    };

    //show WebViewFragment with url specified in RadioView.url
    View.OnClickListener htmlClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            Integer viewIndex = (Integer)param1View.getTag();
            RadioView radioView = RadioTelveniaApplication.getRadioResult().getRadioView(viewIndex);
            showChildFragment(WebViewFragment.newInstanceWithTitle(radioView.url, radioView.viewTitle));
        }
    };

    //show FrequencyListFragment
    View.OnClickListener frequenciesClickListener = new View.OnClickListener()
    {
        public void onClick(View param1View)
        {
            showChildFragment(FrequencyListFragment.newInstance());
        }
    };

    //show channel dialog
    View.OnClickListener channelsClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // getFragmentAt may return null, for example before the radio tab's fragment exists,
            // in which case the tap does nothing.
            PlayFragment playFragment = (PlayFragment)radioListener.getFragmentAt(MainActivity.radioTabIndex);
            if (playFragment != null)
            {
                playFragment.showChannelDialog(v);
            }
        }
    };

    // VIEW LISTENERS END

    // REST API BEGIN

    private Response.Listener<JSONObject> planningResponseListener = new Response.Listener<JSONObject>()
    {
        // Replaces the whole shared schedule with the parsed response. It then starts the periodic
        // on-air refresh that reads from that schedule.
        public void onResponse(JSONObject response)
        {
            try
            {
                PlanningListFragment.planningByDay.clear();
                // The map is cleared before parsing, so if the JSON is malformed the shared
                // schedule stays empty rather than keeping stale days, and periodic updates are
                // not started.
                PlanningListFragment.planningByDay.putAll(Planning.getPlanningMapFromJsonObject(response));
                startPeriodicUpdates();
            }
            catch (JSONException|IllegalStateException exception)
            {
                Log.e(TAG, exception.toString());
            }
        }
    };

    private Response.ErrorListener planningErrorListener = new Response.ErrorListener()
    {
        public void onErrorResponse(VolleyError error)
        {
            try
            {
                // getString needs an attached context; a response arriving after detach throws
                // IllegalStateException, which is caught and logged here.
                Log.d(TAG, getString(R.string.connection_error_msg) + error.toString());
            }
            catch (NullPointerException|IllegalStateException exception)
            {
                Log.e(TAG, exception.toString());
            }
        }
    };

    // REST API END

    //get Planning record of the current time
    private Planning getCurrentPlanning()
    {
        // Finds the schedule entry covering the current time, or returns null when the schedule is
        // empty or no slot matches.
        if (!PlanningListFragment.planningByDay.isEmpty())
        {
            // The schedule is keyed by day; PlayFragment supplies today's key.
            List<Planning> plist = PlanningListFragment.planningByDay.get(PlayFragment.getCurrentDayKey());
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ITALY);
            // The clock is read in the Europe/Rome zone, so the device's own time zone does not
            // shift which slot is current.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Rome"));
            String currentTime = dateFormat.format(new Date());
            for (Planning item : plist)
            {
                String hour_start = item.hourStart;
                String hour_end = item.hourEnd;
                // Zero-padded 24-hour "HH:mm" strings sort in time order, so plain string
                // comparison works. For example, "17:10" lies between "16:45" and "18:00". Both
                // ends are inclusive and the first matching item wins when slots touch.
                if (currentTime.compareTo(hour_start) >= 0 && currentTime.compareTo(hour_end) <= 0)
                {
                    return item;
                }
            }
        }

        return null;
    }

    //opens the on demand fragment
    private void onOnDemandClick(View v)
    {
        showChildFragment(OnDemandFragment.newInstance());
    }

    //Adds the "on demand" button
    private void addOnDemandButton(LayoutInflater inflater)
    {
        // Without a podcast view in the radio result the on-demand button is not added at all.
        if (RadioTelveniaApplication.getRadioResult().getPodcastView() == null)
        {
            return;
        }
        FlexboxLayout flexboxLayout = (FlexboxLayout)this.rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);
        // Default insert position 3 makes the button the fourth child.
        int i = 3;
        View inflatedView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, flexboxLayout, false);

        FrameLayout buttonLayout = (FrameLayout)inflatedView.findViewById(R.id.dashboard_kisskiss_button_layout);
        AppCompatImageView buttonIcon = (AppCompatImageView)inflatedView.findViewById(R.id.button_icon);
        TextView buttonText = (TextView)inflatedView.findViewById(R.id.button_textview);

        buttonIcon.setVisibility(View.GONE);

        // Unlike the list buttons, this one gets no index tag, because its handler never reads
        // one.
        buttonLayout.setOnClickListener((View.OnClickListener)(v ->  onOnDemandClick(v)));
        buttonLayout.setOnFocusChangeListener(focusListener);

        buttonText.setText("ON DEMAND");
        buttonText.setTextColor(MainActivity.listTextColor2);

        if (flexboxLayout.getChildCount() < 4)
        {
            // With fewer than four children the button goes just before the last one: 2 children
            // gives index 1. With 0 children the index is -1, which ViewGroup.addView treats as
            // append.
            i = flexboxLayout.getChildCount() - 1;
        }
        flexboxLayout.addView(inflatedView, i);
    }

    /**
     * Reads a list index stored as a String tag on the text view and returns that view's title. A
     * missing view or an index outside the list hides the text view's parent and yields an empty
     * string.
     */
    private String getViewTitle(AppCompatTextView param1AppCompatTextView)
    {
        Integer viewTag = Integer.valueOf((String)param1AppCompatTextView.getTag());
        // Only the first radio channel's views are consulted; an empty channel list throws before
        // the try block is reached.
        ArrayList<RadioView> arrayList = ((RadioChannel)RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0)).getRadioViewList();
        int val = viewTag.intValue();
        arrayList.size();
        try
        {
            return ((RadioView)arrayList.get(val)).viewTitle;
        }
        catch (NullPointerException|IndexOutOfBoundsException runtimeException)
        {
            ((View)param1AppCompatTextView.getParent()).setVisibility(View.GONE);
            return "";
        }
    }

    /**
     * Maps a RadioView type to one of the shared click listeners, or null for any type not listed.
     * Matching is exact and case-sensitive, and a null type throws NullPointerException from the
     * string switch.
     */
    private View.OnClickListener getListenerForType(String type)
    {
        Log.d(TAG, "getListener " + type + " ");
        View.OnClickListener onClickListener = null;
        switch (type)
        {
            case "AudioLive":
            case "VideoLive":
            {
                onClickListener = channelSelectListener;
                break;
            }
            case "Planning":
            {
                onClickListener = planningClickListener;
                break;
            }
            case "channels":
            {
                onClickListener = channelsClickListener;
                break;
            }
            case "Feed":
            case "News":
            {
                onClickListener = feedClickListener;
                break;
            }
            case "Chart":
            {
                onClickListener = chartClickListener;
                break;
            }
            case "Frequencies":
            {
                onClickListener = frequenciesClickListener;
                break;
            }
            case "VideoPodcast":
            {
                onClickListener = videoPodcastClickListener;
                break;
            }
            case "Podcast":
            {
                onClickListener = podcastClickListener;
                break;
            }
            case "JsonFeed":
            {
                onClickListener = jsonFeedClickListener;
                break;
            }
            case "Menu":
            {
                onClickListener = menuClickListener;
                break;
            }
            case "Html":
            {
                onClickListener = htmlClickListener;
                break;
            }
            // "ondemand" opens the same channel dialog as "channels".
            case "ondemand":
            {
                onClickListener = channelsClickListener;
                break;
            }
        }

        return onClickListener;
    }

    //opens the fragment in the parent's menu wrapper after a short delay
    private void showChildFragment(final Fragment target)
    {
        // The transaction is posted to the main looper and runs 150 ms later rather than inside
        // the click callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                // With no parent fragment there is no menu wrapper to host the target, so nothing
                // is shown.
                if ((DashboardFragment2.this.getParentFragment() != null))
                {
                    try
                    {
                        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
                        // The class's simple name is both the fragment tag and the back-stack
                        // entry name, so Back pops the target and returns to the dashboard.
                        transaction.replace(R.id.menu_wrapper_anchor, target, target.getClass().getSimpleName()).addToBackStack(target.getClass().getSimpleName()).commit();
                    }
                    catch (IllegalStateException e)
                    {
                        // commit throws IllegalStateException when the parent's state has already
                        // been saved. The error is logged and the screen is left as it was.
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }, 150);
    }

    /**
     * Adds one button per RadioView that passes the filter, then the on-demand button. Views whose
     * type has no listener are still added but hidden, so positions stay aligned with the list.
     */
    private void addViewButtons(LayoutInflater inflater, DashboardFilter geometry)
    {
        FlexboxLayout flexboxLayout = this.rootView.findViewById(R.id.dashboard_kisskiss_flexbox_layout);

        ArrayList<RadioView> radioViewList = ((RadioChannel)RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0)).getRadioViewList();

        //Add "Media Channels" item at the beginning of the list
        if (MainActivity.isTvDevice())
        {

            // A synthetic "channels" entry is placed first on TV so the channel dialog is
            // reachable by focus navigation.
            RadioView radioView = RadioView.Builder.create("channels")
                    .addViewType("channels")
                    .addViewTitle(getString(R.string.play_channels))
                    .build();
            radioViewList.add(0, radioView);
        }

        for (int i = 0; i < radioViewList.size(); i++)
        {

            RadioView radioView = radioViewList.get(i);

            // Since && binds tighter than ||, CHANNELS keeps only AudioLive and VideoLive. VIEWS
            // drops those two and Podcast, and ALL keeps everything.
            if (geometry == DashboardFilter.CHANNELS && (radioView.viewType.equals("AudioLive") == false && radioView.viewType.equals("VideoLive") == false)
                    || (geometry == DashboardFilter.VIEWS && (radioView.viewType.equals("AudioLive") == true || radioView.viewType.equals("VideoLive") == true || radioView.viewType.equals("Podcast") == true)))
            {
                continue;
            }

            View inflatedView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss_button_layout, flexboxLayout, false);

            FrameLayout buttonLayout = (FrameLayout)inflatedView.findViewById(R.id.dashboard_kisskiss_button_layout);
            AppCompatImageView buttonIcon = (AppCompatImageView)inflatedView.findViewById(R.id.button_icon);
            AppCompatImageView buttonArrow = (AppCompatImageView)inflatedView.findViewById(R.id.button_arrow);
            TextView buttonText = (TextView)inflatedView.findViewById(R.id.button_textview);

            buttonIcon.setVisibility(View.GONE);

            Log.d(TAG, "getListener i " + i + " ");
            // The listener is chosen by type, while the tag below tells that listener which list
            // entry was tapped.
            View.OnClickListener onClickListener = this.getListenerForType(radioView.viewType);
            if (onClickListener != null)
            {
                //the added "channels" item shifts the indexes on TV devices
                buttonLayout.setTag(MainActivity.isTvDevice() ? i - 1 : i);
                buttonLayout.setOnClickListener(onClickListener);
                buttonLayout.setOnFocusChangeListener(focusListener);
            }
            else
            {
                // Hidden buttons stay in the layout as GONE, taking no space and receiving no
                // clicks.
                buttonLayout.setVisibility(View.GONE);
            }

            String buttonTextString = radioView.viewTitle;
            // Titles are shown upper-cased; a null viewTitle throws NullPointerException here.
            buttonText.setText(buttonTextString.toUpperCase());
            buttonText.setTextColor(MainActivity.listTextColor2);

            flexboxLayout.addView(inflatedView);
        }

        // Runs last so its insert position is computed against the buttons just added.
        this.addOnDemandButton(inflater);
    }

    public static DashboardFragment2 newInstance()
    {
        return new DashboardFragment2();
    }

    /**
     * The two arguments are stored in the fragment's Bundle and read back in onCreate under the
     * same keys.
     */
    public static DashboardFragment2 newInstanceWithParams(String param1, String param2)
    {
        DashboardFragment2 fragment = new DashboardFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Switches to the radio tab and then starts the live stream at the given index in the first
     * channel's view list.
     */
    private void openChannel(final Integer index)
    {
        final PlayFragment fragment = (PlayFragment)this.radioListener.getFragmentAt(MainActivity.radioTabIndex);
        if (fragment != null)
        {
            this.radioListener.selectTab(MainActivity.radioTabIndex);
            final Handler handler = new Handler(Looper.getMainLooper());
            // The stream starts 300 ms after selectTab on the main thread. An index outside the
            // list, such as -1, is logged and ignored.
            handler.postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    try
                    {
                        ArrayList<RadioView> radioViewList = ((RadioChannel)RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0)).getRadioViewList();
                        RadioView radioView = radioViewList.get(index);
                        fragment.startMediaLive(radioView);
                    }
                    catch (IndexOutOfBoundsException exception)
                    {
                        Log.e(TAG, exception.toString());
                    }
                }
            }, 300);
        }
    }

    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Any host that does not implement RadioTelveniaInterface fails here with a
        // RuntimeException, so the interface is guaranteed for the fragment's attached life.
        if (context instanceof RadioTelveniaInterface)
        {
            this.radioListener = (RadioTelveniaInterface)context;
            return;
        }

        throw new RuntimeException(context.toString() + " must implement RadioTelveniaInterface");
    }

    //periodically refreshes the on-air views while the menu tab is shown
    private void startPeriodicUpdates()
    {
        // Runs the loop on its own thread so the 10-second sleep never blocks the main thread.
        final Runnable updateTask = new Runnable()
        {
            public void run()
            {
                //If we can't get lock, meaning lock is in use, return
                if (updateLock.tryLock() == false)
                {
                    // tryLock fails while another update thread holds the lock. Repeated schedule
                    // responses therefore start at most one running loop.
                    return;
                }
                try
                {
                    Handler handler;
                    // The loop has no exit condition, and an interrupt is only logged before the
                    // next pass. The lock therefore stays held while the thread runs.
                    while (true)
                    {
                        handler = new Handler(Looper.getMainLooper());
                        Runnable refreshTask = new Runnable()
                        {
                            @Override public void run()
                            {
                                // Checked on the main thread at each tick because onDetach may
                                // have cleared the listener in the meantime.
                                if (radioListener != null)
                                {
                                    int position = radioListener.getCurrentPosition();
                                    // Views are refreshed only while the menu tab is current.
                                    if (position == MainActivity.menuTabIndex)
                                    {
                                        updateOnAirViews();
                                    }
                                }
                            }
                        };
                        handler.post(refreshTask);
                        try
                        {
                            Thread.sleep(10000);
                        }
                        catch (InterruptedException exception)
                        {
                            Log.e(TAG, exception.toString());
                        }
                    }
                }
                finally
                {
                    //Release lock
                    updateLock.unlock();
                }
            }
        };
        (new Thread(updateTask)).start();
    }

    /**
     * Called when the OnAir image and text needs refreshing.
     */
    @SuppressLint("SetTextI18n") private void updateOnAirViews()
    {
        // A null result makes the first dereference below throw NullPointerException, which is
        // caught to show the default image and text.
        Planning planning = getCurrentPlanning();

        try
        {
            // Picasso throws IllegalArgumentException for an empty image path, which lands in the
            // same fallback as a missing schedule entry.
            Picasso.with(getContext()).load(planning.image).transform(ImageUtils.createResizeTransformation()).into(planningImage);
            if (displayMode == 1)
            {
                // The on-air text is rewritten only when its content changes. For a title "news"
                // it becomes the localized on-air label, then ": NEWS".
                if (!onAirText.getText().toString().equals(getString(R.string.dashboard_on_air_now) + ": " + planning.title.toUpperCase()))
                {
                    final String onAirText2 = getString(R.string.dashboard_on_air_now) + ": " + planning.title.toUpperCase();
                    onAirText.setText((onAirText2));
                }
            }
            else if (displayMode == 2)
            {
                titleText.setText(planning.title);
                dateText.setText(getString(R.string.dashboard_date_range, planning.hourStart, planning.hourEnd));
            }
        }
        catch (NullPointerException|IllegalArgumentException exception)
        {
            Log.e(TAG, exception.toString());
            // Fallback for a missing entry or image: the default bitmap plus either the plain
            // on-air label (mode 1), or the station name and slogan (mode 2).
            planningImage.setImageBitmap(defaultImage);
            if (displayMode == 1)
            {
                onAirText.setText((getString(R.string.dashboard_on_air_now)));
            }
            else if (displayMode == 2)
            {
                titleText.setText((RadioTelveniaApplication.getRadioResult().getBaseRadioName()));
                dateText.setText((RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan()));
            }
        }

        try
        {
            // The second pass computes the same values but keeps them in fields instead of views.
            // The bitmap arrives later and asynchronously through imageTarget.
            Picasso.with(getContext()).load(planning.image).transform(ImageUtils.createResizeTransformation()).into(imageTarget);
            if (displayMode == 1)
            {
                titleString = getString(R.string.dashboard_on_air_now) + ": " + planning.title.toUpperCase();
            }
            else if (displayMode == 2)
            {
                titleString = planning.title;
                dateString = getString(R.string.dashboard_date_range, planning.hourStart, planning.hourEnd);
            }
        }
        catch (NullPointerException|IllegalArgumentException exception)
        {
            Log.e(TAG, exception.toString());
            // On failure the stored bitmap is set to the default at once, since imageTarget will
            // not be called.
            loadedBitmap = defaultImage;
            if (displayMode == 1)
            {
                titleString = getString(R.string.dashboard_on_air_now);
            }
            else if (displayMode == 2)
            {
                titleString = RadioTelveniaApplication.getRadioResult().getBaseRadioName();
                dateString = RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan();
            }
        }
    }

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local one could
     * be collected before the image arrives.
     */
    private Target imageTarget = new Target()
    {
        @Override public void onBitmapFailed(Drawable placeHolderDrawable)
        {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
        {
            // Only successful loads change loadedBitmap; failures and placeholders leave the
            // previous value in place.
            loadedBitmap = bitmap;
        }

        @Override public void onPrepareLoad(Drawable errorDrawable)
        {

        }
    };

    /**
     * Fetches the schedule at most once per minute, except when forced or when the shared schedule
     * is empty.
     */
    private void refreshPlanning(Boolean force)
    {
        // Uptime excludes deep sleep and is unaffected by wall-clock changes, which keeps the
        // interval check monotonic.
        long now = SystemClock.uptimeMillis();

        if (!PlanningListFragment.planningByDay.isEmpty() && force == false)
        {
            //Return if timer hasn't elapsed unless forced
            if (PlanningListFragment.lastRefreshTime != null && now <= PlanningListFragment.lastRefreshTime + 60 * 1000)
            {
                return;
            }
        }
        // The time is stamped before the request is sent, so a failed fetch still counts toward
        // the one-minute throttle.
        PlanningListFragment.lastRefreshTime = now;

        RadioView radioView = RadioTelveniaApplication.getRadioResult().getPlanningView();
        // Without a planning view or URL nothing is fetched, and the shared schedule stays as it
        // was.
        if (radioView != null && radioView.url != null)
        {
            String radioURL = radioView.url;
            Log.d(TAG, "GetUrl " + radioURL);
            RadioTelveniaApplication.fetchJson(radioURL, (Response.Listener<JSONObject>)this.planningResponseListener, (Response.ErrorListener)this.planningErrorListener);
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            this.mParam1 = getArguments().getString("param1");
            this.mParam2 = getArguments().getString("param2");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.fragment_dashboard_kiss_kiss, container, false);
        // Only non-stream views are shown as buttons here; live channels and podcasts are filtered
        // out.
        this.addViewButtons(inflater, DashboardFilter.VIEWS);
        return this.rootView;
    }

    public void onDetach()
    {
        super.onDetach();
        // Cleared so posted refresh tasks stop touching the host after detach.
        this.radioListener = null;
    }

    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
        RadioTelveniaApplication.logEvent("DASHBOARD_display");
        Log.d(TAG, "onResume");
        // Dereferences radioListener, so this relies on onAttach having run. The shared title bar
        // is set only while the menu tab is the current one.
        if (this.radioListener.getCurrentPosition() == MainActivity.menuTabIndex)
        {
            ((AppCompatTextView)getActivity().findViewById(R.id.main_textview_title)).setText(RadioTelveniaApplication.getRadioResult().getBaseRadioName());
        }
    }

    /**
     * Selects which RadioView types addViewButtons turns into buttons.
     */
    private enum DashboardFilter
    {
        ALL,
        CHANNELS,
        VIEWS
    }
}
