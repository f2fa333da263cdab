/*
 * Static entry point whose calls all read the context and config that initialize stores, so
 * initialize must run first. askConsent and openPreferences both go through showNotice, which puts
 * a CmpWebViewController page in a dialog and passes the page's answer to storeConsent.
 * storeConsent writes the TCF values through IabV2ConsentStorage, and registered listeners are
 * notified only when that write succeeds. isConsentGiven reads those stored values back. The SDK
 * script download runs on its own thread, so initialize returns before it finishes.
 */
package com.gartetro.iab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.gartetro.iab.internal.client.CmpWebViewController;
import com.gartetro.iab.storage.IabV2ConsentStorage;

import net.fluidstream.radiokisskiss.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import localstorage.KeyValueLocalStorage;
import preferences.ConsentPreferenceStorage;
import urls.InternalURLs;

/**
 * Sets up the consent SDK once for the app: keeps the config, reads its JSON resource and fetches
 * the SDK script that the notice page runs with. On that setup it asks for consent, opens the
 * preferences, tells whether consent is given, and adds and removes change listeners.
 *
 * The notice page answers through the JS bridge with a JSON object whose keys name the IAB TCF v2
 * values: tcString, gdprApplies, cmpSdkId, cmpSdkVersion, policyVersion, publisherCC,
 * purposeOneTreatment, useNonStandardStacks, vendorConsents, vendorLegitimateInterests,
 * purposeConsents, purposeLegitimateInterests, specialFeaturesOptIns, publisherConsent,
 * publisherLegitimateInterests, publisherCustomPurposesConsents,
 * publisherCustomPurposesLegitimateInterests and publisherRestrictions (an object of strings).
 */
public class GartetroCMP {
    private static final String TAG = "GartetroIAB";

    /**
     * Holds the application context after initialize and null before it; getUrl, isConsentGiven
     * and storeConsent read it, so they need initialize to have run.
     */
    static Context context;
    /**
     * Shared by every notice: showNotice hands it to each CmpWebViewController and reads
     * forceConsent from it.
     */
    static GartetroCMPConfig config;

    public static void initialize(Context context, GartetroCMPConfig config) {
        // The application context is kept rather than the one passed in, so this static field does
        // not hold on to an Activity.
        GartetroCMP.context = context.getApplicationContext();
        GartetroCMP.config = config;
        // Reads the resource with the caller's context. A resource that fails to read or parse
        // leaves the config with an empty object, not null.
        config.setJson(readJson(context, config.getJsonResource()));
        // Must come after the static context is set, because getUrl reads that field.
        final String sdkUrl = getUrl(InternalURLs.Paths.PATH_IUB_SDK);
        final KeyValueLocalStorage localStorage = new KeyValueLocalStorage(context);
        // The script is fetched off the main thread and kept, so a notice shown later finds it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Android throws NetworkOnMainThreadException for network I/O on the main
                    // thread, hence the worker thread. The script text is stored with the path
                    // constant as its key.
                    localStorage.put(InternalURLs.Paths.PATH_IUB_SDK, download(sdkUrl));
                } catch (IOException e) {
                    // On failure nothing is written, so whatever that key held before stays.
                    // initialize has already returned by then and never sees the error.
                    Log.e(TAG, "SDK script not loaded from " + sdkUrl, e);
                }
            }
        }).start();
    }

    /**
     * A path on the consent backend, under the app's backend base URL.
     */
    static String getUrl(String path) {
        // Plain concatenation with no separator added, so the slash between base and path must
        // already be in one of the two strings.
        return context.getString(R.string.backend_base_url) + path;
    }

    private static JSONObject readJson(Context context, int jsonResource) {
        try (InputStream in = context.getResources().openRawResource(jsonResource)) {
            // An empty resource decodes to "", which new JSONObject rejects with JSONException, so
            // it ends as the empty object below.
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Config JSON not read", e);
            // With the empty object, getAcceptIfDismissed and getPreventDismissWhenLoaded both
            // answer false.
            return new JSONObject();
        }
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // An HTTP error status (400 or above) makes getInputStream throw IOException, which
            // initialize logs. The stream is closed before the finally block disconnects.
            return new String(readAll(in), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read may return fewer bytes than the buffer holds, so only the bytes read are written. A
        // 10000-byte stream filled fully each time reads as 4096, 4096 and 1808. The loop stops at
        // -1, so an empty stream gives an empty array.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * An ArrayList with no locking. add keeps duplicates, so a listener registered twice is
     * notified twice, and each unregister call removes one occurrence.
     */
    private static final List<GartetroCMPChangeListener> listeners = new ArrayList<>();

    /**
     * Shows the consent notice over the activity, unless consent was already expressed.
     */
    public static void askConsent(Activity activity) {
        // Storage is read through the activity passed in, not the static context. Once any answer
        // has been stored, this returns without showing anything, whatever that answer was.
        if (new IabV2ConsentStorage(activity).isConsentExpressed()) {
            return;
        }
        showNotice(activity, InternalURLs.Paths.PATH_NOTICE);
    }

    /**
     * Given means expressed, with consent to the first purpose (storing and reading on the
     * device).
     */
    public static boolean isConsentGiven() {
        IabV2ConsentStorage storage = new IabV2ConsentStorage(context);
        // Both must hold, so an expressed answer without consent to purpose 1 returns false.
        return storage.isConsentExpressed() && storage.hasPurposeConsent(1);
    }

    /**
     * Shows the preferences page, where the user can change the answer already given.
     */
    public static void openPreferences(Context context) {
        // Unlike askConsent, this shows the page even when consent was already expressed.
        showNotice(context, InternalURLs.Paths.PATH_PREFERENCES);
    }

    public static void registerChangeListener(GartetroCMPChangeListener listener) {
        listeners.add(listener);
    }

    public static void unregisterChangeListener(GartetroCMPChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The page is shown in a dialog. With forceConsent the dialog cannot be cancelled, so the user
     * has to answer. An answer closes it and is stored; a page that fails to load closes it too.
     */
    private static void showNotice(Context context, String path) {
        // The context must be able to show a dialog window, such as an Activity.
        final Dialog dialog = new Dialog(context);
        CmpWebViewController controller = new CmpWebViewController(context, config);
        dialog.setContentView(controller.getWebView());
        // This method adds no cancel handler, so a cancelled dialog stores nothing and leaves the
        // stored consent as it was.
        dialog.setCancelable(!config.getForceConsent());
        controller.load(getUrl(path), new CmpWebViewController.CmpListener() {
            @Override
            public void onConsentExpressed(String purposeConsentsString) {
                // The dialog closes even when the answer fails to parse; listeners run only when
                // storeConsent returns true.
                dialog.dismiss();
                if (storeConsent(purposeConsentsString)) {
                    // Iterates over a copy, so a listener that unregisters itself in
                    // onConsentChanged does not cause a ConcurrentModificationException.
                    for (GartetroCMPChangeListener listener : new ArrayList<>(listeners)) {
                        listener.onConsentChanged();
                    }
                }
            }

            @Override
            public void onLoadError(String errorFailingUrl) {
                Log.e(TAG, "Notice not loaded: " + errorFailingUrl);
                // Nothing is stored, so if no answer existed before, the next askConsent call
                // shows the notice again.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Writes the answer into the IAB TCF v2 keys and keeps its text for the page. Returns false,
     * storing nothing, when the answer is not a JSON object.
     */
    private static boolean storeConsent(String preferences) {
        JSONObject answer;
        try {
            // A JSON array or plain text fails here. Then no TCF value is touched and any answer
            // stored earlier stays.
            answer = new JSONObject(preferences);
        } catch (JSONException e) {
            Log.e(TAG, "Consent answer is not JSON: " + preferences, e);
            return false;
        }
        IabV2ConsentStorage storage = new IabV2ConsentStorage(context);
        // Missing keys fall back to the defaults given: "" for strings, 0 for numbers, false for
        // flags. org.json coerces where it can, so "cmpSdkId":"7" stores 7 and a non-numeric value
        // stores 0.
        storage.setTcString(answer.optString("tcString", ""));
        // Only gdprApplies keeps absence apart from false: a missing key passes null, while
        // {"gdprApplies":false} passes FALSE.
        storage.setGdprApplies(answer.has("gdprApplies") ? answer.optBoolean("gdprApplies") : null);
        storage.setCmpSdkId(answer.optInt("cmpSdkId", 0));
        storage.setCmpSdkVersion(answer.optInt("cmpSdkVersion", 0));
        storage.setPolicyVersion(answer.optInt("policyVersion", 0));
        storage.setPublisherCc(answer.optString("publisherCC", ""));
        storage.setPurposeOneTreatment(answer.optBoolean("purposeOneTreatment", false));
        storage.setUseNonStandardStacks(answer.optBoolean("useNonStandardStacks", false));
        storage.setVendorConsentsV2(answer.optString("vendorConsents", ""));
        storage.setVendorLegitimateInterests(answer.optString("vendorLegitimateInterests", ""));
        storage.setPurposeConsentsV2(answer.optString("purposeConsents", ""));
        storage.setPurposeLegitimateInterests(answer.optString("purposeLegitimateInterests", ""));
        storage.setSpecialFeaturesOptIns(answer.optString("specialFeaturesOptIns", ""));
        storage.setPublisherConsent(answer.optString("publisherConsent", ""));
        storage.setPublisherLegitimateInterests(answer.optString("publisherLegitimateInterests", ""));
        storage.setPublisherCustomPurposesConsents(answer.optString("publisherCustomPurposesConsents", ""));
        storage.setPublisherCustomPurposesLegitimateInterests(answer.optString("publisherCustomPurposesLegitimateInterests", ""));
        // The map is always passed on, so an answer without a publisherRestrictions object stores
        // an empty map.
        Map<String, String> restrictions = new HashMap<>();
        JSONObject restrictionsJson = answer.optJSONObject("publisherRestrictions");
        if (restrictionsJson != null) {
            Iterator<String> keys = restrictionsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not strings are kept as their JSON text, so 3 becomes "3".
                restrictions.put(key, restrictionsJson.optString(key));
            }
        }
        storage.setPublisherRestrictions(restrictions);
        // Marked as expressed only after every value above has been written.
        storage.setConsentExpressed();
        // Milliseconds since the epoch, taken at the moment of storing rather than from the
        // answer.
        storage.setConsentTimestampV2(System.currentTimeMillis());
        // The whole received text is kept, including keys that are not copied into the TCF values
        // above.
        new ConsentPreferenceStorage(context).setPreferences(preferences);
        return true;
    }
}
