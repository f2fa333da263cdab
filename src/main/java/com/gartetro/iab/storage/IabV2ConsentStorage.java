/*
 * Stores and reads IAB TCF version 2 data under IABTCF_ keys in the default SharedPreferences.
 * Most setters write one key and apply it asynchronously. gdprApplies and the two boolean flags
 * are stored as ints, and publisher restrictions are a family of keys that share one prefix and
 * differ by a per-entry suffix. clear runs after the base class has removed its own keys and
 * removes the consent strings and publisher fields, including every prefixed restriction key. The
 * CMP SDK id, SDK version, policy version and gdprApplies stay stored.
 */
package com.gartetro.iab.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import gdpr.GdprApplies;

public class IabV2ConsentStorage extends BaseConsentStorage {

    @Override
    public int getVersion() {
        return 2;
    }

    private static final String KEY_CMP_SDK_ID = "IABTCF_CmpSdkID";
    private static final String KEY_CMP_SDK_VERSION = "IABTCF_CmpSdkVersion";
    private static final String KEY_POLICY_VERSION = "IABTCF_PolicyVersion";
    private static final String KEY_GDPR_APPLIES = "IABTCF_gdprApplies";
    private static final String KEY_PUBLISHER_CC = "IABTCF_PublisherCC";
    private static final String KEY_PURPOSE_ONE_TREATMENT = "IABTCF_PurposeOneTreatment";
    private static final String KEY_USE_NON_STANDARD_STACKS = "IABTCF_UseNonStandardStacks";
    private static final String KEY_VENDOR_CONSENTS = "IABTCF_VendorConsents";
    private static final String KEY_VENDOR_LEGITIMATE_INTERESTS = "IABTCF_VendorLegitimateInterests";
    private static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    private static final String KEY_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests";
    private static final String KEY_SPECIAL_FEATURES_OPT_INS = "IABTCF_SpecialFeaturesOptIns";
    /**
     * Used as a prefix: each restriction is stored as this text followed by its map key, so key 3
     * is stored as IABTCF_PublisherRestrictions3.
     */
    private static final String KEY_PUBLISHER_RESTRICTIONS = "IABTCF_PublisherRestrictions";
    private static final String KEY_PUBLISHER_CONSENT = "IABTCF_PublisherConsent";
    private static final String KEY_PUBLISHER_LEGITIMATE_INTERESTS = "IABTCF_PublisherLegitimateInterests";
    private static final String KEY_PUBLISHER_CUSTOM_PURPOSES_CONSENTS = "IABTCF_PublisherCustomPurposesConsents";
    private static final String KEY_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS = "IABTCF_PublisherCustomPurposesLegitimateInterests";
    private static final String KEY_TC_STRING = "IABTCF_TCString";


    @Override
    public void clear() {
        // The base removals are applied by a separate editor before this one.
        super.clear();
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.remove(KEY_TC_STRING);
        editor.remove(KEY_PUBLISHER_CC);
        editor.remove(KEY_PURPOSE_ONE_TREATMENT);
        editor.remove(KEY_USE_NON_STANDARD_STACKS);
        editor.remove(KEY_VENDOR_CONSENTS);
        editor.remove(KEY_VENDOR_LEGITIMATE_INTERESTS);
        editor.remove(KEY_PURPOSE_CONSENTS);
        editor.remove(KEY_PURPOSE_LEGITIMATE_INTERESTS);
        editor.remove(KEY_SPECIAL_FEATURES_OPT_INS);
        editor.remove(KEY_PUBLISHER_CONSENT);
        editor.remove(KEY_PUBLISHER_LEGITIMATE_INTERESTS);
        editor.remove(KEY_PUBLISHER_CUSTOM_PURPOSES_CONSENTS);
        editor.remove(KEY_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS);
        // Restriction keys are found by scanning every stored key for the prefix, because their
        // suffixes depend on what was last saved.
        Map<String, ?> allPrefs = getPreferences().getAll();
        for (String key : allPrefs.keySet()) {
            if (key.startsWith(KEY_PUBLISHER_RESTRICTIONS))
                editor.remove(key);
        }

        editor.apply();
    }

    @Override
    public String getConsentString() {
        return getPreferences().getString(KEY_TC_STRING, "");
    }

    @Override
    public String getPurposeConsents() {
        return getPreferences().getString(KEY_PURPOSE_CONSENTS, "");
    }

    @Override
    public String getVendorConsents() {
        return getPreferences().getString(KEY_VENDOR_CONSENTS, "");
    }

    public GdprApplies getGdprApplies() {
        // A missing value reads as -1, the same value setGdprApplies writes for null, before
        // conversion to the enum.
        int gdprAppliesValue = getPreferences().getInt(KEY_GDPR_APPLIES, -1);
        return GdprApplies.fromValue(gdprAppliesValue);
    }

    public void setTcString(String tcString) {
        getPreferences().edit().putString(KEY_TC_STRING, tcString).apply();
    }

    public void setConsentTimestampV2(long timestamp) {
        // Same key as the base timestamp, so getConsentTimestamp returns what this writes.
        getPreferences().edit().putLong(KEY_CONSENT_TIMESTAMP, timestamp).apply();
    }

    public void setGdprApplies(Boolean gdprApplies) {
        int gdprAppliesIntValue;
        // The three states map to ints: null to -1, true to 1 and false to 0.
        if (gdprApplies == null) {
            gdprAppliesIntValue = -1;
        } else {
            gdprAppliesIntValue = (gdprApplies) ? 1 : 0;
        }
        getPreferences().edit().putInt(KEY_GDPR_APPLIES, gdprAppliesIntValue).apply();
    }

    public void setGdprAppliesValue(GdprApplies gdprApplies) {
        // Writes the enum's int value directly, using the same ints that getGdprApplies converts
        // back.
        getPreferences().edit().putInt(KEY_GDPR_APPLIES, gdprApplies.getValue()).apply();
    }

    public void setPurposeOneTreatment(boolean b) {
        // Stored as 1 or 0 rather than as a boolean.
        getPreferences().edit().putInt(KEY_PURPOSE_ONE_TREATMENT, b ? 1 : 0).apply();
    }

    public void setUseNonStandardStacks(boolean b) {
        getPreferences().edit().putInt(KEY_USE_NON_STANDARD_STACKS, b ? 1 : 0).apply();
    }

    public void setCmpSdkId(int cmpSdkId) {
        getPreferences().edit().putInt(KEY_CMP_SDK_ID, cmpSdkId).apply();
    }

    public void setCmpSdkVersion(int cmpSdkVersion) {
        getPreferences().edit().putInt(KEY_CMP_SDK_VERSION, cmpSdkVersion).apply();
    }

    public void setPolicyVersion(int policyVersion) {
        getPreferences().edit().putInt(KEY_POLICY_VERSION, policyVersion).apply();
    }

    public void setPublisherCc(String publisherCc) {
        getPreferences().edit().putString(KEY_PUBLISHER_CC, publisherCc).apply();
    }

    public void setVendorConsentsV2(String vendorConsents) {
        // Writes the same key that getVendorConsents reads, which feeds hasVendorConsent in the
        // base.
        getPreferences().edit().putString(KEY_VENDOR_CONSENTS, vendorConsents).apply();
    }

    public void setVendorLegitimateInterests(String vendorLegitimateInterests) {
        getPreferences().edit().putString(KEY_VENDOR_LEGITIMATE_INTERESTS, vendorLegitimateInterests).apply();
    }

    public void setPurposeConsentsV2(String purposeConsents) {
        // Writes the same key that getPurposeConsents reads, which feeds hasPurposeConsent in the
        // base.
        getPreferences().edit().putString(KEY_PURPOSE_CONSENTS, purposeConsents).apply();
    }

    public void setPurposeLegitimateInterests(String purposeLegitimateInterests) {
        getPreferences().edit().putString(KEY_PURPOSE_LEGITIMATE_INTERESTS, purposeLegitimateInterests).apply();
    }

    public void setSpecialFeaturesOptIns(String specialFeaturesOptIns) {
        getPreferences().edit().putString(KEY_SPECIAL_FEATURES_OPT_INS, specialFeaturesOptIns).apply();
    }

    public void setPublisherRestrictions(Map<String, String> publisherRestrictions) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Old restriction keys are removed first so entries missing from the new map do not
        // linger. The editor carries out all removals before any puts, so a key present in both
        // the old and new data ends up with the new value.
        Map<String, ?> allPrefs = getPreferences().getAll();
        for (String key : allPrefs.keySet()) {
            if (key.startsWith(KEY_PUBLISHER_RESTRICTIONS))
                editor.remove(key);
        }
        // A null map only clears the stored restrictions.
        if (publisherRestrictions != null) {
            for (Map.Entry<String, String> publisherRestrictionEntry : publisherRestrictions.entrySet()) {
                // Each value is stored under the prefix plus its map key, so an entry with key 2
                // and value v is written as IABTCF_PublisherRestrictions2 = v.
                editor.putString(KEY_PUBLISHER_RESTRICTIONS + publisherRestrictionEntry.getKey(), publisherRestrictionEntry.getValue());
            }
        }
        // One apply writes the removals and the new entries together.
        editor.apply();
    }

    public void setPublisherConsent(String publisherConsent) {
        getPreferences().edit().putString(KEY_PUBLISHER_CONSENT, publisherConsent).apply();
    }

    public void setPublisherLegitimateInterests(String publisherLegitimateInterests) {
        getPreferences().edit().putString(KEY_PUBLISHER_LEGITIMATE_INTERESTS, publisherLegitimateInterests).apply();
    }

    public void setPublisherCustomPurposesConsents(String publisherCustomPurposesConsents) {
        getPreferences().edit().putString(KEY_PUBLISHER_CUSTOM_PURPOSES_CONSENTS, publisherCustomPurposesConsents).apply();
    }

    public void setPublisherCustomPurposesLegitimateInterests(String publisherCustomPurposesLegitimateInterests) {
        getPreferences().edit().putString(KEY_PUBLISHER_CUSTOM_PURPOSES_LEGITIMATE_INTERESTS, publisherCustomPurposesLegitimateInterests).apply();
    }

    public IabV2ConsentStorage(Context context) {
        super(context);
    }
}
