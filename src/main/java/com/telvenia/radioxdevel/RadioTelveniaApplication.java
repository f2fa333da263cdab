/*
 * Holds the process-wide state of a radio app in static fields: the station configuration
 * (RadioResult), favourite songs, a geolocation JSON, the advertising id, a periodically fetched
 * wasKey string and one shared Volley request queue. onCreate builds that state in order: it takes
 * a wifi lock, registers a screen receiver and activity callbacks, starts analytics and the
 * request queue, and loads the favourites and the last RadioResult from shared preferences. It
 * then requests a fresh RadioResult. handleRadioResult compares the response with the stored copy,
 * persists it through setRadioResult and may start background polling threads for the wasKey and
 * the geolocation lookup. The static fetch helpers rely on onCreate having created the queue, and
 * the public fetchStatus flag is written by the response callbacks.
 */
package com.telvenia.radioxdevel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.gartetro.iab.GartetroCMP;
import com.gartetro.iab.GartetroCMPConfig;
import com.telvenia.radioxdevel.models.Podcast;
import com.telvenia.radioxdevel.models.RadioResult;
import com.telvenia.radioxdevel.models.Song;
import com.telvenia.radioxdevel.utils.MyBass;
import com.telvenia.radioxdevel.utils.RadioUrlBuilder;
import com.telvenia.radioxdevel.utils.SalesforceManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioTelveniaApplication extends Application {

    private static final String LOG_TAG = "RadioTelveniaApplication";

    private static final String RESULT_FILE_PREFIX = "radioresult_";
    private static final String RESULT_FILE_EXTENSION = ".rxdv";
    /**
     * Together these three values make each request try up to 3 times; DefaultRetryPolicy adds
     * timeout times multiplier on every retry, so the timeouts run 15000, 30000 and 60000 ms.
     */
    private static final int REQUEST_TIMEOUT_MS = 15000;
    private static final int REQUEST_MAX_RETRIES = 2;
    private static final float REQUEST_BACKOFF_MULTIPLIER = 1f;
    /**
     * 1000*60*60*24*7 is 604,800,000, which still fits in an int, so the product does not overflow
     * before it is widened to long.
     */
    private static final long ONE_WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;

    /**
     * PROGRESS until a callback of fetchRadioResult or fetchMaxMind sets DONE or ERROR.
     */
    public enum FetchStatus {PROGRESS, DONE, ERROR}

    /**
     * Keys looked up in server JSON; only RESULT_KEY is read in this class, by fetchMaxMind.
     */
    public interface JsonKeys {
        String RESULT_KEY = "result";
        String COUNTRY_KEY = "country";
        String ISO_CODE_KEY = "iso_code";
        String STREAM_URL_KEY = "StreamUrl";
    }

    public static Podcast currentPodcast;
    /**
     * Written from Volley response callbacks and readable by any class; it is not volatile, so it
     * is not reset when a new fetch starts.
     */
    public static FetchStatus fetchStatus = FetchStatus.PROGRESS;
    private static Context appContext;
    private WifiManager.WifiLock wifiLock;
    private static JSONObject maxMindResponse;
    private static FirebaseAnalytics analytics;
    private static String advertisingId;
    private static RadioResult radioResult;
    private static ArrayList<Song> favoriteSongs;
    private static RequestQueue requestQueue;
    private static Cache diskCache;
    /**
     * Each lock is held for the whole life of its polling thread. A later start call on another
     * thread fails tryLock and returns at once, so at most one loop of each kind runs.
     */
    static Lock wasKeyLock = new ReentrantLock();
    static Lock maxMindLock = new ReentrantLock();
    /**
     * Empty until a successful key response arrives; after that, each later successful response
     * replaces it.
     */
    public static String wasKey = "";

    /**
     * Returns null when the preference is absent (stored as "") or when Gson rejects the stored
     * JSON, so callers must handle a missing configuration.
     */
    private RadioResult loadRadioResultFromPrefs(Context context) {
        String jsonString = PreferenceManager.getDefaultSharedPreferences(context).
                getString(getString(R.string.sp_key_radio_result), "");
        Log.d(LOG_TAG, "loadRadioResultFromFile 1");
        RadioResult radioResult = null;
        if (!jsonString.equals("")) {
            Log.d(LOG_TAG, "loadRadioResultFromFile 2");
            Gson gson = new Gson();
            try {
                radioResult = gson.fromJson(jsonString, RadioResult.class);
            } catch (com.google.gson.JsonSyntaxException | IllegalStateException e) {
                Log.e(LOG_TAG, "loadRadioResultFromFile " + e.getMessage());
            }
        }
        return radioResult;
    }

    /**
     * Blocks the calling thread on the future with no time limit of its own; only the retry policy
     * bounds the wait. Volley delivers results of this queue on the main thread, so calling this
     * from the main thread would never return. It returns null on interruption or any request or
     * parse failure.
     */
    public static JSONObject fetchJsonBlocking(String url) {
        JSONObject jsonObject;
        final RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, requestFuture, requestFuture);
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULTIPLIER));
        getRequestQueue().add(request);
        try {
            jsonObject = requestFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Asynchronous counterpart of fetchJsonBlocking with the same retry policy; listener or
     * errorListener runs later on the main thread.
     */
    public static void fetchJson(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULTIPLIER));
        getRequestQueue().add(request);
    }

    /**
     * Same as fetchJson but hands the raw response body to the listener as a String.
     */
    public static void fetchString(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Request<String> request = new StringRequest(Request.Method.GET, url, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, REQUEST_MAX_RETRIES, REQUEST_BACKOFF_MULTIPLIER));
        getRequestQueue().add(request);
    }

    /**
     * apply() commits the write in the background, so the call returns before the JSON reaches
     * disk.
     */
    private static void saveFavoriteSongsToPrefs(ArrayList<Song> favoriteSongsArrayList,
                                                 Context context) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(favoriteSongsArrayList);
        Log.d(LOG_TAG, "saveFavoriteSongsToSP");
        SharedPreferences.Editor sharedPrefsEditor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefsEditor.putString(context.getString(R.string.sp_key_favorite_songs), jsonString);
        sharedPrefsEditor.apply();
    }

    /**
     * Gson writes a null result as the text "null", which Gson reads back as null, so a cleared
     * result stays cleared after a restart.
     */
    private static void saveRadioResultToPrefs(RadioResult radioResult,
                                               Context context) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(radioResult);
        Log.d(LOG_TAG, "saveRadioResultToFile");
        SharedPreferences.Editor sharedPrefsEditor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefsEditor.putString(context.getString(R.string.sp_key_radio_result), jsonString);
        sharedPrefsEditor.apply();
    }

    /**
     * Saves first, then keeps the caller's own list object; later changes to that list show in
     * getFavoriteSongs but reach preferences only when this is called again.
     */
    public static void setFavoriteSongs(ArrayList<Song> mFavoriteSongs,
                                        Context context) {
        saveFavoriteSongsToPrefs(mFavoriteSongs, context);
        favoriteSongs = mFavoriteSongs;
    }

    /**
     * Accepts null; fetchRadioResult passes null to clear both the in-memory result and the saved
     * copy after a parse failure.
     */
    public static void setRadioResult(RadioResult mRadioResult,
                                      Context context) {
        saveRadioResultToPrefs(mRadioResult, context);
        radioResult = mRadioResult;
    }

    /**
     * Each call starts a new thread, but only the one that wins maxMindLock loops: it fetches
     * once, then again every 40 minutes (2,400,000 ms). An interrupt is logged and the loop goes
     * on.
     */
    public static void startMaxMindPolling(final Context context) {
        final Runnable maxMindRunnable = new Runnable() {
            public void run() {
                if (maxMindLock.tryLock()) {
                    try {
                        Log.d(getLogTag(), "MaxMind startMaxMindService");
                        while (true) {
                            fetchMaxMind(context);
                            try {
                                Thread.sleep(1000 * 60 * 40);
                            } catch (InterruptedException e) {
                                Log.e(getLogTag(), e.toString());
                            }
                        }
                    } finally {
                        maxMindLock.unlock();
                    }
                }
            }
        };
        new Thread(maxMindRunnable).start();
    }

    /**
     * Same pattern as startMaxMindPolling with a 10-minute (600,000 ms) period. Each refresh only
     * queues a request, so wasKey may still be empty when the caller resumes.
     */
    public static void startWasKeyPolling(final Context context) {
        final Runnable wasKeyRunnable = new Runnable() {
            public void run() {
                if (wasKeyLock.tryLock()) {
                    try {
                        while (true) {
                            RadioTelveniaApplication.refreshWasKey();
                            try {
                                Thread.sleep(1000 * 60 * 10);
                            } catch (InterruptedException e) {
                                Log.e(getLogTag(), e.toString());
                            }
                        }
                    } finally {
                        wasKeyLock.unlock();
                    }
                }
            }
        };
        new Thread(wasKeyRunnable).start();
        try {
            // Pauses the calling thread for half a second after starting the poller;
            // handleRadioResult, which calls this, therefore returns that much later.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Requests the station configuration for the fixed id "624". A parsed response goes through
     * applyRadioResult, and a failure sets ERROR.
     */
    public static void fetchRadioResult(final Context context) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d(getLogTag(), "sRadioResult 3");
                RadioResult newRadioResult;
                try {
                    Log.d(getLogTag(), "sRadioResult 4");
                    // A missing field in the response surfaces as NullPointerException or
                    // JSONException from the builder, and both are handled below.
                    newRadioResult = RadioResult.Builder.fromJsonObject(jsonObject).build();
                    applyRadioResult(newRadioResult, context);
                    // For geo streams the status stays PROGRESS here; fetchMaxMind's callback sets
                    // DONE or ERROR instead. isGeoStream reads whatever result handleRadioResult
                    // left stored.
                    if (!isGeoStream()) {
                        fetchStatus = FetchStatus.DONE;
                    }
                } catch (NullPointerException | JSONException e) {
                    Log.d(getLogTag(), "sRadioResult 5");
                    Log.e(getLogTag(), e.toString());
                    // Clearing the stored result also overwrites the saved copy in preferences, so
                    // the next launch starts with no configuration.
                    setRadioResult(null, context);
                    fetchStatus = FetchStatus.ERROR;
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(getLogTag(), context.getString(R.string.connection_error_msg) +
                            error.toString());
                    fetchStatus = FetchStatus.ERROR;
                } catch (NullPointerException e) {
                    fetchStatus = FetchStatus.ERROR;
                    Log.e(getLogTag(), e.toString());
                }
            }
        };
        String url = RadioUrlBuilder.getRadioResultUrl("624");
        Log.d(LOG_TAG, "GetUrl " + url);
        fetchJson(url, listener, errorListener);
    }

    /**
     * Fetches the wasKey. Only a response with "success" true replaces it; optString yields ""
     * when "message" is missing, and failures keep the previous value.
     */
    private static void fetchWasKey() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    boolean success = jsonObject.optBoolean("success");
                    Log.d(getLogTag(), "GetWasKey 2 success " + success);
                    if (success) {
                        wasKey = jsonObject.optString("message");
                        Log.d(getLogTag(), "GetWasKey 3 wasKey received");
                    }
                } catch (Exception e) {
                    Log.e(getLogTag(), e.toString());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(getLogTag(), "Connection Error: " + error.toString());
                } catch (NullPointerException e) {
                    Log.e(getLogTag(), e.toString());
                }
            }
        };
        String url = RadioUrlBuilder.getWasKeyUrl();
        Log.d(LOG_TAG, "GetWasKey 1 GetUrl " + url);
        fetchJson(url, listener, errorListener);
    }

    /**
     * Expects {"result": {someKey: {...}}} and stores the object under the first key returned by
     * keys(). For {"result":{"a":{"country":{}}}} it stores {"country":{}}. If "result" is missing
     * or empty, the previous response stays but the status still becomes DONE.
     */
    public static void fetchMaxMind(final Context context) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject resultJsonObject = jsonObject.optJSONObject(JsonKeys.RESULT_KEY);
                    if (resultJsonObject != null && resultJsonObject.keys().hasNext()) {
                        // optJSONObject returns null when that first value is not an object, which
                        // clears the stored response.
                        setMaxMindResponse(resultJsonObject.optJSONObject(resultJsonObject.keys().next()));
                        Log.d(getLogTag(), "MaxMind maxMindResponse " + getMaxMindResponse());
                    }
                    fetchStatus = FetchStatus.DONE;
                } catch (NullPointerException e) {
                    Log.e(getLogTag(), e.toString());
                    fetchStatus = FetchStatus.ERROR;
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d(getLogTag(), context.getString(R.string.connection_error_msg) +
                            error.toString());
                    fetchStatus = FetchStatus.ERROR;
                } catch (NullPointerException e) {
                    fetchStatus = FetchStatus.ERROR;
                    Log.e(getLogTag(), e.toString());
                }
            }
        };
        String url = RadioUrlBuilder.getMaxMindUrl();
        Log.d(LOG_TAG, "MaxMind GetUrl " + url);
        fetchJson(url, listener, errorListener);
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Returns the same field as the public getMaxMindJson.
     */
    static JSONObject getMaxMindResponse() {
        return maxMindResponse;
    }

    static void setMaxMindResponse(JSONObject jsonObject) {
        maxMindResponse = jsonObject;
    }

    static void setAdvertisingId(String advertisingIdStr) {
        advertisingId = advertisingIdStr;
    }

    /**
     * Package-level entry used by fetchRadioResult's listener to reach the private
     * handleRadioResult.
     */
    static void applyRadioResult(RadioResult newRadioResult, Context context) {
        handleRadioResult(newRadioResult, context);
    }

    static void refreshWasKey() {
        fetchWasKey();
    }

    /**
     * Reads a Java-serialized RadioResult from the app's private file radioresult_624.rxdv. When
     * the file is absent, the null stream makes ObjectInputStream throw NullPointerException,
     * which is caught, so the method returns null.
     */
    public static RadioResult loadRadioResultFromFile(Context context) {
        RadioResult radioResult = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(RESULT_FILE_PREFIX + "624" +
                    RESULT_FILE_EXTENSION);
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, e.toString());
        }
        try {
            ObjectInputStream objectIn = new ObjectInputStream(fileInputStream);
            radioResult = (RadioResult) objectIn.readObject();
            objectIn.close();
        } catch (IOException | ClassNotFoundException | NullPointerException e) {
            Log.e(LOG_TAG, e.toString());
        }
        return radioResult;
    }

    /**
     * MODE_PRIVATE replaces any earlier file content. Write IOExceptions are only logged, so
     * callers get no sign of failure.
     */
    public static void saveRadioResultToFile(RadioResult radioResult,
                                             Context context) {
        FileOutputStream fos = null;
        Log.d(LOG_TAG, "saveRadioResultToFile 1");
        try {
            Log.d(LOG_TAG, "saveRadioResultToFile 2");
            fos = context.openFileOutput(RESULT_FILE_PREFIX + "624" +
                            RESULT_FILE_EXTENSION,
                    Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.d(LOG_TAG, "saveRadioResultToFile 3");
            Log.e(LOG_TAG, e.toString());
        }
        try {
            Log.d(LOG_TAG, "saveRadioResultToFile 4");
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(radioResult);
            os.close();
        } catch (IOException e) {
            Log.d(LOG_TAG, "saveRadioResultToFile 5");
            Log.e(LOG_TAG, e.toString());
        }
    }

    /**
     * Builds a queue with a 1 MiB disk cache in the app cache directory and one network thread per
     * CPU core plus one (4 cores give 5 threads). It also stores the cache in diskCache so the
     * memory callbacks can clear it. The queue does nothing until start() is called.
     */
    private RequestQueue createRequestQueue() {
        int diskCacheSize = 1024 * 1024;
        diskCache = new DiskBasedCache(getCacheDir(), diskCacheSize);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        int applicableMaxThreadsNumber = Runtime.getRuntime().availableProcessors() + 1;
        RequestQueue queue = new RequestQueue(diskCache, network, applicableMaxThreadsNumber);
        return queue;
    }

    public static void logEvent(String event) {
        logEventWithBundle(event, null);
    }

    /**
     * Events logged before onCreate assigns analytics are dropped without notice; params may be
     * null.
     */
    public static void logEventWithBundle(String event, @Nullable Bundle params) {
        if (getAnalytics() != null) {
            Log.d(LOG_TAG, "firebaseEvent " + event);
            RadioTelveniaApplication.getAnalytics().logEvent(event, params);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ArrayList<Song> getFavoriteSongs() {
        return favoriteSongs;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static JSONObject getMaxMindJson() {
        return maxMindResponse;
    }

    public static RadioResult getRadioResult() {
        return radioResult;
    }

    /**
     * All three screen getters need appContext, so they work only after onCreate has run.
     */
    public static int getScreenHeightDp() {
        return appContext.getResources().getConfiguration().screenHeightDp;
    }

    public static int getScreenWidthDp() {
        return appContext.getResources().getConfiguration().screenWidthDp;
    }

    public static int getSmallestScreenWidthDp() {
        return appContext.getResources().getConfiguration().smallestScreenWidthDp;
    }

    /**
     * Returns "" until the background lookup in fetchAdvertisingId finishes, and also when no id
     * could be obtained.
     */
    public static String getAdvertisingId() {
        return (advertisingId != null) ? advertisingId : "";
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Called for each successful configuration response. Key polling starts whenever the new
     * result enables it, and repeated starts end at the tryLock. For a week-clause example: with
     * an equal stored result stamped 1000 and a new one stamped 604,801,000, the sum 604,801,000
     * <= 604,801,000 holds and the new one is stored.
     */
    private static void handleRadioResult(RadioResult newRadioResult,
                                          Context context) {
        Log.d(LOG_TAG, "sRadioResult 6 " + newRadioResult.lastRadioResultUpdateMillis);
        if (newRadioResult.isWasProtectionEnabled()) {
            startWasKeyPolling(context);
        }
        // Replace the stored result when there is none, it is a week older, or it differs
        if (getRadioResult() == null ||
                getRadioResult().lastRadioResultUpdateMillis + ONE_WEEK_MILLIS <= newRadioResult.lastRadioResultUpdateMillis ||
                !getRadioResult().equals(newRadioResult)) {
            Log.d(LOG_TAG, "sRadioResult 8");
            // The values these getters return are discarded. layoutType 3 calls the grid top image
            // getter; 1, 2 and values above 3 call the planning cover getter; 0 and below call
            // neither.
            newRadioResult.getDefaultBitmapAudioCover();
            int layoutType = newRadioResult.getBaseTheme().layoutType;
            if (layoutType >= 1) {
                if (layoutType == 3) {
                    newRadioResult.getBaseTheme().getGridTopImageBitmap();
                } else {
                    newRadioResult.getDefaultBitmapPlanningCover();
                }
            }
            setRadioResult(newRadioResult, context);
            // Geo polling starts in both branches, so a geo stream is polled whether or not the
            // stored result changed.
            if (isGeoStream()) {
                startMaxMindPolling(context);
            }
        } else {
            Log.d(LOG_TAG, "sRadioResult 7");
            if (isGeoStream()) {
                startMaxMindPolling(context);
            }
        }
    }

    /**
     * Returns false when "IsGeoStream" is absent or not a boolean. It needs a non-null stored
     * result with info and extra set.
     */
    public static boolean isGeoStream() {
        return getRadioResult().info.getExtra().optBoolean("IsGeoStream");
    }

    public static boolean isRestartFromStallEnabled() {
        Log.d(LOG_TAG, "isRestartFromStallEnabled " + true);
        return true;
    }

    /**
     * Always returns a list object: an empty list when nothing is saved or the saved JSON cannot
     * be parsed.
     */
    private ArrayList<Song> loadFavoriteSongsFromPrefs() {
        String jsonString = PreferenceManager.getDefaultSharedPreferences(this).
                getString(getString(R.string.sp_key_favorite_songs), "");
        Log.d(LOG_TAG, "loadFavoriteSongsFromSP 1");
        ArrayList<Song> mFavoriteSongs = new ArrayList<>();
        if (!jsonString.equals("")) {
            Log.d(LOG_TAG, "loadFavoriteSongsFromSP 2");
            Gson gson = new Gson();
            Type listOfFavoriteSongsType = new TypeToken<ArrayList<Song>>() {
            }.getType();
            try {
                mFavoriteSongs = gson.fromJson(jsonString, listOfFavoriteSongsType);
            } catch (com.google.gson.JsonSyntaxException | IllegalStateException e) {
                Log.e(LOG_TAG, "loadFavoriteSongsFromSP " + e.getMessage());
            }
        }
        return mFavoriteSongs;
    }

    /**
     * Called when MainActivity is destroyed; it pairs with the acquire made in onCreate.
     */
    public void releaseWifiLock() {
        wifiLock.release();
    }

    /**
     * Runs on AsyncTask's shared executor because the advertising id lookup must not run on the
     * main thread. Any exception leaves advertisingId null, and getAdvertisingId then returns "".
     */
    public void fetchAdvertisingId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getAppContext());
                    String idString = null;
                    if (adInfo != null) {
                        idString = adInfo.getId();
                    }
                    setAdvertisingId(idString);
                } catch (Exception e) {
                    Log.e(getLogTag(), e.toString());
                }
            }
        });
    }

    public void acquireWifiLock() {
        wifiLock.acquire();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        // The order below matters: appContext must be set before getAppContext is used, and the
        // request queue must exist and be started before fetchRadioResult queues its request.
        super.onCreate();
        WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Kept for the whole process so playback can continue over wifi while the screen is off.
        wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLockTag");
        acquireWifiLock();
        appContext = this;
        BroadcastReceiver mReceiver;
        // Screen on/off broadcasts reach only receivers registered at runtime, so this receiver
        // lives for the whole process instead of in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A null action throws NullPointerException, which the catch below swallows.
                    // On TV devices, finishing MainActivity here leads to onActivityDestroyed,
                    // which shuts the process down.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        Log.d(getLogTag(), "android.intent.action.SCREEN_OFF");
                        if (MainActivity.isTvDevice()) {
                            MainActivity mainActivity = MainActivity.getInstance();
                            if (mainActivity != null) {
                                mainActivity.finish();
                            }
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                        Log.d(getLogTag(), "android.intent.action.SCREEN_ON");
                } catch (NullPointerException e) {
                    Log.e(getLogTag(), e.toString());
                }
            }
        };
        registerReceiver(mReceiver, filter);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(getLogTag(), "onActivityCreated " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(getLogTag(), "onActivityDestroyed1 " + activity.getClass().getSimpleName());
                // Destroying MainActivity ends the app: the notification, wifi lock and playback
                // service are torn down before System.exit stops the process.
                if (activity.getClass().equals(MainActivity.class)) {
                    Log.d(getLogTag(), "onActivityDestroyed2 " + activity.getClass());
                    MyBass.cancelNotification();
                    releaseWifiLock();
                    stopService(new Intent(getApplicationContext(), MyBass.PlayService.class));
                    System.exit(0);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(getLogTag(), "onActivityPaused1 " + activity.getClass().getSimpleName());
                if (activity.getClass().equals(MainActivity.class)) {
                    Log.d(getLogTag(), "onActivityPaused2 " + activity.getClass());
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(getLogTag(), "onActivityResumed " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d(getLogTag(), "onActivitySaveInstanceState1 " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(getLogTag(), "onActivityStarted " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(getLogTag(), "onActivityStopped " + activity.getClass().getSimpleName());
            }
        });

        // Consent setup runs only when MainActivity enables it, and forceConsent(true) is passed
        // on.
        if (MainActivity.isGartetroEnabled()) {
            GartetroCMP.initialize(this, GartetroCMPConfig.builder().
                    siteId(getString(R.string.gartetro_site_id)).
                    cookiePolicyId(getString(R.string.gartetro_cookie_policy_id)).
                    forceConsent(true).
                    jsonResource(R.raw.gartetro_config_json).
                    applyStyles(true).
                    build());
        }
        // These null checks leave values already set in the static fields in place instead of
        // recreating them.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        if (advertisingId == null) {
            // The fetch is asynchronous, so getAdvertisingId may still return "" while onCreate
            // continues.
            fetchAdvertisingId();
        }
        if (MainActivity.isSalesforceEnabled()) {
            SalesforceManager salesforceManager = new SalesforceManager();
            salesforceManager.init(getAppContext());
        }
        if (requestQueue == null) {
            requestQueue = createRequestQueue();
            requestQueue.start();
        }
        if (favoriteSongs == null) {
            favoriteSongs = loadFavoriteSongsFromPrefs();
        }
        Log.d(LOG_TAG, "sRadioResult 1");
        // Loading the saved result before the fetch lets handleRadioResult compare the response
        // with the last stored configuration, and gives screens a result while the request runs.
        radioResult = loadRadioResultFromPrefs(getAppContext());
        Log.d(LOG_TAG, "sRadioResult 2");
        fetchRadioResult(getAppContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops the Volley disk cache; diskCache was assigned when onCreate created the queue.
        diskCache.clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads if the queue was created.
            requestQueue.stop();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // Clears the disk cache at every trim level; a NullPointerException, as when no queue
            // was ever created, is only logged.
            diskCache.clear();
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, e.toString());
        }
    }
}
