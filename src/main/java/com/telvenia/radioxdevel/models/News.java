package com.telvenia.radioxdevel.models;

import android.text.TextUtils;
import android.util.Log;

import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News object
 */

public final class News implements Serializable {
    /**
     * News log tag
     */
    private static final String LOG_TAG = News.class.getSimpleName();

    /**
     * News Json object keys
     */
    public interface Keys {
        /**
         * News key
         */
        String NEWS = "News";
        /**
         * Title key
         */
        String TITLE = "title";
        /**
         * RSS key
         */
        String RSS = "rss";
        /**
         * CHANNEL key
         */
        String CHANNEL = "channel";
        /**
         * ITEM key
         */
        String ITEM = "item";
        /**
         * ENCLOSURE key
         */
        String ENCLOSURE = "enclosure";
        /**
         * CONTENT:ENCODED key
         */
        String CONTENT_ENCODED = "content:encoded";

        /**
         * DESCRIPTION key
         */
        String DESCRIPTION = "description";

        /**
         * CONTENT key
         */
        String CONTENT = "content";

        /**
         * CATEGORY key
         */
        String CATEGORY = "category";

        /**
         * LINK key
         */
        String LINK = "link";

        /**
         * PUB_DATE key
         */
        String PUB_DATE = "pubDate";

        /**
         * URL key object
         */
        String URL = "url";

        /**
         * ARTICOLI key object
         */
        String ARTICOLI = "ARTICOLI";

        /**
         * TITOLO key object
         */
        String TITOLO = "TITOLO";
        /**
         * BREVE_CONTENUTO key object
         */
        String BREVE_CONTENUTO = "BREVE_CONTENUTO";
        /**
         * CONTENUTO key object
         */
        String CONTENUTO = "CONTENUTO";
        /**
         * CATEGORIA key object
         */
        String CATEGORIA = "CATEGORIA";
        /**
         * DATA key object
         */
        String DATA = "DATA";
        /**
         * IMG_IN_EVIDENZA key object
         */
        String IMG_IN_EVIDENZA = "IMG_IN_EVIDENZA";

        /**
         * Label object
         */
        String LABEL = "ev:label";

        /**
         * Start date key object
         */
        String START_DATE = "ev:start_date";

    }

    /**
     * The news title
     */
    public final String title;
    /**
     * The news description
     */
    public final String description;
    /**
     * The news content
     */
    public final String content;
    /**
     * The news video link
     */
    public final String videoLink;
    /**
     * The news category
     */
    public final String category;
    /**
     * The news link
     */
    public final String link;
    /**
     * The news pub date
     */
    public final String pubDate;
    /**
     * The news image/icon url
     */
    public final String url;
    /**
     * The news start date
     */
    public final String startdate;
    /**
     * The news label
     */
    public final String label;


    /**
     * Constructs a News's object
     *
     * @param title       The news title
     * @param description The news description
     * @param content     The news content
     * @param videoLink   The news video link
     * @param category    The news category
     * @param link        The news link
     * @param pubDate     The news pub date
     * @param url         The news image/icon url
     * @param mStartdate  The news start date
     * @param label       The news label
     */
    public News(String title, String description, String content, String videoLink, String category, String link, String pubDate, String url, String mStartdate, String label) {
        this.title = title;
        this.description = description;
        this.content = content;
        this.videoLink = videoLink;
        this.category = category;
        this.link = link;
        this.pubDate = pubDate;
        this.url = url;
        this.startdate = mStartdate;
        this.label = label;
    }

    /**
     * Creates an ArrayList<News> object from a Json response
     *
     * @param response    The JSONObject response
     * @param invertOrder The value indicating the order to follow
     * @return The ArrayList<News> object
     * @throws JSONException
     */
    public static ArrayList<News> newsListFromJsonObject(JSONObject response, boolean invertOrder) throws JSONException {
        ArrayList<News> newsList = new ArrayList<>();
        try {
            // Selects the payload format. When enabled, items come from a top-level ARTICOLI
            // array; otherwise they come from rss.channel.item. A missing key throws JSONException
            // to the caller.
            if (MainActivity.isEnabled()) {
                JSONArray array = response.getJSONArray(Keys.ARTICOLI);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    newsList.add(News.Builder.kisskissFromJsonObject(jsonObject).build());
                }
            } else {
                JSONArray array = response.getJSONObject(Keys.RSS).getJSONObject(Keys.CHANNEL).getJSONArray(Keys.ITEM);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    newsList.add(News.Builder.fromJsonObject(jsonObject).build());
                }
            }

        } catch (NullPointerException e) {
            // A NullPointerException ends parsing but keeps the items already added, so the result
            // may be partial or empty.
            Log.e(LOG_TAG, e.toString());
        }
        // Reversal happens after parsing, so it also applies to a partial list.
        if (invertOrder) Collections.reverse(newsList);
        return newsList;
    }

    /**
     * Creates a TreeMap<String, ArrayList<News>> object from a Json response
     *
     * @param response    The JSONObject response
     * @param invertOrder The value indicating the order to follow
     * @return The TreeMap<String, ArrayList<News>> object
     * @throws JSONException
     */
    public static TreeMap<String, ArrayList<News>> newsMapFromJsonObject(JSONObject response, boolean invertOrder) throws JSONException {
        return newsMapFromList(newsListFromJsonObject(response, invertOrder));
    }

    /**
     * Creates an TreeMap<String, ArrayList<News>> object from a ArrayList<News> object
     *
     * @param newsList The ArrayList<News> object
     * @return The TreeMap<String, ArrayList<News>> object
     */
    public static TreeMap<String, ArrayList<News>> newsMapFromList(ArrayList<News> newsList) {
        TreeMap<String, ArrayList<News>> newsMap = new TreeMap<>();
        // In singleCategory mode every item goes under the single key News, in list order.
        if (RadioTelveniaApplication.getRadioResult().getNewsView().customTags.equals("singleCategory")) {
            newsMap.put(News.Keys.NEWS, newsList);
        } else {
            // Otherwise items are grouped by category. The TreeMap orders categories in natural
            // String order, while each group keeps the order of newsList.
            for (News news : newsList) {
                ArrayList<News> cachedNewsList;
                if (newsMap.keySet().contains(news.category)) {
                    cachedNewsList = newsMap.get(news.category);
                } else {
                    cachedNewsList = new ArrayList<>();
                }
                cachedNewsList.add(news);
                newsMap.put(news.category, cachedNewsList);
            }
        }
        return newsMap;

    }

    /**
     * News object builder
     */
    public static class Builder {
        private String mTitle;
        private String mDescription;
        private String mContent;
        private String mVideoLink;
        private String mCategory;
        private String mLink;
        private String mPubDate;
        private String mUrl;
        private String mStartdate;
        private String mLabel;


        /**
         * Constructs the News's object builder
         *
         * @param title The news title
         */
        Builder(String title) {
            mTitle = title;
        }

        /**
         * Creates the News's object builder
         *
         * @param title The news title
         * @return The News's object builder
         */
        public static Builder create(String title) {
            // The title is HTML-decoded, like most other fields set by this builder.
            return new Builder(ImageUtils.htmlToString(title));
        }

        /**
         * Adds the description to the News's object builder
         *
         * @param description The news description
         * @return The News's object builder
         */
        public Builder addDescription(String description) {
            this.mDescription = ImageUtils.htmlToString(description);
            return this;
        }

        /**
         * Adds the content to the News's object builder
         *
         * @param content The news content
         * @return The News's object builder
         */
        public Builder addContent(String content) {
            this.mContent = ImageUtils.htmlToString(content);
            return this;
        }

        /**
         * Adds the videoLink to the News's object builder
         *
         * @param videoLink The news video link
         * @return The News's object builder
         */
        public Builder addVideoLink(String videoLink) {
            String link = "";
            try {

                // Takes the text between the first src=' and the first '>; 5 is the length of
                // src='. Any exception, including a missing '> or null input, leaves the link
                // empty rather than null.
                if (videoLink.contains("src='")) {
                    // The end search starts at index 0. A '> occurring before src=' therefore
                    // makes the range invalid, and the link ends up empty.
                    link = StringEscapeUtils.unescapeHtml4(videoLink.substring(videoLink.indexOf("src='") + 5, videoLink.indexOf("'>", 0)));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
            this.mVideoLink = link;
            return this;
        }

        /**
         * Adds the category to the News's object builder
         *
         * @param category The news category
         * @return The News's object builder
         */
        public Builder addCategory(String category) {
            try {
                // Accepts a JSON array string and keeps the content field of its first element.
                // Plain text, an empty array or a missing content field raise JSONException, and
                // the raw string is kept.
                category = new JSONArray(category).getJSONObject(0).getString("content");
            } catch (JSONException e) {
                Log.e(LOG_TAG, e.toString());
            }
            this.mCategory = ImageUtils.htmlToString(category);
            return this;
        }

        /**
         * Adds the link to the News's object builder
         *
         * @param link The news link
         * @return The News's object builder
         */
        public Builder addLink(String link) {
            this.mLink = ImageUtils.htmlToString(link);
            return this;
        }

        /**
         * Adds the pubDate to the News's object builder
         *
         * @param pubDate The news pub date
         * @return The News's object builder
         */
        public Builder addPubDate(String pubDate) {
            this.mPubDate = ImageUtils.htmlToString(pubDate);
            return this;
        }

        /**
         * Adds the image url to the News's object builder
         *
         * @param url The news image/icon url
         * @return The News's object builder
         */
        public Builder addImageUrl(String url) {
            // This form stores the value as given, without looking for an img tag.
            addImageUrl(url, false);
            return this;
        }

        /**
         * Adds the image url to the News's object builder
         *
         * @param url             The news image/icon url
         * @param isHtmlDecodable The value indicating if the url has to be extracted from an html img tag
         * @return The News's object builder
         */
        public Builder addImageUrl(String url, boolean isHtmlDecodable) {
            try {
                if (isHtmlDecodable) {
                    // Pulls the src attribute out of an img tag. 6 is the length of ' src="', and
                    // the value ends at the first quote followed by a space. Example: <img
                    // src="a.jpg" alt=""> yields a.jpg if StringEscapeUtils.unescapeHtml4 leaves the text unchanged. Input
                    // lacking either marker yields an empty URL.
                    if (url.contains("<img ") && url.contains(" src=\"")) {
                        String out = url.substring(url.indexOf(" src=\"") + 6);
                        out = StringEscapeUtils.unescapeHtml4(out);
                        url = out.substring(0, out.indexOf("\" "));
                    } else {
                        url = "";
                    }
                }
            } catch (StringIndexOutOfBoundsException e) {
                // Only index errors are caught here, for example when src is the last attribute
                // with no quote-space after it; they also yield an empty URL. The url must be
                // non-null when isHtmlDecodable is true.
                Log.e(LOG_TAG, e.toString());
                url = "";
            }
            this.mUrl = ImageUtils.htmlToString(url);
            return this;
        }

        /**
         * Adds the startdate to the News's object builder
         *
         * @param mStartdate The news start date
         * @return The News's object builder
         */
        public Builder addStartdate(String mStartdate) {
            // Unlike the other fields, the start date is stored without HTML decoding.
            this.mStartdate = mStartdate;
            return this;
        }

        /**
         * Adds the label to the News's object builder
         *
         * @param mLabel The news label
         * @return The News's object builder
         */
        public Builder addLabel(String mLabel) {
            this.mLabel = ImageUtils.htmlToString(mLabel);
            return this;
        }

        /**
         * Creates and gets the News's object
         *
         * @return The news object
         */
        public News build() {
            return new News(mTitle, mDescription, mContent, mVideoLink, mCategory, mLink, mPubDate, mUrl, mStartdate, mLabel);
        }

        /**
         * Creates the News's object builder
         * enclosure: get first image object
         *
         * @param jsonObject The json object for the object to create
         * @return The News's object builder
         * @throws JSONException
         */
        public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {

            // optString returns an empty string for absent keys, so the builder never receives
            // null here. The description feeds both the description and the video link.
            Builder builder = Builder.create(jsonObject.optString(Keys.TITLE))
                    .addDescription(jsonObject.optString(Keys.DESCRIPTION))
                    .addContent(jsonObject.optString(Keys.CONTENT_ENCODED))
                    .addVideoLink(jsonObject.optString(Keys.DESCRIPTION))
                    .addCategory(jsonObject.optString(Keys.CATEGORY))
                    .addLink(jsonObject.optString(Keys.LINK))
                    .addPubDate(jsonObject.optString(Keys.PUB_DATE))
                    .addLabel(jsonObject.optString(Keys.LABEL));

            // The start date comes from ev:start_date when present. Otherwise it comes from the
            // first table row in content:encoded, and if neither exists it stays null.
            if (!jsonObject.optString(Keys.START_DATE).equals("")) {
                String mStartdate = jsonObject.optString(Keys.START_DATE);
                builder.addStartdate(mStartdate);
            } else if (!jsonObject.optString(Keys.CONTENT_ENCODED).equals("")) {
                String mStartdate = jsonObject.optString(Keys.CONTENT_ENCODED);
                if (mStartdate.contains("<figure class=\"wp-block-table\"><table><tbody><tr><td>")
                        && mStartdate.contains("</td></tr></tbody></table>")) {

                    // 53 is the length of the opening figure-to-td marker. The slice therefore
                    // starts at the first cell's text and ends before the first closing table
                    // marker; cell separators are then replaced by single spaces.
                    mStartdate = mStartdate.substring(mStartdate.indexOf("<figure class=\"wp-block-table\"><table><tbody><tr><td>") + 53,
                            mStartdate.indexOf("</td></tr></tbody></table>"));
                    mStartdate = ImageUtils.htmlToString(StringEscapeUtils.unescapeHtml4(mStartdate).replace("</td><td>", " "));
                    builder.addStartdate(mStartdate);
                }
            }

            // The enclosure may be a single object or an array. For an array, the first entry
            // whose type contains image is chosen.
            JSONObject enclosure = jsonObject.optJSONObject(Keys.ENCLOSURE);
            if (enclosure == null) {
                JSONArray array = jsonObject.optJSONArray(Keys.ENCLOSURE);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        enclosure = array.optJSONObject(i);
                        if (enclosure != null && enclosure.optString("type").contains("image"))
                            break;
                        // Cleared on each pass so that a non-image last entry is not used when no
                        // image is found.
                        enclosure = null;
                    }

                }
            }
            if (enclosure != null) {
                String url = enclosure.optString("url");
                builder.addImageUrl(url);
            }
            // Image fallbacks in order: the enclosure url, then an img tag in the description,
            // then one in content:encoded. isEmpty covers both null (no enclosure) and an empty
            // result.
            if (TextUtils.isEmpty(builder.mUrl) && !jsonObject.optString(Keys.DESCRIPTION).equals("")) {
                String url = jsonObject.optString(Keys.DESCRIPTION);
                builder.addImageUrl(url, true);
            }
            if (TextUtils.isEmpty(builder.mUrl) && !jsonObject.optString(Keys.CONTENT_ENCODED).equals("")) {
                String url = jsonObject.optString(Keys.CONTENT_ENCODED);
                builder.addImageUrl(url, true);
            }
            return builder;
        }

        /**
         * Creates the News's object builder
         *
         * @param jsonObject The json object for the object to create
         * @return The News's object builder
         * @throws JSONException
         */
        public static Builder kisskissFromJsonObject(JSONObject jsonObject) throws JSONException {
            // This format sets no video link, link or label, so those stay null. DATA fills both
            // pubDate and startdate, and the image value is taken as a plain URL.
            return Builder.create(jsonObject.optString(Keys.TITOLO))
                    .addDescription(jsonObject.optString(Keys.BREVE_CONTENUTO))
                    .addContent(jsonObject.optString(Keys.CONTENUTO))
                    .addCategory(jsonObject.optString(Keys.CATEGORIA))
                    .addPubDate(jsonObject.optString(Keys.DATA))
                    .addStartdate(jsonObject.optString(Keys.DATA))
                    .addImageUrl(jsonObject.optString(Keys.IMG_IN_EVIDENZA));
        }
    }

    /**
     * Return the LOG_TAG static string
     *
     * @return The LOG_TAG static string
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        News news = (News) obj;

        // Equality and hashCode rely on title alone, so two items with the same title are equal
        // whatever their other fields hold.
        return title != null ? title.equals(news.title) : news.title == null;
    }

    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }

    private String toString;

    @Override
    public String toString() {
        // Cached on first call. The printed fields are final, so the cached text stays current.
        if (this.toString == null) {
            this.toString = News.class.getSimpleName() + '{' +
                    "title='" + title + '\'' +
                    ", videoLink='" + videoLink + '\'' +
                    ", category='" + category + '\'' +
                    ", link='" + link + '\'' +
                    ", pubDate='" + pubDate + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
        return this.toString;
    }
}
