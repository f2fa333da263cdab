/*
 * Holds one banner entry (image URL, link, optional ad unit id and timer) and turns JSON responses
 * into lists of them. Either list parser finds a JSON array, either at the top level or inside a
 * "result" object. It hands each element to Builder.fromJsonObject, which yields null on a missing
 * required key. It then keeps only the entries that parsed and have a non-empty image URL.
 * Instances are immutable once built, and equality looks only at the image URL and the link.
 */
package com.telvenia.radioxdevel.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioBanner implements Serializable {

    private static final String LOG_TAG = "RadioBanner";

    public final String imageUrl;

    public final String link;

    /**
     * Null when the JSON entry has no "GoogleAdUnitId" key, because the parser uses optString with
     * a null fallback.
     */
    public final String googleAdUnitId;

    /**
     * When parsed from JSON this is never null: optInt turns a missing or non-numeric "timer" into
     * 0.
     */
    public final Integer timer;

    /**
     * Caches the text built by toString on its first call; the other fields are final, so the
     * cached text stays accurate.
     */
    private String toString;

    public static class Builder {

        // Required parameters
        private String mImageUrl;
        private String mLink;

        // Optional parameters
        private String mGoogleAdUnitId;
        private Integer mTimer;

        /**
         * Lets the list parsers check the image URL before calling build, so entries with an empty
         * image URL are dropped without creating a RadioBanner.
         */
        static String getImageUrl(Builder builder) {

            return builder.mImageUrl;
        }

        public static Builder create(String imageUrl, String link) {

            return new Builder(imageUrl, link);
        }

        /**
         * Returns null instead of throwing when "image_url" or "link" is missing, so callers must
         * null-check the result.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) {

            Builder builder = null;

            try {
                // getString throws for a missing required key, which jumps to the catch block
                // before any optional field is read.
                builder =
                        Builder.create(jsonObject.getString(Keys.IMAGE_URL), jsonObject.getString(Keys.LINK))
                                .addGoogleAdUnitId(jsonObject.optString(Keys.GOOGLE_AD_UNIT_ID, null))
                                .addTimer(jsonObject.optInt(Keys.TIMER));
            } catch (JSONException je) {
                Log.e(getLogTag(), je.toString());
            }

            return builder;
        }

        Builder(String imageUrl, String link) {

            mImageUrl = imageUrl;
            mLink = link;
        }

        public Builder addGoogleAdUnitId(String googleAdUnitId) {

            mGoogleAdUnitId = googleAdUnitId;

            return this;
        }

        public Builder addTimer(Integer timer) {

            mTimer = timer;

            return this;
        }

        public RadioBanner build() {

            return new RadioBanner(mImageUrl, mLink, mGoogleAdUnitId, mTimer);
        }
    }

    /**
     * Reads the "home" array, either from the top level or from a "result" wrapper; for example
     * {"result":{"home":[{"image_url":"a","link":"b"}]}} gives one banner with a null ad unit id
     * and a timer of 0.
     */
    public static ArrayList<RadioBanner> getDashboardBannerListFromJsonObject(
            JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray;

        // The top-level array wins; the "result" object is checked only when the top-level value
        // is missing or is not an array.
        if (jsonObject.optJSONArray(Keys.HOME) == null) {

            if (jsonObject.optJSONObject(Keys.RESULT) == null) {
                jsonArray = null;
            } else {
                jsonObject = jsonObject.optJSONObject(Keys.RESULT);
                jsonArray = jsonObject.optJSONArray(Keys.HOME);
            }
        } else {
            jsonArray = jsonObject.optJSONArray(Keys.HOME);
        }

        ArrayList<RadioBanner> radioBannerList = new ArrayList<>();

        // If neither location holds an array, the method returns an empty list rather than null.
        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {

                // getJSONObject throws if an element is not an object, and that aborts the whole
                // list; a missing key only skips that element.
                Builder builder = Builder.fromJsonObject(jsonArray.getJSONObject(i));

                if (builder != null && !Builder.getImageUrl(builder).equals("")) {

                    radioBannerList.add(builder.build());
                }
            }
        }

        return radioBannerList;
    }

    /**
     * Same lookup and filtering as the dashboard parser, but it reads the "items" array instead of
     * "home".
     */
    public static ArrayList<RadioBanner> getRadioBannerListFromJsonObject(
            JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray;

        if (jsonObject.optJSONArray(Keys.ITEMS) == null) {

            if (jsonObject.optJSONObject(Keys.RESULT) == null) {
                jsonArray = null;
            } else {
                jsonObject = jsonObject.optJSONObject(Keys.RESULT);
                jsonArray = jsonObject.optJSONArray(Keys.ITEMS);
            }
        } else {
            jsonArray = jsonObject.optJSONArray(Keys.ITEMS);
        }

        ArrayList<RadioBanner> radioBannerList = new ArrayList<>();

        if (jsonArray != null) {

            for (int i = 0; i < jsonArray.length(); i++) {

                Builder builder = Builder.fromJsonObject(jsonArray.getJSONObject(i));

                if (builder != null && !Builder.getImageUrl(builder).equals("")) {

                    radioBannerList.add(builder.build());
                }
            }
        }

        return radioBannerList;
    }

    static String getLogTag() {

        return LOG_TAG;
    }

    public RadioBanner(
            String imageUrl,
            String link,
            String googleAdUnitId,
            Integer timer) {

        this.imageUrl = imageUrl;
        this.link = link;
        this.googleAdUnitId = googleAdUnitId;
        this.timer = timer;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RadioBanner that = (RadioBanner) object;

        // The ad unit id and timer are ignored, so two banners that differ only in those fields
        // are equal; hashCode uses the same two fields to stay consistent.
        return Objects.equals(imageUrl, that.imageUrl)
                && Objects.equals(link, that.link);
    }

    @Override
    public int hashCode() {

        return Objects.hash(imageUrl, link);
    }

    @Override
    public String toString() {

        if (toString == null) {

            toString = "RadioBanner{" +
                    "imageUrl='" + imageUrl + '\'' +
                    ", link='" + link + '\'' +
                    ", googleAdUnitId='" + googleAdUnitId + '\'' +
                    ", timer='" + timer + '\'' +
                    ", toString='" + toString + '\'' +
                    '}';
        }

        return toString;
    }

    public interface Keys {

        String IMAGE_URL = "image_url";
        String LINK = "link";
        String GOOGLE_AD_UNIT_ID = "GoogleAdUnitId";
        String TIMER = "timer";
        String ITEMS = "items";
        String HOME = "home";
        String RESULT = "result";
    }
}
