/*
 * Describes one radio channel: its identifiers, URLs, service ids and an ordered list of RadioView
 * entries. Builder.fromJsonObject parses the nested "Views" array first through
 * getRadioViewListFromJsonArray. It then reads the required channel id and fills every optional
 * field with optString. The constructor copies the view list into the channel's own list, and
 * getRadioViewList hands out a fresh copy each time. Identity and hashing depend only on the
 * channel id.
 */
package com.telvenia.radioxdevel.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioChannel implements Serializable {

    private static final String LOG_TAG = "RadioChannel";

    public final String mobileAppChannelId;

    public final String mobileAppThemeId;

    public final String name;

    public final String homeUrl;

    public final String bannersUrl;

    public final String bannerTimeout;

    public final String googleCastAppId;

    public final String googleAdId;

    public final String oneSignalAppId;

    public final String hashtag;

    /**
     * Kept private and never returned directly: the constructor copies into it and the getter
     * copies out of it, so outside code cannot add or remove views.
     */
    private final ArrayList<RadioView> radioViewList;

    private String toString;

    public static class Builder {

        // Required parameters
        private String mMobileAppChannelId;

        // Optional parameters
        private String mMobileAppThemeId;
        private String mName;
        private String mHomeUrl;
        private String mBannersUrl;
        private String mBannerTimeout;
        private String mGoogleCastAppId;
        private String mGoogleAdId;
        private String mOneSignalAppId;
        private String mHashtag;
        private ArrayList<RadioView> mRadioViewList;

        public static Builder create(String mobileAppChannelId) {

            return new Builder(mobileAppChannelId);
        }

        /**
         * Throws JSONException when "MobileAppChannelId" or "Views" is missing, or when "Views" is
         * not an array; none of the other keys can make parsing fail.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {

            // The views are parsed before anything else, so a bad view element aborts the parse
            // before the channel fields are read.
            ArrayList<RadioView> radioViewList =
                    RadioChannel.getRadioViewListFromJsonArray(jsonObject.getJSONArray(Keys.VIEWS));

            // optString without a fallback turns each absent optional key into "" rather than
            // null. A channel parsed from JSON therefore never has null optional strings.
            return Builder.create(jsonObject.getString(Keys.MOBILE_APP_CHANNEL_ID))
                    .addMobileAppThemeId(jsonObject.optString(Keys.MOBILE_APP_THEME_ID))
                    .addName(jsonObject.optString(Keys.NAME))
                    .addHomeUrl(jsonObject.optString(Keys.HOME_URL))
                    .addBannersUrl(jsonObject.optString(Keys.BANNERS_URL))
                    .addBannerTimeout(jsonObject.optString(Keys.BANNER_TIMEOUT))
                    .addGoogleCastAppId(jsonObject.optString(Keys.GOOGLE_CAST_APP_ID))
                    .addGoogleAdId(jsonObject.optString(Keys.GOOGLE_AD_UNIT_ID))
                    .addOneSignalAppId(jsonObject.optString(Keys.ONE_SIGNAL_APP_ID))
                    .addHashtag(jsonObject.optString(Keys.HASHTAG))
                    .addRadioViewList(radioViewList);
        }

        /**
         * Package-private, so code outside this package starts a builder through create.
         */
        Builder(String mobileAppChannelId) {
            mMobileAppChannelId = mobileAppChannelId;
        }

        public Builder addBannerTimeout(String bannerTimeout) {
            mBannerTimeout = bannerTimeout;
            return this;
        }

        public Builder addBannersUrl(String bannersUrl) {
            mBannersUrl = bannersUrl;
            return this;
        }

        public Builder addGoogleAdId(String googleAdId) {
            mGoogleAdId = googleAdId;
            return this;
        }

        public Builder addGoogleCastAppId(String googleCastAppId) {
            mGoogleCastAppId = googleCastAppId;
            return this;
        }

        public Builder addHashtag(String hashtag) {
            mHashtag = hashtag;
            return this;
        }

        public Builder addHomeUrl(String homeUrl) {
            mHomeUrl = homeUrl;
            return this;
        }

        public Builder addMobileAppThemeId(String mobileAppThemeId) {
            mMobileAppThemeId = mobileAppThemeId;
            return this;
        }

        public Builder addName(String name) {
            mName = name;
            return this;
        }

        public Builder addOneSignalAppId(String oneSignalAppId) {
            mOneSignalAppId = oneSignalAppId;
            return this;
        }

        /**
         * Stores the caller's list reference as given; the copy is made only when build calls the
         * constructor.
         */
        public Builder addRadioViewList(ArrayList<RadioView> radioViewList) {
            mRadioViewList = radioViewList;
            return this;
        }

        public RadioChannel build() {

            return new RadioChannel(
                    mMobileAppChannelId,
                    mMobileAppThemeId,
                    mName,
                    mHomeUrl,
                    mBannersUrl,
                    mBannerTimeout,
                    mGoogleCastAppId,
                    mGoogleAdId,
                    mOneSignalAppId,
                    mHashtag,
                    mRadioViewList);
        }
    }

    /**
     * Builds the views in array order; getJSONObject throws if an element is not an object, which
     * aborts the whole channel parse.
     */
    public static ArrayList<RadioView> getRadioViewListFromJsonArray(JSONArray jsonArray) throws JSONException {

        ArrayList<RadioView> radioViewList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            RadioView.Builder builder = RadioView.Builder.fromJsonObject(jsonArray.getJSONObject(i));

            // A null builder is skipped rather than added, so the result may be shorter than the
            // JSON array.
            if (builder != null) {
                radioViewList.add(builder.build());
            }
        }

        return radioViewList;
    }

    public RadioChannel(
            String mobileAppChannelId,
            String mobileAppThemeId,
            String name,
            String homeUrl,
            String bannersUrl,
            String bannerTimeout,
            String googleCastAppId,
            String googleAdId,
            String oneSignalAppId,
            String hashtag,
            ArrayList<RadioView> radioViewList) {

        this.mobileAppChannelId = mobileAppChannelId;
        this.mobileAppThemeId = mobileAppThemeId;
        this.name = name;
        this.homeUrl = homeUrl;
        this.bannersUrl = bannersUrl;
        this.bannerTimeout = bannerTimeout;
        this.googleCastAppId = googleCastAppId;
        this.googleAdId = googleAdId;
        this.oneSignalAppId = oneSignalAppId;
        this.hashtag = hashtag;
        // A fresh list is always allocated, so a null argument yields an empty view list instead
        // of a null field.
        this.radioViewList = new ArrayList<>();

        if (radioViewList != null) {

            // Copies only the list itself; the RadioView elements are shared with the caller's
            // list.
            this.radioViewList.addAll(radioViewList);
        }
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RadioChannel that = (RadioChannel) object;

        // Only the channel id decides equality. The id must be non-null, because both this line
        // and hashCode dereference it.
        return this.mobileAppChannelId.equals(that.mobileAppChannelId);
    }

    public ArrayList<RadioView> getRadioViewList() {

        // Each call returns a new list, so changes made by the caller never reach the channel.
        return new ArrayList<>(radioViewList);
    }

    @Override
    public int hashCode() {

        return mobileAppChannelId.hashCode();
    }

    @Override
    public String toString() {

        // Built once and reused. The fields are final and the internal list is never exposed, so
        // the cached text stays accurate.
        if (toString == null) {

            toString = "RadioChannel{" +
                    "mobileAppChannelId='" + mobileAppChannelId + '\'' +
                    ", mobileAppThemeId='" + mobileAppThemeId + '\'' +
                    ", name='" + name + '\'' +
                    ", homeUrl='" + homeUrl + '\'' +
                    ", bannersUrl='" + bannersUrl + '\'' +
                    ", bannerTimeout='" + bannerTimeout + '\'' +
                    ", googleCastAppId='" + googleCastAppId + '\'' +
                    ", googleAdId='" + googleAdId + '\'' +
                    ", oneSignalAppId='" + oneSignalAppId + '\'' +
                    ", hashtag='" + hashtag + '\'' +
                    ", radioViewList=" + radioViewList +
                    '}';
        }

        return toString;
    }

    public interface Keys {

        String MOBILE_APP_CHANNEL_ID = "MobileAppChannelId";
        String MOBILE_APP_THEME_ID = "MobileAppThemeId";
        String NAME = "Name";
        String HOME_URL = "HomeUrl";
        String BANNERS_URL = "BannersUrl";
        String BANNER_TIMEOUT = "BannerTimeout";
        String GOOGLE_CAST_APP_ID = "GoogleCastAppId";
        /**
         * This is the same JSON key text RadioBanner uses for its ad unit id, but here its value
         * fills the googleAdId field.
         */
        String GOOGLE_AD_UNIT_ID = "GoogleAdUnitId";
        String ONE_SIGNAL_APP_ID = "OneSignalAppId";
        String HASHTAG = "HashTag";
        String VIEWS = "Views";
    }
}
