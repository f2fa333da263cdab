/*
 * Shared base for versioned consent storage in the app's default SharedPreferences. Subclasses
 * supply the version and the stored consent strings. From these, the base answers per-position
 * consent checks, the timestamp, the ads flag and the per-version expressed flag.
 */
package com.gartetro.iab.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class BaseConsentStorage {

    public abstract int getVersion();
    public abstract String getConsentString();
    public abstract String getPurposeConsents();
    public abstract String getVendorConsents();

    protected Context context;

    protected static final String KEY_CONSENT_EXPRESSED = "GartetroCMP_Consent_Expressed";
    protected static final String KEY_CONSENT_TIMESTAMP = "GartetroCMP_Consent_Timestamp";
    protected static final String KEY_GOOGLE_ADS_PERSONALIZED = "GartetroCMP_GoogleADsPersonalized";

    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Removes only the two keys the base owns; subclasses call this and then remove their own
        // keys. The per-version expressed flag stays set.
        editor.remove(KEY_GOOGLE_ADS_PERSONALIZED);
        editor.remove(KEY_CONSENT_TIMESTAMP);
        editor.apply();
    }

    public long getConsentTimestamp() {
        // 0 means no timestamp has been stored.
        return getPreferences().getLong(KEY_CONSENT_TIMESTAMP, 0);
    }

    public boolean isConsentExpressed() {
        // The expressed flag is keyed per version, for example GartetroCMP_Consent_Expressed2, so
        // consent given under one version does not count for the other.
        return getPreferences().getBoolean(KEY_CONSENT_EXPRESSED + getVersion(), false);
    }

    public boolean isGoogleAdsPersonalized() {
        return getPreferences().getBoolean(KEY_GOOGLE_ADS_PERSONALIZED, false);
    }

    public boolean hasPurposeConsent(int position) {
        String purposeConsents = getPurposeConsents();
        // Positions are 1-based. With purpose consents 0110, position 2 reads index 1 and returns
        // true, while position 5 is past the length and returns false.
        if (purposeConsents.length() >= position) {
            char c = purposeConsents.charAt(position - 1);
            return (c == '1');
        }
        return false;
    }

    public boolean hasVendorConsent(int position) {
        String vendorConsents = getVendorConsents();
        // Same 1-based lookup as hasPurposeConsent, over the vendor string.
        if (vendorConsents.length() >= position) {
            char c = vendorConsents.charAt(position - 1);
            return (c == '1');
        }
        return false;
    }

    public void setConsentExpressed() {
        getPreferences().edit().putBoolean(KEY_CONSENT_EXPRESSED + getVersion(), true).apply();
    }

    public BaseConsentStorage(Context context) {
        // Keeps the application context so a short-lived caller context is not held.
        this.context = context.getApplicationContext();
    }
}
