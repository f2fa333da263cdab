/*
 * Stores and reads IAB version 1 consent data under IABConsent_ keys in the default
 * SharedPreferences. The purpose and vendor consents are kept as strings that the base class reads
 * one character per position. Each setter writes one key and applies it asynchronously, and clear
 * removes the three consent strings on top of the base keys.
 */
package com.gartetro.iab.storage;

import android.content.Context;
import android.content.SharedPreferences;

import gdpr.SubjectToGdpr;

public class IabV1ConsentStorage extends BaseConsentStorage {

    @Override
    public int getVersion() {
        return 1;
    }

    private static final String KEY_CMP_PRESENT = "IABConsent_CMPPresent";
    private static final String KEY_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";
    private static final String KEY_CONSENT_STRING = "IABConsent_ConsentString";
    private static final String KEY_PURPOSE_CONSENTS = "IABConsent_ParsedPurposeConsents";
    private static final String KEY_VENDOR_CONSENTS = "IABConsent_ParsedVendorConsents";

    @Override
    public void clear() {
        // The base keys are applied by their own editor first, and this editor then removes the v1
        // strings. The CMP-present flag and the subject-to-GDPR value are kept.
        super.clear();
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(KEY_CONSENT_STRING);
        editor.remove(KEY_PURPOSE_CONSENTS);
        editor.remove(KEY_VENDOR_CONSENTS);
        editor.apply();
    }

    @Override
    public String getConsentString() {
        return getPreferences().getString(KEY_CONSENT_STRING, "");
    }

    @Override
    public String getPurposeConsents() {
        // Returns an empty string when unset, so the base position checks return false for every
        // position.
        return getPreferences().getString(KEY_PURPOSE_CONSENTS, "");
    }

    @Override
    public String getVendorConsents() {
        return getPreferences().getString(KEY_VENDOR_CONSENTS, "");
    }

    public boolean isCmpPresent() {
        return getPreferences().getBoolean(KEY_CMP_PRESENT, false);
    }

    public SubjectToGdpr getSubjectToGdpr() {
        // A missing value reads as the GDPRUnknown value before it is converted back to the enum.
        String subjectToGdprValue = getPreferences().getString(KEY_SUBJECT_TO_GDPR, SubjectToGdpr.GDPRUnknown.getValue());
        return SubjectToGdpr.fromValue(subjectToGdprValue);
    }

    public void setCmpPresent(boolean present) {
        getPreferences().edit().putBoolean(KEY_CMP_PRESENT, present).apply();
    }

    public void setConsentString(String consentString) {
        getPreferences().edit().putString(KEY_CONSENT_STRING, consentString).apply();
    }

    public void setConsentTimestamp(long timestamp) {
        // Writes the same timestamp key that the base reads in getConsentTimestamp.
        getPreferences().edit().putLong(KEY_CONSENT_TIMESTAMP, timestamp).apply();
    }

    public void setGoogleAdsPersonalized(boolean personalized) {
        getPreferences().edit().putBoolean(KEY_GOOGLE_ADS_PERSONALIZED, personalized).apply();
    }

    public void setPurposeConsents(String purposeConsents) {
        getPreferences().edit().putString(KEY_PURPOSE_CONSENTS, purposeConsents).apply();
    }

    public void setSubjectToGdpr(SubjectToGdpr subjectToGdpr) {
        // Stored as the enum's string value so that getSubjectToGdpr can convert it back.
        getPreferences().edit().putString(KEY_SUBJECT_TO_GDPR, subjectToGdpr.getValue()).apply();
    }

    public void setVendorConsents(String vendorConsents) {
        getPreferences().edit().putString(KEY_VENDOR_CONSENTS, vendorConsents).apply();
    }

    public IabV1ConsentStorage(Context context) {
        super(context);
    }
}
