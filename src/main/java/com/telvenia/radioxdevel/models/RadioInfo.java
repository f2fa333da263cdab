/*
 * Holds one station's app settings as an immutable, serializable value that is built from a JSON
 * object through the nested Builder. Builder.fromJsonObject needs the mobile-app id key and reads
 * every other key optionally, passing each through an add method. Most add methods turn the text
 * "null" into an empty string, and the home-URL and mobile-phone values are split on commas into
 * first and second entries. build() passes the collected fields to the constructor, which keeps
 * the extra JSON as text that getExtra parses again on each call. Equality and hashing use only
 * mobileAppId and lastModified.
 */
package com.telvenia.radioxdevel.models;

import android.util.Log;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class RadioInfo implements Serializable {

    private static final String LOG_TAG = "RadioInfo";

    /**
     * Names of the JSON fields; those from MOBILE_APP_ID through EXTRA are the ones
     * Builder.fromJsonObject reads.
     */
    public interface Keys {
        String MOBILE_APP_ID = "MobileAppId";
        String MASTERDATA_ACCOUNT_ID = "MasterdataAccountId";
        String USER_ID = "UserId";
        String NAME_ON_DEVICE = "NameOnDevice";
        String LANG = "Lang";
        String FACEBOOK_APP_ID = "FacebookAppId";
        String PRIVACY_URL = "PrivacyUrl";
        String COOKIE_URL = "CookieUrl";
        String PLAY_STORE_URL = "AndroidStoreUrl";
        String HOME_URL = "HomeUrl";
        String EMAIL = "Email";
        String DESCRIPTION = "Description";
        String MOBILE_PHONE = "MobilePhone";
        String SLOGAN = "Slogan";
        String LAST_MODIFIED = "LastModified";
        String BRAND_TYPE = "BrandType";
        String INONDA_STATION_ID = "InondaStationId";
        String TELEGRAM = "Telegram";
        String EXTRA = "Extra";

        String LINK = "Link";
        String IMAGE_URL = "ImageUrl";
        String AUDIO_LIVE = "Audio_live";
        String AUDIO_ONDEMAND = "Audio_ondemand";
        String VIDEO_LIVE = "Video_live";
        String VIDEO_ONDEMAND = "Video_ondemand";
        String NET_BUFFER = "NetBuffer";
        String NET_PREBUFFER = "NetPrebuffer";
        String IS_GEO_STREAM = "IsGeoStream";
        String BANNER_HOME = "BannerHome";
        String BASS_CONFIG = "BASSConfig";
        String RESTART_FROM_STALL = "RestartFromStall";
        String ANDROID_TEST = "Android_test";
        String ANDROID = "Android";
        String VAST_ENABLED_TEST = "Enabled_test";
        String VAST_ENABLED = "Enabled";
        String VAST_TAG_URL = "Vast_tag_url";
    }

    /**
     * Cache for toString(), filled on the first call; because every field is final, the cached
     * text never goes stale.
     */
    private String toString;

    public final String mobileAppId;
    public final String masterdataAccountId;
    public final String userId;
    public final String nameOnDevice;
    public final String lang;
    public final String facebookAppId;
    public final String privacyUrl;
    public final String cookieUrl;
    public final String playStoreUrl;
    public final String homeUrl;
    /**
     * Second comma-separated entry of the HomeUrl value, or empty when there is only one entry.
     */
    public final String homeUrl2;
    public final String email;
    public final String description;
    public final String mobilePhone;
    /**
     * Second comma-separated entry of the MobilePhone value, or empty when there is only one
     * entry.
     */
    public final String phone;
    public final String slogan;
    public final String lastModified;
    public final String brandType;
    public final String inondaStationId;
    public final String telegram;
    /**
     * Extra JSON kept as text; getExtra builds a new JSONObject from it each time it is called.
     */
    public final String extra;

    public RadioInfo(
            String mobileAppId, String masterdataAccountId, String userId, String nameOnDevice, String lang,
            String facebookAppId, String privacyUrl, String cookieUrl, String playStoreUrl, String homeUrl,
            String homeUrl2, String email, String description, String mobilePhone, String phone, String slogan,
            String lastModified, String brandType, String inondaStationId, String telegram, JSONObject extra) {
        this.mobileAppId = mobileAppId;
        this.masterdataAccountId = masterdataAccountId;
        this.userId = userId;
        this.nameOnDevice = nameOnDevice;
        this.lang = lang;
        this.facebookAppId = facebookAppId;
        this.privacyUrl = privacyUrl;
        this.cookieUrl = cookieUrl;
        this.playStoreUrl = playStoreUrl;
        this.homeUrl = homeUrl;
        this.homeUrl2 = homeUrl2;
        this.email = email;
        this.description = description;
        this.mobilePhone = mobilePhone;
        this.phone = phone;
        this.slogan = slogan;
        this.lastModified = lastModified;
        this.brandType = brandType;
        this.inondaStationId = inondaStationId;
        this.telegram = telegram;
        // extra must not be null or this call throws NullPointerException; addExtra swaps a null
        // for an empty object, but a Builder on which addExtra was never called still passes null.
        this.extra = extra.toString();
    }

    /**
     * Two instances are equal when mobileAppId and lastModified match, even if every other field
     * differs.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;

        if (obj == null || obj.getClass() != RadioInfo.class) return false;

        return Objects.equals(mobileAppId, ((RadioInfo) obj).mobileAppId) &&
                Objects.equals(lastModified, ((RadioInfo) obj).lastModified);
    }

    /**
     * Returns a newly parsed object, so changes a caller makes to it do not reach the stored text.
     * Returns null if parsing throws, so callers must handle null. Logs the raw text at debug
     * level on every call.
     */
    public JSONObject getExtra() {
        JSONObject json = null;

        try {
            json = new JSONObject(extra);
            Log.d(LOG_TAG, "getExtra " + extra);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
        }

        return json;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps equal objects in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mobileAppId, lastModified);
    }

    /**
     * The text leaves out homeUrl2 and extra.
     */
    @Override
    public String toString() {
        if (toString == null)
            toString =
                    "RadioInfo{" +
                            "mobileAppId='" + mobileAppId + "'" +
                            ", masterdataAccountId='" + masterdataAccountId + "'" +
                            ", userId='" + userId + "'" +
                            ", nameOnDevice='" + nameOnDevice + "'" +
                            ", lang='" + lang + "'" +
                            ", facebookAppId='" + facebookAppId + "'" +
                            ", privacyUrl='" + privacyUrl + "'" +
                            ", cookieUrl='" + cookieUrl + "'" +
                            ", playStoreUrl='" + playStoreUrl + "'" +
                            ", homeUrl='" + homeUrl + "'" +
                            ", email='" + email + "'" +
                            ", description='" + description + "'" +
                            ", mobilePhone='" + mobilePhone + "'" +
                            ", phone='" + phone + "'" +
                            ", slogan='" + slogan + "'" +
                            ", lastModified='" + lastModified + "'" +
                            ", brandType='" + brandType + "'" +
                            ", inondaStationId='" + inondaStationId + "'" +
                            ", telegram='" + telegram + "'" +
                            '}';

        return toString;
    }

    /**
     * Every field starts as null, and the add methods can be chained in any order. build() passes
     * on whatever has been set, so a string field that was never added reaches the object as null.
     */
    public static class Builder {

        private String mMobileAppId, mMasterdataAccountId, mUserId, mNameOnDevice, mLang, mFacebookAppId;
        private String mInondaStationId, mPrivacyUrl, mCookieUrl, mPlayStoreUrl, mHomeUrl, mHomeUrl2;
        private String mEmail, mDescription, mMobilePhone, mPhone, mSlogan, mLastModified, mBrandType;
        private String mTelegram;
        private JSONObject mExtra;

        /**
         * Package-private; code outside the package starts a Builder with create().
         */
        Builder(final String mobileAppId) {
            mMobileAppId = mobileAppId;
        }

        public static Builder create(final String mobileAppId) {
            return new Builder(mobileAppId);
        }

        /**
         * getString throws JSONException when MobileAppId is missing. optString returns "" for any
         * other missing key, so no add method here ever receives null.
         */
        public static Builder fromJsonObject(final JSONObject jsonObject) throws JSONException {
            // HomeUrl is read twice, feeding the first entry to addHomeUrl and the second to
            // addHomeUrl2. MobilePhone is read twice in the same way for the mobile phone and the
            // phone. For example, "first,second" yields "first" and "second".
            return create(jsonObject.getString(Keys.MOBILE_APP_ID))
                    .addMasterdataAccountId(jsonObject.optString(Keys.MASTERDATA_ACCOUNT_ID))
                    .addUserId(jsonObject.optString(Keys.USER_ID))
                    .addNameOnDevice(jsonObject.optString(Keys.NAME_ON_DEVICE))
                    .addLang(jsonObject.optString(Keys.LANG))
                    .addFacebookAppId(jsonObject.optString(Keys.FACEBOOK_APP_ID))
                    .addPrivacyUrl(jsonObject.optString(Keys.PRIVACY_URL))
                    .addCookieUrl(jsonObject.optString(Keys.COOKIE_URL))
                    .addPlayStoreUrl(jsonObject.optString(Keys.PLAY_STORE_URL))
                    .addHomeUrl(jsonObject.optString(Keys.HOME_URL))
                    .addHomeUrl2(jsonObject.optString(Keys.HOME_URL))
                    .addEmail(jsonObject.optString(Keys.EMAIL))
                    .addDescription(jsonObject.optString(Keys.DESCRIPTION))
                    .addMobilePhone(jsonObject.optString(Keys.MOBILE_PHONE))
                    .addPhone(jsonObject.optString(Keys.MOBILE_PHONE))
                    .addSlogan(jsonObject.optString(Keys.SLOGAN))
                    .addLastModified(jsonObject.optString(Keys.LAST_MODIFIED))
                    .addBrandType(jsonObject.optString(Keys.BRAND_TYPE))
                    .addInondaStationId(jsonObject.optString(Keys.INONDA_STATION_ID))
                    .addTelegram(jsonObject.optString(Keys.TELEGRAM))
                    .addExtra(jsonObject.optJSONObject(Keys.EXTRA));
        }

        public Builder addBrandType(final String brandType) {
            mBrandType = brandType;
            return this;
        }

        public Builder addCookieUrl(final String cookieUrl) {
            // Calling equals on the argument means a null argument throws NullPointerException;
            // the same holds for every add method that tests for "null".
            mCookieUrl = cookieUrl.equals("null") ? "" : cookieUrl;
            return this;
        }

        public Builder addDescription(final String description) {
            mDescription = description;
            return this;
        }

        public Builder addEmail(final String email) {
            mEmail = email.equals("null") ? "" : email;
            return this;
        }

        public Builder addExtra(final JSONObject extra) {
            // An absent Extra becomes an empty object, so the constructor always gets an object
            // here when fromJsonObject is used.
            mExtra = extra == null ? new JSONObject() : extra;
            return this;
        }

        public Builder addFacebookAppId(final String facebookAppId) {
            mFacebookAppId = facebookAppId.equals("null") ? "" : facebookAppId;
            return this;
        }

        public Builder addHomeUrl(final String homeUrl) {
            // The "null" check runs before trimming and splitting. For example, "first,second"
            // gives "first", " x , y " gives "x " with its trailing space kept, and "" gives ""
            // because split returns a single empty entry.
            mHomeUrl = (homeUrl.equals("null") ? "" : homeUrl).trim().split(",")[ 0 ];
            return this;
        }

        public Builder addHomeUrl2(final String homeUrl) {
            // Only the second entry is used, and any third entry is ignored. The entry is not
            // trimmed, so "a, b" gives " b". A whole value of "null" has only one entry and so
            // gives "".
            String url = homeUrl.trim().split(",").length > 1 ? homeUrl.trim().split(",")[ 1 ] : "";

            mHomeUrl2 = url.equals("null") ? "" : url;
            return this;
        }

        public Builder addInondaStationId(final String inondaStationId) {
            // Both "null" and "0" count as no station id and become "".
            mInondaStationId = (inondaStationId.equals("null") || inondaStationId.equals("0")) ? "" : inondaStationId;
            return this;
        }

        public Builder addLang(final String lang) {
            mLang = lang;
            return this;
        }

        public Builder addLastModified(final String lastModified) {
            mLastModified = lastModified;
            return this;
        }

        public Builder addMasterdataAccountId(final String masterdataAccountId) {
            mMasterdataAccountId = masterdataAccountId.equals("null") ? "" : masterdataAccountId;
            return this;
        }

        public Builder addMobilePhone(final String mobilePhone) {
            // Uses the same rule as addHomeUrl: "null" becomes empty, then the trimmed text is cut
            // at the first comma.
            mMobilePhone = (mobilePhone.equals("null") ? "" : mobilePhone).trim().split(",")[ 0 ];
            return this;
        }

        public Builder addNameOnDevice(final String nameOnDevice) {
            mNameOnDevice = nameOnDevice;
            return this;
        }

        /**
         * Despite the parameter name, this keeps the second comma-separated entry of the
         * mobile-phone text. For example, "111,222" gives "222", and a single number gives "".
         */
        public Builder addPhone(final String mobilePhone) {
            String phone = mobilePhone.trim().split(",").length > 1 ? mobilePhone.trim().split(",")[ 1 ] : "";
            mPhone = phone.equals("null") ? "" : phone;
            return this;
        }

        public Builder addPlayStoreUrl(final String playStoreUrl) {
            mPlayStoreUrl = playStoreUrl;
            return this;
        }

        public Builder addPrivacyUrl(final String privacyUrl) {
            mPrivacyUrl = privacyUrl.equals("null") ? "" : privacyUrl;
            return this;
        }

        public Builder addSlogan(final String slogan) {
            mSlogan = slogan;
            return this;
        }

        public Builder addTelegram(final String telegram) {
            mTelegram = telegram.equals("null") ? "" : telegram;
            return this;
        }

        public Builder addUserId(final String userId) {
            mUserId = userId;
            return this;
        }

        /**
         * addExtra must have been called before this, or the constructor throws when it converts
         * extra to text.
         */
        public RadioInfo build() {
            return new RadioInfo(
                    mMobileAppId, mMasterdataAccountId, mUserId, mNameOnDevice, mLang, mFacebookAppId,
                    mPrivacyUrl, mCookieUrl, mPlayStoreUrl, mHomeUrl, mHomeUrl2, mEmail, mDescription,
                    mMobilePhone, mPhone, mSlogan, mLastModified, mBrandType, mInondaStationId,
                    mTelegram, mExtra);
        }
    }
}
