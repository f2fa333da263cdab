/*
 * Parses several JSON response shapes into immutable Song values and keeps a shared favorites list
 * of them. Each JSON shape has a static parser that reads fields into a Builder. The Builder's
 * build() passes those fields to the constructor, which derives coverurl from the cover URL or the
 * artist photo. List-level helpers walk JSON arrays or keyed objects and collect the built songs.
 * Favorites are read from and written back through RadioTelveniaApplication, and membership relies
 * on equals, which compares only artist and title.
 */
package com.telvenia.radioxdevel.models;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class Song implements Serializable {
    
    final private static String LOG_TAG = Song.class.getSimpleName();
    
    /**
     * Cache for toString(). It stays valid for the object's lifetime because every field it prints
     * is final, so the text never changes after the first call.
     */
    private String toString;
    
    public final String artist;
    public final String title;
    public final String label;
    public final String radiodate;
    public final String artistPhotoUrl;
    public final String trackviewurl;
    public final String previewurl;
    public final String album;
    public final String year;
    public final String coverurl;
    public final String curPosition;
    /**
     * Boxed, so it stays null when the building path never calls addSuccessValue. That is the case
     * for grouped chart entries and for recent-track entries from the items format.
     */
    public final Boolean success;
    public final String cover;
    public final String trendimage;
    public final String curpos;
    public final String score;
    public final String position;
    public final String trend;
    public final String image;
    public final String categoryImage;
    public final String categoryName;
    public final String media;
    public final String movimenti;
    public final String performers;
    
    /**
     * Collects field values before the immutable Song is made. Every field that is not set stays
     * null, and each add method returns the same builder so calls chain.
     */
    public static class Builder {
        
        private String mArtist;
        private String mTitle;
        private String mLabel;
        private String mRadiodate;
        private String mArtistPhotoUrl;
        private String mTrackviewurl;
        private String mPreviewurl;
        private String mAlbum;
        private String mYear;
        private String mCoverurl;
        private String mCurPosition;
        private Boolean mSuccess;
        private String mCover;
        private String mTrendimage;
        private String mCurpos;
        private String mScore;
        private String mPosition;
        private String mTrend;
        private String mImage;
        private String mCategoryImage;
        private String mCategoryName;
        private String mMedia;
        private String mMovimenti;
        private String mPerformers;
        
        /**
         * Package-level entry points that pick the parser for each JSON shape. Each throws
         * JSONException when a required key such as artist or title is missing.
         */
        static Builder createFromChartJson(String categoryName, JSONObject jsonObject) throws JSONException {
                return getSongFromChartJsonObject(categoryName, jsonObject);
        }
        
        static Builder createFromChartJsonOld(JSONObject jsonObject) throws JSONException {
            return getSongFromChartJsonObject_old(jsonObject);
        }
        
        static Builder createFromSongInfoJson(JSONObject jsonObject) throws JSONException {
            return getSongInfoFromJsonObject(jsonObject);
        }
    
        static Builder createFromMetadataJson(JSONObject jsonObject) throws JSONException {
            return getSongInfoFromMetadataProvider(jsonObject);
        }
    
        Builder(String artist, String title) {
            mArtist = artist;
            mTitle = title;
        }
        
        public static Builder create(String artist, String title) {
            return new Builder(artist, title);
        }
    
        /**
         * Assign a JSON object with song request info
         */
        private static Builder getSongInfoFromJsonObject(JSONObject itemsJsonObject) throws JSONException {
        
            // getJSONObject throws JSONException when either sub-object is missing, so a response
            // without both is rejected rather than half-parsed.
            final JSONObject song = itemsJsonObject.getJSONObject(Keys.SONG);
            final JSONObject request = itemsJsonObject.getJSONObject(Keys.REQUEST);
    
            // Artist and title come from the request object, track details from song, and status
            // fields from the outer object. optString yields an empty string for absent keys.
            Builder builder = Song.Builder.create(request.getString(Keys.ARTIST),
                    request.getString(Keys.TITLE))
                    .addTrackviewurl(song.optString(Keys.TRACK_VIEW_URL))
                    .addPreviewurl(song.optString(Keys.PREVIEW_URL))
                    .addAlbum(song.optString(Keys.ALBUM))
                    .addCoverurl(song.optString(Keys.COVER_URL))
                    .addYear(song.optString(Keys.YEAR))
                    .addSuccessValue(itemsJsonObject.optBoolean(Keys.SUCCESS))
                    .addLabel(itemsJsonObject.optString(Keys.LABEL))
                    .addRadiodate(itemsJsonObject.optString(Keys.RADIO_DATE))
                    .addArtistPhotoUrl(itemsJsonObject.optString(Keys.ARTIST_PHOTO_URL));
            
            // The weekly chart position sits three levels deep. optJSONObject returns null at any
            // missing level, so the chained call throws NullPointerException. That exception is
            // caught and logged, and curPosition is left null.
            final JSONObject earOne_charts;
            if ((earOne_charts = itemsJsonObject.optJSONObject(Keys.CHART)) != null) {
                try {
                    builder.addCurPosition(
                            earOne_charts.optJSONObject(Keys.EARONE).optJSONObject(Keys.WEEKLY).optString(Keys.CUR_POSITION));
                } catch (NullPointerException e) {
                    Log.e(getLogTag(), e.toString());
                }
            }
            
            return builder;
        }
    
        /**
         * Assign a JSON object with song request info from the media data provider
         */
        private static Builder getSongInfoFromMetadataProvider(JSONObject itemsJsonObject) throws JSONException {
            
            // Only the result object is required; success is read from the outer object beside it.
            final JSONObject result = itemsJsonObject.getJSONObject(Keys.RESULT);
    
            // artworkLarge feeds coverurl and artworkSmall feeds artistPhotoUrl. So when the large
            // artwork is empty, the constructor falls back to the small one as the cover.
            Builder builder = Song.Builder.create(result.getString(Keys.ARTIST),
                    result.getString(Keys.TITLE))
                    .addCoverurl(result.optString(Keys.ARTWORK_LARGE))
                    .addArtistPhotoUrl(result.optString(Keys.ARTWORK_SMALL))
                    .addAlbum(result.optString(Keys.ALBUM))
                    .addLabel(result.optString(Keys.LABEL))
                    .addMovimenti(result.optString(Keys.MOVIMENTI))
                    .addPerformers(result.optString(Keys.PERFORMERS))
                    .addYear(result.optString(Keys.YEAR))
                    .addRadiodate(result.optString(Keys.RADIO_DATE))
                    .addSuccessValue(itemsJsonObject.optBoolean(Keys.SUCCESS));
            
            return builder;
        }
    
        /**
         * Assign any JSON object with chart info
         */
        private static Builder getSongFromChartJsonObject(String category, JSONObject songJsonObject) throws JSONException {
    
            // The category name is passed in by the caller because in the grouped format it is the
            // JSON key holding the array, not a field of the song.
            return Song.Builder.create(songJsonObject.getString(Keys.ARTIST),
                    songJsonObject.getString(Keys.TITLE))
                    .addPosition(songJsonObject.optString(Keys.POSITION))
                    .addTrend(songJsonObject.optString(Keys.TREND))
                    .addImage(songJsonObject.optString(Keys.IMAGE))
                    .addCategoryImage(songJsonObject.optString(Keys.CATEGORY_IMAGE))
                    .addCategoryName(category)
                    .addMedia(songJsonObject.optString(Keys.MEDIA));
        }
        
        /**
         * Assign a JSON object with chart info in the old format
         */
        private static Builder getSongFromChartJsonObject_old(JSONObject chartsJsonObject) throws JSONException {
    
            // Old chart entries carry cover, trend image, current position and score as plain
            // strings, and no values are normalized here.
            return Song.Builder.create(chartsJsonObject.getString(Keys.ARTIST),
                    chartsJsonObject.getString(Keys.TITLE))
                    .addLabel(chartsJsonObject.optString(Keys.LABEL))
                    .addCover(chartsJsonObject.optString(Keys.COVER))
                    .addTrendimage(chartsJsonObject.optString(Keys.TREND_IMAGE))
                    .addCurpos(chartsJsonObject.optString(Keys.CUR_POS))
                    .addScore(chartsJsonObject.optString(Keys.SCORE));
        }
        
        public Builder addAlbum(String album) {
            mAlbum = album;
            return this;
        }
        
        /**
         * optString gives the text "null" for a JSON null value, so that text is stored as empty.
         * A null argument is kept as null.
         */
        public Builder addArtistPhotoUrl(String link) {
            mArtistPhotoUrl = "null".equals(link) ? "" : link;
            return this;
        }
    
        public Builder addCategoryImage(String link) {
            // Calls equals on the argument, so it needs a non-null value. optString always
            // supplies one.
            mCategoryImage = link.equals("null") ? "" : link;
            return this;
        }
        
        public Builder addCategoryName(String categoryName) {
            // Unlike its neighbours, this also maps null to empty, so a null category from the
            // caller is stored as "".
            mCategoryName = (categoryName == null || categoryName.equals("null")) ? "" : categoryName;
            return this;
        }
        
        public Builder addCover(String cover) {
            mCover = cover;
            return this;
        }
        
        public Builder addCoverurl(String link) {
            // Has the same non-null requirement as addCategoryImage. The constructor may still
            // replace an empty result with the artist photo.
            mCoverurl = link.equals("null") ? "" : link;
            return this;
        }
        
        public Builder addCurpos(String curpos) {
            mCurpos = curpos;
            return this;
        }
        
        public Builder addCurPosition(String curPosition) {
            mCurPosition = curPosition;
            return this;
        }
        
        public Builder addImage(String link) {
            mImage = link;
            return this;
        }
        
        public Builder addLabel(String label) {
            mLabel = label;
            return this;
        }
    
        public Builder addMedia(String media) {
            // Needs a non-null argument, like addCategoryImage.
            mMedia = media.equals("null") ? "" : media;
            return this;
        }
        
        public Builder addMovimenti(String movimenti) {
            mMovimenti = movimenti;
            return this;
        }
        
        public Builder addPerformers(String performers) {
            mPerformers = performers;
            return this;
        }
        
        public Builder addPosition(String position) {
            mPosition = position;
            return this;
        }

        public Builder addPreviewurl(String link) {
            mPreviewurl = link;
            return this;
        }
    
        public Builder addRadiodate(String radiodate) {
            mRadiodate = radiodate;
            return this;
        }
        
        public Builder addScore(String score) {
            mScore = score;
            return this;
        }
    
        public Builder addSuccessValue(Boolean success) {
            mSuccess = success;
            return this;
        }
        
        public Builder addTrackviewurl(String link) {
            mTrackviewurl = link;
            return this;
        }
        
        public Builder addTrend(String trend) {
            mTrend = trend;
            return this;
        }
        
        public Builder addTrendimage(String trendimage) {
            mTrendimage = trendimage;
            return this;
        }
    
        public Builder addYear(String year) {
            mYear = year;
            return this;
        }
    
        /**
         * Arguments are positional and mostly strings, so reordering them here would still compile
         * but swap fields. The order mirrors the constructor, ending with performers and year.
         */
        public Song build() {
            return new Song(
                    mArtist,
                    mTitle,
                    mLabel,
                    mRadiodate,
                    mArtistPhotoUrl,
                    mTrackviewurl,
                    mPreviewurl,
                    mAlbum,
                    mCoverurl,
                    mCurPosition,
                    mSuccess,
                    mCover,
                    mTrendimage,
                    mCurpos,
                    mScore,
                    mPosition,
                    mTrend,
                    mImage,
                    mCategoryImage,
                    mCategoryName,
                    mMedia,
                    mMovimenti,
                    mPerformers,
                    mYear
            );
        }
    }
    
    /**
     * Copies each argument into its field, and coverurl is the only derived value. artistfLinkArt
     * is stored as artistPhotoUrl and interpreti as performers.
     */
    public Song(String artist,
                 String title,
                 String label,
                 String radiodate,
                 String artistfLinkArt,
                 String trackViewUrl,
                 String previewUrl,
                 String album,
                 String coverUrl,
                 String curPosition,
                 Boolean success,
                 String cover,
                 String trendimage,
                 String curpos,
                 String score,
                 String position,
                 String trend,
                 String image,
                 String categoryImage,
                 String categoryName,
                 String media,
                 String movimenti,
                 String interpreti,
                 String year) {
        
        this.artist = artist;
        this.title = title;
        this.label = label;
        this.radiodate = radiodate;
        this.artistPhotoUrl = artistfLinkArt;
        this.trackviewurl = trackViewUrl;
        this.previewurl = previewUrl;
        this.album = album;
    
        // Set cover url. If [coverurl] is empty set [artistPhotoUrl] as [coverurl], if it's available
        if (coverUrl == null || coverUrl.equals("null") || coverUrl.equals("")) {
            // Example: coverUrl "null" with artistfLinkArt "" gives coverurl "". A non-empty
            // coverUrl is kept even when an artist photo exists.
            if (artistfLinkArt != null) {
                this.coverurl = artistfLinkArt;
            } else {
                this.coverurl = "";
            }
        } else {
            this.coverurl = coverUrl;
        }
    
        this.curPosition = curPosition;
        this.success = success;
        this.cover = cover;
        this.trendimage = trendimage;
        this.curpos = curpos;
        this.score = score;
        this.position = position;
        this.trend = trend;
        this.image = image;
        this.categoryImage = categoryImage;
        this.categoryName = categoryName;
        this.media = media;
        this.movimenti = movimenti;
        this.performers = interpreti;
        this.year = year;
    }
    
    // Item name in JSON Array is used as category name
    private static ArrayList<Song> chartListFromJsonArray(String category, JSONArray songsJsonArray) throws JSONException {
    
        // Each array element must be a JSON object. Otherwise getJSONObject throws, and the whole
        // list is abandoned.
        ArrayList<Song> songsList = new ArrayList<>();
    
        for (int i = 0; i < songsJsonArray.length(); i++) {
            JSONObject songJsonObject = songsJsonArray.getJSONObject(i);
        
            Song.Builder builder = Song.Builder.createFromChartJson(category, songJsonObject);
        
            songsList.add(builder.build());
        }
    
        return songsList;
    }
    
    /**
     * Groups chart songs by category, looking for entries under charts first and then under
     * result. Each key whose value is an array becomes a map entry, in the order keys() yields
     * them. Keys with other values are skipped, and with neither container the map is empty.
     */
    public static LinkedHashMap<String, ArrayList<Song>> chartsMapFromJsonObject(JSONObject chartsJsonObject) throws JSONException {
        LinkedHashMap<String, ArrayList<Song>> songsMap = new LinkedHashMap<>();
    
        JSONObject itemsObject = chartsJsonObject.optJSONObject(Keys.CHART);
    
        if (itemsObject == null) {
            itemsObject = chartsJsonObject.optJSONObject(Keys.RESULT);
        }
    
        if (itemsObject != null) {
        
            for (Iterator<String> iterator = itemsObject.keys(); iterator.hasNext(); ) {
            
                String category = iterator.next();
                JSONArray categoryJsonArray = itemsObject.optJSONArray(category);
            
                if (categoryJsonArray != null) {
                    songsMap.put(category, chartListFromJsonArray(category, categoryJsonArray));
                }
            }
        }
    
        return songsMap;
    }
    
    /**
     * Parses the older flat chart format, where every element of the required items array is one
     * song. A missing items array throws JSONException.
     */
    public static ArrayList<Song> getChartListFromJsonObject(JSONObject json) throws JSONException {
        
        JSONArray jsonArray = json.getJSONArray(Keys.ITEMS);
        ArrayList<Song> songsList = new ArrayList<>();
        
        for (int i = 0; i < jsonArray.length(); i++) {
            //Parsing each element of the JSONArray
            JSONObject songJsonObject = jsonArray.getJSONObject(i);
    
            Song.Builder builder = Song.Builder.createFromChartJsonOld(songJsonObject);
            
            songsList.add(builder.build());
        }
        
        return songsList;
    }
    
    /**
     * Chooses the parser by which array is present, checking items before result, so a response
     * with both uses items. With neither array the result is an empty list.
     */
    public static ArrayList<Song> lastSongListFromJsonObject(JSONObject json) throws JSONException {
        
        ArrayList<Song> songsList = new ArrayList<>();
        
        if (json.optJSONArray(Keys.ITEMS) != null) {
            songsList = lastSongListFromJsonObject_1(json);
        } else if (json.optJSONArray(Keys.RESULT) != null) {
            songsList = lastSongListFromJsonObject_2(json);
        }
        
        return songsList;
        
    }
    
    /**
     * In the items format each entry holds only a combined title string, so the resulting songs
     * carry just artist and title.
     */
    public static ArrayList<Song> lastSongListFromJsonObject_1(JSONObject json) throws JSONException {
        
        JSONArray jsonArray = json.getJSONArray(Keys.ITEMS);

        ArrayList<Song> songsList = new ArrayList<>();
        
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject songJsonObject = jsonArray.getJSONObject(i);
            
            String metaData = songJsonObject.getString(Keys.TITLE);
            // Expects the title field as "Artist - Title", split at the first " - ". For example,
            // "A - B - C" gives artist "A" and title "B - C". With no separator, indexOf returns
            // -1 and the entry is skipped.
            if (metaData.indexOf(" - ", 0) < 0) {
                continue;
            }
            String artist = metaData.substring(0, metaData.indexOf(" - ", 0));
            artist = StringEscapeUtils.unescapeHtml4(artist);
            String title =
                    metaData.substring(metaData.indexOf(" - ") + " - ".length(), metaData.length());
            title = StringEscapeUtils.unescapeHtml4(title);
            
            // Entries whose artist, after StringEscapeUtils.unescapeHtml4, is "Unknown" are dropped.
            if (!artist.equals(Keys.UNKNOWN)) {
                songsList.add(Song.Builder.create(artist , title)
                        .build());
            }
        }
        
        return songsList;
    }
    
    /**
     * In the result format, artist, title and cover come from each entry, and success comes from
     * the outer object.
     */
    public static ArrayList<Song> lastSongListFromJsonObject_2(JSONObject json) throws JSONException {
    
        JSONArray jsonArray = json.getJSONArray(Keys.RESULT);
    
        ArrayList<Song> songsList = new ArrayList<>();
    
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject songJsonObject = jsonArray.getJSONObject(i);
    
            String earoneId = songJsonObject.optString(Keys.EARONE_SONG_ID);
    
            // optString gives empty strings for a missing artist or title instead of throwing, so
            // incomplete entries still produce songs.
            Song.Builder builder = Song.Builder.create(songJsonObject.optString(Keys.ARTIST),
                    songJsonObject.optString(Keys.TITLE))
                    .addSuccessValue(json.optBoolean(Keys.SUCCESS));
    
            // Prefers artworkLarge and falls back to coverurl. artistPhotoUrl is never set on this
            // path, so when both are empty the constructor stores "" as the cover.
            if (songJsonObject.optString(Keys.ARTWORK_LARGE).equals("")) {
                builder.addCoverurl(songJsonObject.optString(Keys.COVER_URL));
            } else {
                builder.addCoverurl(songJsonObject.optString(Keys.ARTWORK_LARGE));
            }
            
            songsList.add(builder.build());
            
            // Stops after ten songs, so longer arrays are cut; for example, 25 entries yield a
            // list of 10.
            if (songsList.size() >= 10) {
                break;
            }
        }
    
        return songsList;
    }
    
    // Return a Song object from any song object info
    public static Song getSongInfoFromJsonObject(JSONObject json) throws JSONException {
        // Defaults to the song-request format.
        return getSongInfoFromJsonObject(json, false);
    }
    
    // Return a Song object from any song object info
    public static Song getSongInfoFromJsonObject(JSONObject json, Boolean isMetadataProvider)
            throws JSONException {
        
        Builder builder;
    
        // isMetadataProvider is a boxed Boolean and is unboxed here, so it must not be null.
        if (!isMetadataProvider) {
            builder = Builder.createFromSongInfoJson(json);
        } else {
            builder = Builder.createFromMetadataJson(json);
        }
        
        if (builder == null) {
            return null;
        } else {
            return builder.build();
        }
    }
    
    /**
     * Appends at the end of the list.
     */
    public Boolean addToFavoriteList(Context context) {
        return addToFavoriteList(context, null);
    }
    
    /**
     * Adds this song unless it matches the station's base name and slogan or an equal song is
     * already listed. On success it logs an event, inserts at index or appends, and hands the list
     * back through setFavoriteSongs with the context. Returns false when nothing was added.
     */
    public Boolean addToFavoriteList(Context context, Integer index) {
        Log.d(LOG_TAG, "addToFavoriteList 1 " + title);
        
        ArrayList<Song> favoriteSongs = RadioTelveniaApplication.getFavoriteSongs();
    
        RadioResult radioResult = RadioTelveniaApplication.getRadioResult();
    
        // Refuses a song whose artist equals the base radio name and whose title equals the base
        // radio slogan. contains uses equals, so a duplicate by artist and title is refused even
        // if other fields differ. artist and title must be non-null since equals is called on
        // them.
        if (!(this.artist.equals(radioResult.getBaseRadioName())
                && this.title.equals(radioResult.getBaseRadioSlogan()))
                && !favoriteSongs.contains(this)) {
            
            Log.d(LOG_TAG, "addToFavoriteList 2 " + title);
    
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("artist", artist);
            bundle.putString("song", artist + " " + title);
    
            RadioTelveniaApplication.logEventWithBundle("ONAIR_add_favorite", bundle);
    
            // index must lie between 0 and the list size. Otherwise ArrayList.add throws
            // IndexOutOfBoundsException after the event has been logged and before the list is
            // stored.
            if (index != null) {
                favoriteSongs.add(index, this);
            } else {
                favoriteSongs.add(this);
            }
            // The list object from getFavoriteSongs was changed in place, and this call passes it
            // back with the context.
            RadioTelveniaApplication.setFavoriteSongs(favoriteSongs, context);
    
            return true;
        } else {
            Log.d(LOG_TAG, "addToFavoriteList 3 " + title);
            return false;
        }
    }
    
    /**
     * Checks membership by artist and title, as defined by equals.
     */
    public Boolean isInFavoriteList() {
        return RadioTelveniaApplication.getFavoriteSongs().contains(this);
    }
    
    /**
     * Removes the first favorite equal to this song and writes the list back. Returns false and
     * leaves the list untouched when none matches.
     */
    public Boolean removeFromFavoriteList(Context context) {
		Log.d(LOG_TAG, "removeFromFavoriteList 1 " + title);
		
		ArrayList<Song> favoriteSongs = RadioTelveniaApplication.getFavoriteSongs();
        
        if (favoriteSongs.contains(this)) {
        	Log.d(LOG_TAG, "removeFromFavoriteList 2 " + title);
        	
            favoriteSongs.remove(this);
            RadioTelveniaApplication.setFavoriteSongs(favoriteSongs, context);
            
            return true;
        } else {
        	Log.d(LOG_TAG, "removeFromFavoriteList 3 " + title);
        	return false;
        }
    }
    
    /**
     * Only artist and title decide equality, so the same track parsed from different responses
     * matches in favorites and contains checks. hashCode uses the same two fields to stay
     * consistent, and Objects.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Song song = (Song) o;
        return Objects.equals(artist, song.artist)
                && Objects.equals(title, song.title);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(artist, title);
    }
    
    @Override
    public String toString() {
        // Built once and cached. It lists every field except categoryName, movimenti and
        // performers.
        if (toString == null) {
            toString = "Song{" +
                    "artist='" + artist + '\'' +
                    ", title='" + title + '\'' +
                    ", label='" + label + '\'' +
                    ", radiodate='" + radiodate + '\'' +
                    ", artistPhotoUrl='" + artistPhotoUrl + '\'' +
                    ", trackviewurl='" + trackviewurl + '\'' +
                    ", previewurl='" + previewurl + '\'' +
                    ", album='" + album + '\'' +
                    ", year='" + year + '\'' +
                    ", coverurl='" + coverurl + '\'' +
                    ", curPosition='" + curPosition + '\'' +
                    ", success=" + success +
                    ", cover='" + cover + '\'' +
                    ", trendimage='" + trendimage + '\'' +
                    ", curpos='" + curpos + '\'' +
                    ", score='" + score + '\'' +
                    ", position='" + position + '\'' +
                    ", trend='" + trend + '\'' +
                    ", image='" + image + '\'' +
                    ", categoryImage='" + categoryImage + '\'' +
                    ", media='" + media + '\'' +
                    '}';
        }
        return toString;
    }

    /**
     * Used by Builder when logging a parse failure.
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * JSON key names shared by the parsers above; UNKNOWN is a value compared against, not a key.
     */
    public interface Keys {
        String ALBUM = "album";
        String ARTIST = "artist";
        String ARTWORK_LARGE = "artworkLarge";
        String ARTWORK_SMALL = "artworkSmall";
        String ARTIST_PHOTO_URL = "artistphotourl";
        String CATEGORY_IMAGE = "categoryImage";
        String CHART = "charts";
        String COVER = "cover";
        String COVER_URL = "coverurl";
        String CUR_POS = "curpos";
        String CUR_POSITION = "curposition";
        String EARONE_SONG_ID = "earoneSongId";
        String IMAGE = "image";
        String ITEMS = "items";
        String LABEL = "label";
        String MEDIA = "media";
        String MOVIMENTI = "movimenti";
        String PERFORMERS = "interpreti";
        String POSITION = "position";
        String PREVIEW_URL = "previewurl";
        String RADIO_DATE = "radiodate";
        String REQUEST = "request";
        String RESULT = "result";
        String SCORE = "score";
        String SONG = "song";
        String SUCCESS = "success";
        String TITLE = "title";
        String TRACK_VIEW_URL = "trackviewurl";
        String TREND = "trend";
        String TREND_IMAGE = "trendimage";
        String UNKNOWN = "Unknown";
        String WEEKLY = "weekly";
        String WEEK_CHART = "weekchart";
        String YEAR = "year";

        String EARONE = "earone";
    }

    /**
     * Returns a new Song with the given cover, copying artist, title, track and metadata fields.
     * position, trend, image, categoryImage, categoryName, media, cover and curPosition are not
     * copied and come out null, and success is set to true. A null or empty argument returns this
     * same instance. The text "null" is stored as empty, which lets the constructor fall back to
     * the artist photo.
     */
    public Song setCoverUrl(String newCoverUrl) {

        // If newCoverUrl not set return same song
        if (newCoverUrl == null || newCoverUrl.equals("")) {
            return this;
        }

        return Builder.create(this.artist, this.title)
                .addCoverurl(newCoverUrl)
                .addTrackviewurl(this.trackviewurl)
                .addPreviewurl(this.previewurl)
                .addArtistPhotoUrl(this.artistPhotoUrl)
                .addAlbum(this.album)
                .addLabel(this.label)
                .addMovimenti(this.movimenti)
                .addPerformers(this.performers)
                .addYear(this.year)
                .addRadiodate(this.radiodate)
                .addTrendimage(this.trendimage)
                .addCurpos(this.curpos)
                .addScore(this.score)
                .addSuccessValue(true)
                .build();
    }
}
