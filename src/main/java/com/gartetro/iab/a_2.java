package com.gartetro.iab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.gartetro.iab.internal.client.CmpWebViewController;
import com.gartetro.iab.storage.IabV2ConsentStorage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import preferences.ConsentPreferenceStorage;
import urls.InternalURLs;

/**
 * The consent calls the app makes, on the setup done by GartetroCMP.initialize: c asks for
 * consent, u opens the preferences, n tells whether consent is given, x and D add and remove a
 * change listener.
 *
 * The notice page answers through the JS bridge with a JSON object whose keys name the IAB TCF v2
 * values: tcString, gdprApplies, cmpSdkId, cmpSdkVersion, policyVersion, publisherCC,
 * purposeOneTreatment, useNonStandardStacks, vendorConsents, vendorLegitimateInterests,
 * purposeConsents, purposeLegitimateInterests, specialFeaturesOptIns, publisherConsent,
 * publisherLegitimateInterests, publisherCustomPurposesConsents,
 * publisherCustomPurposesLegitimateInterests and publisherRestrictions (an object of strings).
 */
public class a_2 {
    private static final String TAG = "GartetroIAB";

    private static final List<b_2> listeners = new ArrayList<>();

    /**
     * Shows the consent notice over the activity, unless consent was already expressed.
     */
    public static void c(Activity activity) {
        if (new IabV2ConsentStorage(activity).isConsentExpressed()) {
            return;
        }
        showNotice(activity, InternalURLs.Paths.PATH_NOTICE);
    }

    /**
     * Given means expressed, with consent to the first purpose (storing and reading on the
     * device).
     */
    public static boolean n() {
        IabV2ConsentStorage storage = new IabV2ConsentStorage(GartetroCMP.context);
        return storage.isConsentExpressed() && storage.hasPurposeConsent(1);
    }

    /**
     * Shows the preferences page, where the user can change the answer already given.
     */
    public static void u(Context context) {
        showNotice(context, InternalURLs.Paths.PATH_PREFERENCES);
    }

    public static void x(b_2 listener) {
        listeners.add(listener);
    }

    public static void D(b_2 listener) {
        listeners.remove(listener);
    }

    /**
     * The page is shown in a dialog. With forceConsent the dialog cannot be cancelled, so the user
     * has to answer. An answer closes it and is stored; a page that fails to load closes it too.
     */
    private static void showNotice(Context context, String path) {
        final Dialog dialog = new Dialog(context);
        CmpWebViewController controller = new CmpWebViewController(context, GartetroCMP.config);
        dialog.setContentView(controller.getWebView());
        dialog.setCancelable(!GartetroCMP.config.getForceConsent());
        controller.load(GartetroCMP.getUrl(path), new CmpWebViewController.CmpListener() {
            @Override
            public void onConsentExpressed(String purposeConsentsString) {
                dialog.dismiss();
                if (storeConsent(purposeConsentsString)) {
                    for (b_2 listener : new ArrayList<>(listeners)) {
                        listener.x();
                    }
                }
            }

            @Override
            public void onLoadError(String errorFailingUrl) {
                Log.e(TAG, "Notice not loaded: " + errorFailingUrl);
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
            answer = new JSONObject(preferences);
        } catch (JSONException e) {
            Log.e(TAG, "Consent answer is not JSON: " + preferences, e);
            return false;
        }
        IabV2ConsentStorage storage = new IabV2ConsentStorage(GartetroCMP.context);
        storage.setTcString(answer.optString("tcString", ""));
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
        Map<String, String> restrictions = new HashMap<>();
        JSONObject restrictionsJson = answer.optJSONObject("publisherRestrictions");
        if (restrictionsJson != null) {
            Iterator<String> keys = restrictionsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                restrictions.put(key, restrictionsJson.optString(key));
            }
        }
        storage.setPublisherRestrictions(restrictions);
        storage.setConsentExpressed();
        storage.setConsentTimestampV2(System.currentTimeMillis());
        new ConsentPreferenceStorage(GartetroCMP.context).setPreferences(preferences);
        return true;
    }
}
