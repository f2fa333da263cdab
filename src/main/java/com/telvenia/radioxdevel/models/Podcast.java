/*
 * Turns podcast catalogue JSON into sorted maps of immutable Podcast objects and searches those
 * maps with a free-text query. podcastMainCategoryMapFromJsonObject splits the items into main
 * categories, and podcastMapFromJsonObject turns each one into category lists sorted by
 * ValueComparator. podcastListFromJsonArray builds each Podcast through Builder.fromJsonObject,
 * using a generated id whose third "~" part becomes the category name. Builder.fromChartSong is a
 * second route that wraps a Song. getPodcastByQuery walks the resulting two-level map with
 * matched, trying series keys, then category keys, then titles.
 */
package com.telvenia.radioxdevel.models;

import android.util.Log;

import com.telvenia.radioxdevel.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Model di classe di un podcast
 *
 */
public final class Podcast implements Serializable {

    private final static String LOG_TAG = Podcast.class.getSimpleName();

    /**
     * Cached toString text, built on the first call.
     */
    private String toString;

    /**
     * Chiavi Json
     */
    public interface Keys {
        String RESULT = "result";
        String ITEMS = "items";
        String TITLE = "title";
        String SUB_TITLE = "subtitle";
        String SHORT_DESCRIPTION = "short_description";
        String DESCRIPTION = "description";
        String MEDIA = "media";
        String TOKEN = "token";
        String LINK = "link";
        String THUMBNAIL = "thumbnail";
        String IMAGE = "image";
        String CATEGORY_NAME = "categoryName";
        String MAIN_CATEGORY_IMAGE = "mainCategoryImage";
        String CATEGORY_IMAGE = "categoryImage";
        String CATEGORY_DESCRIPTION = "categoryDescription";
        String TYPE = "type";
        /**
         * Numeric field that sets category sort order through ValueComparator; when absent it
         * reads as 0.
         */
        String INDEX = "_index";
        /**
         * Separator in generated media ids. It is used literally here and as a regex by split,
         * where it has no special meaning.
         */
        String SPL = "~";
        String PODCAST = "Podcast";
        String VIDEOS = "videos";
    }

    public final String title;
    public final String subTitle;
    public final String shortDescription;
    public final String description;
    public final String media;
    /**
     * For podcasts built from JSON, this is the generated "podcast_id~extra~category~n" string.
     * For chart songs it is the category name passed to fromChartSong.
     */
    public final String mediaId;
    public final String token;
    public final String link;
    public final String thumbnail;
    public final String image;
    public final String categoryName;
    public final String mainCategoryImage;
    public final String categoryImage;
    public final String categoryDescription;
    public final String type;
    public final int index;
    /**
     * Song this podcast wraps. Only fromChartSong sets it; other routes leave it null.
     */
    public final Song sourceSong;
    /**
     * Private copy owned by this object; getVideoPodcastList hands out copies, so the list itself
     * cannot be changed from outside. The VideoPodcast elements are shared.
     */
    private final ArrayList<VideoPodcast> videoPodcastList;

    public Podcast(String title, String subTitle, String shortDescription, String description,
                   String media, String mediaId, String token, String link, String thumbnail,
                   String image, String categoryName, String mainCategoryImage, String categoryImage,
                   String categoryDescription, String type, int index,
                   ArrayList<VideoPodcast> videoPodcastList, Song sourceSong) {
        this.title = title;
        this.subTitle = subTitle;
        this.shortDescription = shortDescription;
        this.description = description;
        this.media = media;
        this.mediaId = mediaId;
        this.token = token;
        this.link = link;
        this.thumbnail = thumbnail;
        this.image = image;
        this.categoryName = categoryName;
        this.mainCategoryImage = mainCategoryImage;
        this.categoryImage = categoryImage;
        this.categoryDescription = categoryDescription;
        this.type = type;
        this.index = index;
        // Copies into a fresh list so later changes to the argument do not reach this object; null
        // gives an empty list.
        this.videoPodcastList = new ArrayList<>();
        if (videoPodcastList != null)
            this.videoPodcastList.addAll(videoPodcastList);
        this.sourceSong = sourceSong;
    }

    /**
     * Searches in three passes and returns the first hit, following each TreeMap's key order. A
     * series key matching the query gives the first podcast of that series' first category.
     * Failing that, a matching category key gives that category's first podcast. Failing that, the
     * first podcast whose title matches is returned. A null map or query, an empty category map or
     * an empty list throws inside the try; the exception is logged and ends the whole search with
     * null. No match at all also gives null.
     */
    public static Podcast getPodcastByQuery(TreeMap<String, TreeMap<String, ArrayList<Podcast>>> PodcastTreeMapHashMap, String mQuery) {
        Log.d(LOG_TAG, "getPodcastByQuery 0 query " + mQuery);
        Podcast podcast;
        try {
            for (String seriesKey : PodcastTreeMapHashMap.keySet()) {
                Log.d(LOG_TAG, "getPodcastByQuery 1 seriesKey " + seriesKey);
                if (matched(mQuery, seriesKey)) {
                    TreeMap<String, ArrayList<Podcast>> podcastTreeMapHashMap = PodcastTreeMapHashMap.get(seriesKey);
                    // toArray()[0] is the lowest key under the inner map's comparator. For maps
                    // built by podcastMapFromJsonObject, that is the category with the smallest
                    // index.
                    podcast = podcastTreeMapHashMap.get(podcastTreeMapHashMap.keySet().toArray()[0]).get(0);
                    Log.d(LOG_TAG, "getPodcastByQuery 1 podcast " + podcast.title);
                    return podcast;
                }
            }
            for (String seriesKey : PodcastTreeMapHashMap.keySet()) {
                Log.d(LOG_TAG, "getPodcastByQuery 2 seriesKey " + seriesKey);
                TreeMap<String, ArrayList<Podcast>> podcastTreeMapHashMap = PodcastTreeMapHashMap.get(seriesKey);
                for (String categoryKey : podcastTreeMapHashMap.keySet()) {
                    Log.d(LOG_TAG, "getPodcastByQuery 2 categoryKey " + categoryKey);
                    if (matched(mQuery, categoryKey)) {
                        podcast = podcastTreeMapHashMap.get(categoryKey).get(0);
                        Log.d(LOG_TAG, "getPodcastByQuery 2 podcast " + podcast.title);
                        return podcast;
                    }
                }
            }
            for (String seriesKey : PodcastTreeMapHashMap.keySet()) {
                Log.d(LOG_TAG, "getPodcastByQuery 3 seriesKey " + seriesKey);
                TreeMap<String, ArrayList<Podcast>> podcastTreeMapHashMap = PodcastTreeMapHashMap.get(seriesKey);
                for (String categoryKey : podcastTreeMapHashMap.keySet()) {
                    Log.d(LOG_TAG, "getPodcastByQuery 3 categoryKey " + categoryKey);
                    ArrayList<Podcast> podcastTreeMap = podcastTreeMapHashMap.get(categoryKey);
                    for (Podcast podcasts : podcastTreeMap) {
                        Log.d(LOG_TAG, "getPodcastByQuery 3 podcasts " + podcasts.title);
                        if (matched(mQuery, podcasts.title)) {
                            podcast = podcasts;
                            Log.d(LOG_TAG, "getPodcastByQuery 3 podcast " + podcast.title);
                            return podcast;
                        }
                    }
                }
            }
        } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
            Log.d(LOG_TAG, "getPodcastByQuery 4");
            Log.e(LOG_TAG, e.toString());
        }
        Log.d(LOG_TAG, "getPodcastByQuery 5");
        return null;
    }

    /**
     * Case-insensitive containment in either direction: query "Morning Show Live" matches key
     * "morning show", and query "show" matches key "Morning Show Live". An empty key matches every
     * query. If neither side contains the other and the query contains "telegiornale sicilia", the
     * check is repeated with "sicilia local news" as the query. That alias does not contain the
     * trigger, so the recursion stops after one level. Null arguments throw NullPointerException.
     */
    public static boolean matched(String mQuery, String keyName) {
        boolean matchedBase = mQuery.toLowerCase().contains(keyName.toLowerCase()) ||
                keyName.toLowerCase().contains(mQuery.toLowerCase());
        if (matchedBase)
            return true;
        else if (mQuery.toLowerCase().contains("telegiornale sicilia"))
            return matched("sicilia local news", keyName);
        return false;
    }

    /**
     * Uses "default" as the extra part of every generated media id.
     */
    public static TreeMap<String, ArrayList<Podcast>> podcastMapFromJsonObject(JSONObject jsonObject) throws JSONException {
        return podcastMapFromJsonObject(jsonObject, "default");
    }

    /**
     * Each element gets the id "podcast_id~<extraKey>~<categoryKey>~<position>". For example,
     * extra "default", category "news" and position 2 give "podcast_id~default~news~2", from which
     * fromJsonObject takes "news" as the category name. A "~" inside extraKey would shift that
     * third part.
     */
    public static ArrayList<Podcast> podcastListFromJsonArray(String extraKey, String categoryKey, JSONArray artistsArray) throws JSONException {
        ArrayList<Podcast> podcastList = new ArrayList<>();
        for (int i = 0; i < artistsArray.length(); i++) {
            podcastList.add(Builder.fromJsonObject(
                    "podcast_id" + Keys.SPL + extraKey + Keys.SPL + categoryKey + Keys.SPL + i,
                    artistsArray.getJSONObject(i)).build());
        }
        return podcastList;
    }

    /**
     * Orders category keys by the index of the first podcast in each key's list, breaking ties
     * with plain string order. With base {"b":[index 1], "a":[index 1], "c":[index 0]} the order
     * is c, a, b. The comparator reads base on every call, so base must hold all keys before they
     * are inserted. It must not change while the sorted map is in use, or lookups can disagree
     * with the stored order.
     */
    public static class ValueComparator implements Comparator<String> {

        Map<String, ArrayList<Podcast>> base;

        public ValueComparator(Map<String, ArrayList<Podcast>> base) {
            this.base = base;
        }

        @Override
        public int compare(String a, String b) {
            int a_index = 0;
            int b_index = 0;
            // A missing key, empty list or null entry sets that key's index to 0, so every key
            // keeps one index and the order stays consistent.
            try {
                a_index = base.get(a).get(0).index;
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.toString());
                a_index = 0;
            }
            try {
                b_index = base.get(b).get(0).index;
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.toString());
                b_index = 0;
            }
            if (a_index > b_index)
                return 1;
            else if (a_index == b_index)
                return a.compareTo(b);
            else
                return -1;
        }
    }

    public static TreeMap<String, ArrayList<Podcast>> podcastMapFromJsonObject(JSONObject jsonObject, String extra)
            throws JSONException {
        // Natural string order for now; this map only gathers the lists the comparator looks up.
        TreeMap<String, ArrayList<Podcast>> podcastMap = new TreeMap<>();
        // Finds items at the top level, then under result, and otherwise treats the whole object
        // as the items object. That last fallback lets the per-main-category objects be passed in
        // directly.
        JSONObject jsonItems = jsonObject.optJSONObject(Keys.ITEMS);
        if (jsonItems == null && (jsonObject.optJSONObject(Keys.RESULT) != null))
            jsonItems = jsonObject.optJSONObject(Keys.RESULT).optJSONObject(Keys.ITEMS);
        if (jsonItems == null)
            jsonItems = jsonObject;
        Iterator<String> categories = jsonItems.keys();
        while (categories.hasNext()) {
            String categoryKey = categories.next();
            JSONArray categoryArray = jsonItems.optJSONArray(categoryKey);
            // Only array values become categories; other values, such as nested objects or
            // strings, are skipped.
            if (categoryArray != null) {
                podcastMap.put(categoryKey, podcastListFromJsonArray(
                        extra,
                        categoryKey,
                        categoryArray));
            }
        }
        // podcastMap is complete at this point, so every key the comparator meets during putAll is
        // present in its base.
        ValueComparator bvc = new ValueComparator(podcastMap);
        TreeMap<String, ArrayList<Podcast>> sorted_map = new TreeMap<>(bvc);
        sorted_map.putAll(podcastMap);
        return sorted_map;
    }

    /**
     * Requires items at the top level or under result; otherwise jsonItems stays null and keys()
     * throws NullPointerException. Each main category object becomes an index-sorted category map,
     * and its key is used as the extra part of the generated ids.
     */
    public static TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastMainCategoryMapFromJsonObject(JSONObject jsonObject)
            throws JSONException {
        TreeMap<String, TreeMap<String, ArrayList<Podcast>>> podcastMainCategoryMap = new TreeMap<>();
        JSONObject jsonItems = jsonObject.optJSONObject(Keys.ITEMS);
        if (jsonItems == null && (jsonObject.optJSONObject(Keys.RESULT) != null))
            jsonItems = jsonObject.optJSONObject(Keys.RESULT).optJSONObject(Keys.ITEMS);
        Iterator<String> mainCategories = jsonItems.keys();
        while (mainCategories.hasNext()) {
            String mainCategoryKey = mainCategories.next();
            Log.d(LOG_TAG, "podcastMainCategoryMapFromJsonObject key " + mainCategoryKey);
            JSONObject mainCategoryArray = jsonItems.optJSONObject(mainCategoryKey);
            // A value that is not an object means the items hold categories directly. A "default"
            // entry is then parsed from the whole response and the loop ends, keeping any main
            // categories already added.
            if (mainCategoryArray == null) {
                podcastMainCategoryMap.put("default", podcastMapFromJsonObject(jsonObject, "default"));
                return podcastMainCategoryMap;
            }
            podcastMainCategoryMap.put(mainCategoryKey, podcastMapFromJsonObject(mainCategoryArray, mainCategoryKey));
        }
        return podcastMainCategoryMap;
    }

    /**
     * Collects Podcast fields through chained add methods. Text setters turn a literal "null" into
     * an empty string, and several also pass text through ImageUtils.htmlToString. Arguments must
     * be non-null except where a setter checks for null itself.
     */
    public static class Builder {

        private String mTitle;
        private String mSubTitle;
        private String mShortDescription;
        private String mDescription;
        private String mMedia;
        private String mMediaId;
        private String mToken;
        private String mLink;
        private String mThumbnail;
        private String mImage;
        private String mCategoryName;
        private String mMainCategoryImage;
        private String mCategoryImage;
        private String mCategoryDescription;
        private String mType;
        private int mIndex;
        private ArrayList<VideoPodcast> mVideoPodcastList;
        private Song mSourceSong;

        Builder(String title, String media) {
            this.mTitle = title;
            this.mMedia = media;
        }

        /**
         * The title goes through ImageUtils.htmlToString, and each space in media becomes "%20",
         * so "a b.mp3" gives "a%20b.mp3". media must not be null.
         */
        public static Builder create(String title, String media) {
            return new Builder(ImageUtils.htmlToString(title), media.replaceAll(" ", "%20"));
        }

        /**
         * Reads all text fields with optString, so missing keys become empty strings. The category
         * name comes from the id rather than the JSON, so the id must split into at least three
         * "~" parts. A missing _index gives 0, and the video list is set only when videos is an
         * array.
         */
        public static Builder fromJsonObject(String id, JSONObject podcastObject) throws JSONException {
            Builder builder = Builder.create(
                    podcastObject.optString(Keys.TITLE),
                    podcastObject.optString(Keys.MEDIA)).
                    addMediaId(id).
                    addToken(podcastObject.optString(Keys.TOKEN)).
                    addLink(podcastObject.optString(Keys.LINK)).
                    addSubTitle(podcastObject.optString(Keys.SUB_TITLE)).
                    addShortDescription(podcastObject.optString(Keys.SHORT_DESCRIPTION)).
                    addDescription(podcastObject.optString(Keys.DESCRIPTION)).
                    addThumbnail(podcastObject.optString(Keys.THUMBNAIL)).
                    addImage(podcastObject.optString(Keys.IMAGE)).
                    addCategoryName(id.split(Keys.SPL)[2]).
                    addMainCategoryImage(podcastObject.optString(Keys.MAIN_CATEGORY_IMAGE)).
                    addCategoryImage(podcastObject.optString(Keys.CATEGORY_IMAGE)).
                    addCategoryDescription(podcastObject.optString(Keys.CATEGORY_DESCRIPTION)).
                    addType(podcastObject.optString(Keys.TYPE)).
                    addIndex(podcastObject.optInt(Keys.INDEX));
            JSONArray videoArray = podcastObject.optJSONArray(Keys.VIDEOS);
            if (videoArray != null)
                builder.addVideoPodcastList(VideoPodcast.getVideoPodcastListFromJsonArray(videoArray));
            return builder;
        }

        /**
         * Wraps a chart Song. The title becomes "artist - title", and song.image fills thumbnail,
         * image and category image. The categoryName argument becomes the media id, while the
         * category name comes from the song.
         */
        public static Builder fromChartSong(String categoryName, Song song) {
            return Builder.create(
                    song.artist + " - " + song.title,
                    song.media).
                    addThumbnail(song.image).
                    addImage(song.image).
                    addCategoryName(song.categoryName).
                    addMediaId(categoryName).
                    addCategoryImage(song.image).
                    addSourceSong(song);
        }

        public Builder addSubTitle(String subTitle) {
            this.mSubTitle = ImageUtils.htmlToString(subTitle.equals("null") ? "" : subTitle);
            return this;
        }

        public Builder addShortDescription(String shortDescription) {
            this.mShortDescription = ImageUtils.htmlToString(shortDescription.equals("null") ? "" : shortDescription);
            return this;
        }

        public Builder addDescription(String description) {
            this.mDescription = ImageUtils.htmlToString(description.equals("null") ? "" : description);
            return this;
        }

        public Builder addMediaId(String mediaId) {
            this.mMediaId = mediaId;
            return this;
        }

        public Builder addToken(String token) {
            this.mToken = token.equals("null") ? "" : token;
            return this;
        }

        public Builder addLink(String link) {
            this.mLink = link.equals("null") ? "" : link;
            return this;
        }

        public Builder addThumbnail(String thumbnail) {
            this.mThumbnail = thumbnail;
            return this;
        }

        public Builder addImage(String image) {
            this.mImage = image.equals("null") ? "" : image;
            return this;
        }

        public Builder addCategoryName(String categoryName) {
            // The only setter that accepts a null argument, turning it into an empty string.
            this.mCategoryName = categoryName == null ? "" : categoryName.equals("null") ? "" : categoryName;
            return this;
        }

        public Builder addMainCategoryImage(String mainCategoryImage) {
            this.mMainCategoryImage = mainCategoryImage.equals("null") ? "" : mainCategoryImage;
            return this;
        }

        public Builder addCategoryImage(String categoryImage) {
            this.mCategoryImage = categoryImage.equals("null") ? "" : categoryImage;
            return this;
        }

        public Builder addCategoryDescription(String categoryDescription) {
            this.mCategoryDescription = categoryDescription.equals("null") ? "" : categoryDescription;
            return this;
        }

        /**
         * Besides the "null" rule, any type containing the marker checked here is stored as
         * "video"; other values stay as given.
         */
        public Builder addType(String type) {
            if (type.equals("null"))
                type = "";
            else if (type.contains("vnd.apple"))
                type = "video";
            this.mType = type;
            return this;
        }

        public Builder addIndex(int index) {
            this.mIndex = index;
            return this;
        }

        public Builder addVideoPodcastList(ArrayList<VideoPodcast> mVideoPodcastList) {
            this.mVideoPodcastList = mVideoPodcastList;
            return this;
        }

        public Builder addSourceSong(Song sourceSong) {
            this.mSourceSong = sourceSong;
            return this;
        }

        /**
         * Fields never set stay null, and index stays 0; a null video list becomes empty in the
         * constructor.
         */
        public Podcast build() {
            return new Podcast(mTitle, mSubTitle, mShortDescription, mDescription, mMedia, mMediaId,
                               mToken, mLink, mThumbnail, mImage, mCategoryName, mMainCategoryImage,
                               mCategoryImage, mCategoryDescription, mType, mIndex, mVideoPodcastList, mSourceSong);
        }
    }

    /**
     * Two podcasts are equal when title and media match; ids, categories and all other fields are
     * ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || obj.getClass() != this.getClass())
            return false;
        Podcast artist = (Podcast) obj;
        if (title != null ? !title.equals(artist.title) : artist.title != null)
            return false;
        return media != null ? media.equals(artist.media) : artist.media == null;
    }

    /**
     * Returns a fresh copy on each call.
     */
    public ArrayList<VideoPodcast> getVideoPodcastList() {
        return new ArrayList<>(videoPodcastList);
    }

    /**
     * Hashes the same two fields that equals uses: 31 times the title hash plus the media hash,
     * with 0 for null.
     */
    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (media != null ? media.hashCode() : 0);
        return result;
    }

    /**
     * Built on the first call and reused for later calls.
     */
    @Override
    public String toString() {
        if (toString == null) {
            toString = "Podcast{" +
                    "title='" + title + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", shortDescription='" + shortDescription + '\'' +
                    ", description='" + description + '\'' +
                    ", media='" + media + '\'' +
                    ", token='" + token + '\'' +
                    ", link='" + link + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", image='" + image + '\'' +
                    ", mainCategoryImage='" + mainCategoryImage + '\'' +
                    ", categoryImage='" + categoryImage + '\'' +
                    ", categoryDescription='" + categoryDescription + '\'' +
                    ", type='" + type + '\'' +
                    ", index='" + index + '\'' +
                    ", videoPodcastList='" + videoPodcastList + '\'' +
                    ", sourceSong='" + sourceSong + '\'' +
                    '}';
        }
        return toString;
    }

}
