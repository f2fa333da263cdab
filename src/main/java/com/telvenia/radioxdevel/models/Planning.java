/*
 * Parses a schedule JSON response into lists of immutable Planning entries, keyed by day, and
 * offers equality, image and text helpers on each entry. getPlanningMapFromJsonObject finds the
 * days object and hands each day's array to planningListFromJsonArray. That method runs every
 * element through Builder.fromJsonObject and build. The Builder fills fields from optional JSON
 * strings and turns a literal "null" description into an empty string. getImageList and toString
 * compute their result once and keep it in instance fields for later calls.
 */
package com.telvenia.radioxdevel.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Model di classe di un programma per la programmazione
 *
 */
public final class Planning implements Serializable {

    private final static String LOG_TAG = Planning.class.getSimpleName();

    /**
     * Cache filled by the first getImageList call and null until then. The same list object is
     * returned afterwards, so changes a caller makes to it show up in later calls.
     */
    private ArrayList<String> mImageList;
    /**
     * Cached result of toString, built on first use.
     */
    private String toString;

    /**
     * Chiavi Json
     */
    public interface Keys {
        /**
         * Wrapper key tried when the days object is not at the top level.
         */
        String RESULT = "result";
        String DAYS = "days";
        String MON = "mon";
        String TUE = "tue";
        String WED = "wed";
        String THU = "thu";
        String FRI = "fri";
        String SAT = "sat";
        String SUN = "sun";

        /**
         * Field names read from each entry object by Builder.fromJsonObject.
         */
        String TITLE = "title";
        String HOUR_START = "hour_start";
        String HOUR_END = "hour_end";
        String DAY_START = "day_start";
        String DAY_END = "day_end";
        String SHORT_DESCRIPTION = "short_description";
        String DESCRIPTION = "description";
        String THUMBNAIL = "thumbnail";
        String IMAGE = "image";
        String THUMBNAIL_2 = "thumbnail2";
        String IMAGE_2 = "image2";
        String THUMBNAIL_3 = "thumbnail3";
        String IMAGE_3 = "image3";
    }

    public final String title;
    public final String hourStart;
    public final String hourEnd;
    public final String dayStart;
    public final String dayEnd;
    /**
     * The only mutable field. fromJsonObject never sets it, so parsed entries hold null here
     * unless built with addExtra or assigned later.
     */
    public String extra;
    public final String shortDescription;
    public final String description;
    public final String thumbnail;
    public final String image;
    public final String thumbnail2;
    public final String image2;
    public final String thumbnail3;
    public final String image3;

    /**
     * Stores every argument as given; any normalisation happens in the Builder.
     */
    public Planning(String title, String hourStart, String hourEnd, String dayStart, String dayEnd,
                    String extra, String shortDescription, String description, String thumbnail,
                    String image, String thumbnail2, String image2, String thumbnail3, String image3) {
        this.title = title;
        this.hourStart = hourStart;
        this.hourEnd = hourEnd;
        this.dayStart = dayStart;
        this.dayEnd = dayEnd;
        this.extra = extra;
        this.shortDescription = shortDescription;
        this.description = description;
        this.thumbnail = thumbnail;
        this.image = image;
        this.thumbnail2 = thumbnail2;
        this.image2 = image2;
        this.thumbnail3 = thumbnail3;
        this.image3 = image3;
    }

    /**
     * Looks for days at the top level first, then under result; getJSONObject throws JSONException
     * when result or its days is absent. Each key of the days object becomes a map key holding the
     * parsed list for that key: {"days":{"mon":[{...},{...}]}} gives "mon" mapped to two entries.
     * The result is a HashMap, so the key order of the JSON is not kept.
     */
    public static HashMap<String, ArrayList<Planning>> getPlanningMapFromJsonObject(JSONObject jsonObject) throws JSONException {
        HashMap<String, ArrayList<Planning>> planningMap = new HashMap<>();
        JSONObject daysObject = jsonObject.optJSONObject(Keys.DAYS);
        if (daysObject == null)
            daysObject = jsonObject.getJSONObject(Keys.RESULT).getJSONObject(Keys.DAYS);
        if (daysObject != null) {
            Iterator<String> days = daysObject.keys();
            while (days.hasNext()) {
                String dayKey = days.next();
                planningMap.put(dayKey, planningListFromJsonArray(daysObject.optJSONArray(dayKey)));
            }
        }
        return planningMap;
    }

    /**
     * Keeps array order. getJSONObject throws JSONException if an element is not an object, which
     * aborts the whole list. An empty array yields an empty list.
     */
    public static ArrayList<Planning> planningListFromJsonArray(JSONArray planningArray) throws JSONException {
        ArrayList<Planning> planningList = new ArrayList<>();
        for (int i = 0; i < planningArray.length(); i++) {
            planningList.add(Builder.
                    fromJsonObject(planningArray.getJSONObject(i)).build());
        }
        return planningList;
    }

    /**
     * Mutable collector for Planning fields. Each add method overwrites its field and returns the
     * same builder for chaining. build may be called repeatedly, and each call gives a separate
     * Planning holding the current values.
     */
    public static class Builder {

        private String mTitle;
        private String mHourStart;
        private String mHourEnd;
        private String mDayStart;
        private String mDayEnd;
        private String mExtra;
        private String mShortDescription;
        private String mDescription;
        private String mThumbnail;
        private String mImage;
        private String mThumbnail2;
        private String mImage2;
        private String mThumbnail3;
        private String mImage3;

        /**
         * Package-private; create is the public way in.
         */
        Builder(String title) {
            this.mTitle = title;
        }

        public static Builder create(String title) {
            return new Builder(title);
        }

        /**
         * Reads every field except extra with optString, so a missing key becomes an empty string
         * rather than null.
         */
        public static Builder fromJsonObject(JSONObject artistObject) throws JSONException {
            return Builder.create(
                    artistObject.optString(Keys.TITLE)).
                    addHourStart(artistObject.optString(Keys.HOUR_START)).
                    addHourEnd(artistObject.optString(Keys.HOUR_END)).
                    addDayStart(artistObject.optString(Keys.DAY_START)).
                    addDayEnd(artistObject.optString(Keys.DAY_END)).
                    addShortDescription(artistObject.optString(Keys.SHORT_DESCRIPTION)).
                    addDescription(artistObject.optString(Keys.DESCRIPTION)).
                    addThumbnail(artistObject.optString(Keys.THUMBNAIL)).
                    addImage(artistObject.optString(Keys.IMAGE)).
                    addThumbnail2(artistObject.optString(Keys.THUMBNAIL_2)).
                    addImage2(artistObject.optString(Keys.IMAGE_2)).
                    addThumbnail3(artistObject.optString(Keys.THUMBNAIL_3)).
                    addImage3(artistObject.optString(Keys.IMAGE_3));
        }

        public Builder addHourStart(String hourStart) {
            this.mHourStart = hourStart;
            return this;
        }

        public Builder addHourEnd(String hourEnd) {
            this.mHourEnd = hourEnd;
            return this;
        }

        public Builder addDayStart(String dayStart) {
            this.mDayStart = dayStart;
            return this;
        }

        public Builder addDayEnd(String dayEnd) {
            this.mDayEnd = dayEnd;
            return this;
        }

        public Builder addExtra(String extra) {
            this.mExtra = extra;
            return this;
        }

        public Builder addShortDescription(String shortDescription) {
            // A literal "null" text becomes an empty string. The argument must not be null, since
            // equals is called on it.
            this.mShortDescription = shortDescription.equals("null") ? "" : shortDescription;
            return this;
        }

        public Builder addDescription(String description) {
            // Same "null" to empty rule as addShortDescription. The image and time setters keep
            // "null" as is, and getImageList filters it later.
            this.mDescription = description.equals("null") ? "" : description;
            return this;
        }

        public Builder addThumbnail(String thumbnail) {
            this.mThumbnail = thumbnail;
            return this;
        }

        public Builder addImage(String image) {
            this.mImage = image;
            return this;
        }

        public Builder addThumbnail2(String thumbnail2) {
            this.mThumbnail2 = thumbnail2;
            return this;
        }

        public Builder addImage2(String image2) {
            this.mImage2 = image2;
            return this;
        }

        public Builder addThumbnail3(String thumbnail3) {
            this.mThumbnail3 = thumbnail3;
            return this;
        }

        public Builder addImage3(String image3) {
            this.mImage3 = image3;
            return this;
        }

        /**
         * Copies the current builder fields into a new Planning; fields never set stay null.
         */
        public Planning build() {
            return new Planning(mTitle, mHourStart, mHourEnd, mDayStart, mDayEnd, mExtra,
                                mShortDescription, mDescription, mThumbnail, mImage, mThumbnail2,
                                mImage2, mThumbnail3, mImage3);
        }
    }

    /**
     * Compares seven fields: hourStart, hourEnd, title, shortDescription, description, thumbnail
     * and image. Entries that differ only in days, extra or the second and third images count as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        Planning artist = (Planning) obj;
        if (hourStart != null ? !hourStart.equals(artist.hourStart) : artist.hourStart != null)
            return false;
        if (hourEnd != null ? !hourEnd.equals(artist.hourEnd) : artist.hourEnd != null)
            return false;
        if (title != null ? !title.equals(artist.title) : artist.title != null)
            return false;
        if (shortDescription != null ? !shortDescription.equals(artist.shortDescription) : artist.shortDescription != null)
            return false;
        if (description != null ? !description.equals(artist.description) : artist.description != null)
            return false;
        if (thumbnail != null ? !thumbnail.equals(artist.thumbnail) : artist.thumbnail != null)
            return false;
        return image != null ? image.equals(artist.image) : artist.image == null;
    }

    /**
     * Builds the list once from image, image2 and image3 in that order, skipping null, empty and
     * literal "null" values. For example, image "a.jpg", image2 "null" and image3 "c.jpg" give
     * ["a.jpg", "c.jpg"].
     */
    public ArrayList<String> getImageList() {
        if (mImageList == null) {
            mImageList = new ArrayList<>();
            if (image != null && !image.equals(""))
                if (!image.equals("null"))
                    mImageList.add(image);
            if (image2 != null && !image2.equals(""))
                if (!image2.equals("null"))
                    mImageList.add(image2);
            if (image3 != null && !image3.equals(""))
                if (!image3.equals("null"))
                    mImageList.add(image3);
        }
        return mImageList;
    }

    /**
     * Hashes the same seven fields that equals compares, so equal entries share a hash. Each step
     * multiplies the running value by 31 and adds the next field's hash, or 0 for null.
     */
    @Override
    public int hashCode() {
        int result = hourStart != null ? hourStart.hashCode() : 0;
        result = 31 * result + (hourEnd != null ? hourEnd.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (thumbnail != null ? thumbnail.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        return result;
    }

    /**
     * Built on the first call and reused, so the text shows extra as it was at that time. It
     * leaves out the day fields and the second and third image fields.
     */
    @Override
    public String toString() {
        if (toString == null) {
            toString = "Planning{" +
                    "hourStart='" + hourStart + '\'' +
                    ", hourEnd='" + hourEnd + '\'' +
                    ", extra='" + extra + '\'' +
                    ", title='" + title + '\'' +
                    ", shortDescription='" + shortDescription + '\'' +
                    ", description='" + description + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }
        return toString;
    }

}
