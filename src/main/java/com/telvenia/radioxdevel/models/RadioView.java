/*
 * Describes one view of the radio app as a value object, filled from a JSON object through
 * Builder.fromJsonObject. That method reads each field by a key from Keys, normalises some strings
 * by turning the literal "null" into "", turns integer flags into Booleans and parses the Socials
 * array into RadioSocial items. The constructor copies the social list. Getters then fill private
 * caches on first use: bitmaps come from ImageUtils.downloadBitmap, and social links come from the
 * first matching RadioSocial. Equality and hashing depend only on mobileAppViewId.
 */
package com.telvenia.radioxdevel.models;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvenia.radioxdevel.RadioTelveniaApplication;
import com.telvenia.radioxdevel.utils.BitmapDataObject;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public fields are final, but the private cache fields below change after construction as
 * getters are called. The cached images are held in BitmapDataObject wrappers rather than as
 * Bitmap fields.
 */
public final class RadioView implements Serializable {
  private static final String LOG_TAG = "RadioView";

  /**
   * Package-private so the nested Builder logs under the same tag as the view.
   */
  static String getLogTag() {
    return LOG_TAG;
  }

  public final String mobileAppViewId;
  public final String mobileAppThemeId;
  public final String inondaStationId;
  public final String viewType;
  public final String viewTitle;
  public final String streamUrl;
  public final String iconUrl;
  public final String claim;
  public final String defaultImageUrl;
  public final String defaultCoverImageUrl;
  public final String url;
  public final String layoutType;
  public final String content;
  public final String planningUrl;
  public final String newsScrollerUrl;
  public final String customTags;
  public final String metadataProvider;
  /**
   * When built through Builder these come from integer flags, where any nonzero value means true,
   * so they are never null there; the constructor itself accepts null.
   */
  public final Boolean metadataEnabled;
  public final Boolean searchCoverEnabled;
  public final Boolean was;
  public final Boolean hideThumbnail;
  public final Boolean showGrid;

  /**
   * Kept as JSON text rather than a JSONObject; getAdditionalUrl parses it again on every call, so
   * each call returns a fresh object.
   */
  @Nullable public final String additionalUrl;
  private final ArrayList<RadioSocial> radioSocialList;
  /**
   * Lazily filled image caches; null means not yet requested or the matching URL was empty, and
   * once a wrapper is stored no later call downloads again.
   */
  @Nullable private BitmapDataObject radioBgBitmap;
  @Nullable private BitmapDataObject radioCoverBitmap;
  @Nullable private BitmapDataObject viewIconBitmap;
  /**
   * Lazily filled link caches; null also means no matching social entry was found, so a miss
   * repeats the list search on every call.
   */
  @Nullable private String facebookPageId;
  @Nullable private String facebookUrl;
  @Nullable private String instagramUrl;
  @Nullable private String twitterUrl;
  @Nullable private String youtubeUrl;
  @Nullable private String tiktokUrl;
  /**
   * Memoised toString text, built on the first call and never rebuilt, so cache changes made
   * afterwards (for example a bitmap downloaded later) do not appear in it.
   */
  @Nullable private String toString;

  public RadioView(
      String mobileAppViewId, String mobileAppThemeId, String inondaStationId, String viewType,
      String viewTitle, String streamUrl, String iconUrl, String claim, String defaultImageUrl,
      String defaultCoverImageUrl, String url, String layoutType, String content,
      String planningUrl, String newsScrollerUrl, String customTags, String metadataProvider,
      Boolean metadataEnabled, Boolean searchCoverEnabled, Boolean was, Boolean hideThumbnail,
      Boolean showGrid, @Nullable JSONObject additionalUrl,
      @Nullable ArrayList<RadioSocial> radioSocialList) {

    this.mobileAppViewId = mobileAppViewId;
    this.mobileAppThemeId = mobileAppThemeId;
    this.inondaStationId = inondaStationId;
    this.viewType = viewType;
    this.viewTitle = viewTitle;
    this.streamUrl = streamUrl;
    this.iconUrl = iconUrl;
    this.claim = claim;
    this.defaultImageUrl = defaultImageUrl;
    this.defaultCoverImageUrl = defaultCoverImageUrl;
    this.url = url;
    this.layoutType = layoutType;
    this.content = content;
    this.planningUrl = planningUrl;
    this.newsScrollerUrl = newsScrollerUrl;
    this.customTags = customTags;
    this.metadataProvider = metadataProvider;
    this.metadataEnabled = metadataEnabled;
    this.searchCoverEnabled = searchCoverEnabled;
    this.was = was;
    this.hideThumbnail = hideThumbnail;
    this.showGrid = showGrid;
    // JSONObject.toString gives the compact JSON text that getAdditionalUrl later parses back.
    this.additionalUrl = additionalUrl != null ? additionalUrl.toString() : null;

    // Copying into a new list means later changes to the caller's list do not reach this view, and
    // a null argument leaves an empty list, so the social getters can always iterate.
    this.radioSocialList = new ArrayList<RadioSocial>();

    if (radioSocialList != null) {
      this.radioSocialList.addAll(radioSocialList);
    }
  }

  /**
   * Builds one RadioSocial per element through RadioSocial.Builder.fromJsonObject, keeping array
   * order; an empty array gives an empty list, and a non-object element makes getJSONObject throw
   * JSONException.
   */
  public static ArrayList<RadioSocial> getRadioSocialListFromJsonArray(JSONArray array)
      throws JSONException {

    ArrayList<RadioSocial> radioSocialList = new ArrayList<RadioSocial>();
    JSONObject radioSocialJsonObject;

    for (int i = 0; i < array.length(); i++) {
      radioSocialJsonObject = array.getJSONObject(i);
      radioSocialList.add(RadioSocial.Builder.fromJsonObject(radioSocialJsonObject).build());
    }

    return radioSocialList;
  }

  /**
   * Two views are equal when their mobileAppViewId values match, even if every other field
   * differs; mobileAppViewId must be non-null, which fromJsonObject ensures because getString
   * throws when the key is missing.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj != null && getClass() == obj.getClass()) {
      RadioView otherRadioView = (RadioView) obj;
      return this.mobileAppViewId.equals(otherRadioView.mobileAppViewId);
    }
    return false;
  }

  /**
   * Parse errors are logged and swallowed, so malformed stored text gives null, the same result as
   * having no additional URL at all.
   */
  @Nullable public JSONObject getAdditionalUrl() {
    if (additionalUrl != null) {
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(additionalUrl);
      } catch (JSONException e) {
        Log.e(LOG_TAG, e.toString());
      }
      return jsonObject;
    } else {
      return null;
    }
  }

  /**
   * The URL is skipped when null, empty, or the literal "null", which addDefaultImageUrl does not
   * normalise; the download runs on the calling thread on the first call only, and later calls
   * return the cached bitmap.
   */
  @Nullable public Bitmap getBitmapRadioBgFromUrl() {
    if (radioBgBitmap == null) {
      if (defaultImageUrl != null
          && !defaultImageUrl.equals("null")
          && !defaultImageUrl.equals("")) {

        Bitmap radioBitmap = ImageUtils.downloadBitmap(defaultImageUrl);
        radioBgBitmap = new BitmapDataObject(radioBitmap);
      }
    }

    return radioBgBitmap != null ? radioBgBitmap.getBitmap() : null;
  }

  @Nullable public Bitmap getBitmapRadioCoverFromUrl() {
    if (radioCoverBitmap == null) {
      if (defaultCoverImageUrl != null
          && !defaultCoverImageUrl.equals("null")
          && !defaultCoverImageUrl.equals("")) {

        Bitmap radioCoverBitmapAux = ImageUtils.downloadBitmap(defaultCoverImageUrl);
        radioCoverBitmap = new BitmapDataObject(radioCoverBitmapAux);
      }
    }

    return radioCoverBitmap != null ? radioCoverBitmap.getBitmap() : null;
  }

  /**
   * Returns the pageId of the first entry whose type is exactly "facebook"; the comparison is
   * case-sensitive and expects each entry's type to be non-null.
   */
  @Nullable public String getFacebookPageId() {
    if (facebookPageId == null) {
      List<RadioSocial> radioSocialList = getRadioSocialList();

      for (RadioSocial radioSocial : radioSocialList) {
        if (radioSocial.type.equals(Keys.FACEBOOK)) {
          facebookPageId = radioSocial.pageId;
          break;
        }
      }
    }

    return facebookPageId;
  }

  /**
   * Uses the same first "facebook" entry as getFacebookPageId but reads its link, with a separate
   * cache, so the two values come from the same entry.
   */
  @Nullable public String getFacebookPageUrl() {
    if (facebookUrl == null) {
      List<RadioSocial> radioSocialList = getRadioSocialList();

      for (RadioSocial radioSocial : radioSocialList) {
        if (radioSocial.type.equals(Keys.FACEBOOK)) {
          facebookUrl = radioSocial.link;
          break;
        }
      }
    }

    return facebookUrl;
  }

  /**
   * Same lazy pattern as the background image, keyed on iconUrl; addIconUrl already maps "null" to
   * "", and the extra checks cover views built through the constructor directly.
   */
  @Nullable public Bitmap getIconFromUrl() {
    if (viewIconBitmap == null) {
      if (iconUrl != null && !iconUrl.equals("null") && !iconUrl.equals("")) {

        Bitmap viewIconBitmapAux = ImageUtils.downloadBitmap(iconUrl);
        viewIconBitmap = new BitmapDataObject(viewIconBitmapAux);
      }
    }

    return viewIconBitmap != null ? viewIconBitmap.getBitmap() : null;
  }

  /**
   * Accepts either spelling constant from Keys; whichever matching entry comes first in list order
   * supplies the link.
   */
  @Nullable public String getInstagramPageUrl() {
    if (instagramUrl == null) {
      List<RadioSocial> radioSocialList = getRadioSocialList();

      for (RadioSocial radioSocial : radioSocialList) {
        if (radioSocial.type.equals(Keys.INSTAGRAM) || radioSocial.type.equals(Keys.INSTRAGRAM)) {
          instagramUrl = radioSocial.link;
          break;
        }
      }
    }

    return instagramUrl;
  }

  /**
   * An empty claim falls back to the app-wide slogan from
   * RadioTelveniaApplication.getRadioResult(); addClaim maps a JSON null ("null" from optString)
   * to "", and a missing key also yields "", so both fall back. claim must be non-null here.
   */
  public String getRadioClaim() {
    Log.d(LOG_TAG, "getRadioClaim " + claim);

    if (claim.equals("")) {
      return RadioTelveniaApplication.getRadioResult().getBaseRadioSlogan();
    }

    return claim;
  }
  /**
   * Returns a fresh copy on each call, so callers may change the returned list without affecting
   * this view.
   */
  @NonNull public ArrayList<RadioSocial> getRadioSocialList() {

    return new ArrayList<RadioSocial>(radioSocialList);
  }

  /**
   * First entry with type exactly "tiktok" wins, and its link is cached after the first successful
   * search.
   */
  @Nullable public String getTiktokPageUrl() {
    if (tiktokUrl == null) {
      List<RadioSocial> radioSocialList = getRadioSocialList();

      for (RadioSocial radioSocial : radioSocialList) {
        if (radioSocial.type.equals(Keys.TIKTOK)) {
          tiktokUrl = radioSocial.link;
          break;
        }
      }
    }

    return tiktokUrl;
  }

  /**
   * First entry with type exactly "twitter" wins, cached the same way as the other links.
   */
  @Nullable public String getTwitterPageUrl() {
    if (twitterUrl == null) {
      List<RadioSocial> radioSocialList = getRadioSocialList();

      for (RadioSocial radioSocial : radioSocialList) {
        if (radioSocial.type.equals(Keys.TWITTER)) {
          twitterUrl = radioSocial.link;
          break;
        }
      }
    }

    return twitterUrl;
  }

  /**
   * First entry with type exactly "youtube" wins, cached the same way as the other links.
   */
  @Nullable public String getYoutubePageUrl() {
    if (youtubeUrl == null) {
      List<RadioSocial> radioSocialList = getRadioSocialList();

      for (RadioSocial radioSocial : radioSocialList) {
        if (radioSocial.type.equals(Keys.YOUTUBE)) {
          youtubeUrl = radioSocial.link;
          break;
        }
      }
    }

    return youtubeUrl;
  }

  /**
   * Hashes only mobileAppViewId, matching equals, so views with the same id collide in hash sets
   * and maps.
   */
  @Override public int hashCode() {
    return mobileAppViewId.hashCode();
  }

  /**
   * Built once and then reused; it lists selected fields plus the social list and the two image
   * wrappers as they were at the first call.
   */
  @Override public String toString() {
    if (toString == null) {
      toString = "RadioView{"
          + "mobileAppViewId='"
          + mobileAppViewId
          + '\''
          + ", mobileAppThemeId='"
          + mobileAppThemeId
          + '\''
          + ", inondaStationId='"
          + inondaStationId
          + '\''
          + ", viewType='"
          + viewType
          + '\''
          + ", viewTitle='"
          + viewTitle
          + '\''
          + ", streamUrl='"
          + streamUrl
          + '\''
          + ", iconUrl='"
          + iconUrl
          + '\''
          + ", claim='"
          + claim
          + '\''
          + ", defaultImageUrl='"
          + defaultImageUrl
          + '\''
          + ", defaultCoverImageUrl='"
          + defaultCoverImageUrl
          + '\''
          + ", url='"
          + url
          + '\''
          + ", layoutType='"
          + layoutType
          + '\''
          + ", content='"
          + content
          + '\''
          + ", planningUrl='"
          + planningUrl
          + '\''
                + ", metadataProvider='"
                + metadataProvider
          + '\''
                + ", metadataEnabled='"
                + metadataEnabled
                + '\''
                + ", searchCoverEnabled='"
                + searchCoverEnabled
                + '\''
                + ", was='"
                + was
                + '\''
                + ", hideThumbnail='"
                + hideThumbnail
                + '\''
                + ", showGrid='"
                + showGrid
          + '\''
          + ", radioSocialList="
          + radioSocialList
          + ", radioBgBitmap="
          + radioBgBitmap
          + ", radioCoverBitmap="
          + radioCoverBitmap
          + ", additionalUrl="
          + additionalUrl
          + '}';
    }
    return toString;
  }

  /**
   * JSON key names read by Builder.fromJsonObject; the lowercase constants are compared against
   * RadioSocial.type, and both INSTAGRAM and INSTRAGRAM are matched by getInstagramPageUrl.
   */
  public interface Keys {
    public static final String MOBILE_APP_VIEW_ID = "MobileAppViewId";
    public static final String MOBILE_APP_THEME_ID = "MobileAppThemeId";
    public static final String INONDA_STATION_ID = "InondaStationId";
    public static final String VIEW_TYPE = "ViewType";
    public static final String VIEW_TITLE = "ViewTitle";
    public static final String STREAM_URL = "StreamUrl";
    public static final String ICON_URL = "IconUrl";
    public static final String CLAIM = "Claim";
    public static final String DEFAULT_IMAGE_URL = "DefaultImageUrl";
    public static final String DEFAULT_COVER_IMAGE_URL = "DefaultCoverImageUrl";
    public static final String URL = "Url";
    public static final String LAYOUT_TYPE = "LayoutType";
    public static final String CONTENT = "Content";
    public static final String PLANNING_URL = "PlanningUrl";
    public static final String NEWS_SCROLLER_URL = "NewsScrollerUrl";
    public static final String CUSTOM_TAGS = "CustomTags";
    public static final String META_DATA_PROVIDER = "MetadataProvider";
    public static final String META_DATA_ENABLED = "MetadataEnabled";
    public static final String SEARCH_COVER_ENABLED = "SearchCoverEnabled";
    public static final String WAS = "Was";
    public static final String HIDE_THUMBNAIL = "HideThumbnail";
    public static final String SHOW_GRID = "ShowGrid";

    public static final String SOCIALS = "Socials";
    public static final String FACEBOOK = "facebook";
    public static final String TWITTER = "twitter";
    public static final String INSTAGRAM = "instagram";
    public static final String INSTRAGRAM = "instragram";
    public static final String YOUTUBE = "youtube";
    public static final String TIKTOK = "tiktok";

    public static final String ADDITIONAL_URL = "AdditionalUrl";
  }

  /**
   * Collects values through chained add methods; any value not set stays null and is passed to the
   * constructor as is, except the social list, which becomes empty.
   */
  public static class Builder {
    private String mobileAppViewId;
    private String mobileAppThemeId;
    private String inondaStationId;
    private String viewType;
    private String viewTitle;
    private String streamUrl;
    private String iconUrl;
    private String claim;
    private String defaultImageUrl;
    private String defaultCoverImageUrl;
    private String url;
    private String layoutType;
    private String content;
    private String planningUrl;
    private String newsScrollerUrl;
    private String customTags;
    private String metadataProvider;
    private Boolean metadataEnabled;
    private Boolean searchCoverEnabled;
    private Boolean was;
    private Boolean hideThumbnail;
    private Boolean showGrid;
    private JSONObject additionalUrl;
    private ArrayList<RadioSocial> radioSocialList;

    /**
     * Package-private, so code outside the package goes through create or fromJsonObject.
     */
    Builder(String mobileAppViewId) {
      this.mobileAppViewId = mobileAppViewId;
    }

    public static Builder create(String mobileAppViewId) {
      return new Builder(mobileAppViewId);
    }

    /**
     * MobileAppViewId is the only required key: getString throws JSONException when it is missing.
     * Every other key uses opt methods, so a missing string becomes "" and a missing flag becomes
     * 0, which is false; for example "HideThumbnail": 1 gives true and an absent key gives false.
     */
    public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {

      Builder builder = Builder.create(jsonObject.getString(Keys.MOBILE_APP_VIEW_ID));

      builder = builder.addMobileAppThemeId(jsonObject.optString(Keys.MOBILE_APP_THEME_ID))
          .addInondaStationId(jsonObject.optString(Keys.INONDA_STATION_ID))
          .addViewType(jsonObject.optString(Keys.VIEW_TYPE))
          .addViewTitle(jsonObject.optString(Keys.VIEW_TITLE))
          .addStreamUrl(jsonObject.optString(Keys.STREAM_URL))
          .addIconUrl(jsonObject.optString(Keys.ICON_URL))
          .addClaim(jsonObject.optString(Keys.CLAIM))
          .addDefaultImageUrl(jsonObject.optString(Keys.DEFAULT_IMAGE_URL))
          .addDefaultCoverImageUrl(jsonObject.optString(Keys.DEFAULT_COVER_IMAGE_URL))
          .addUrl(jsonObject.optString(Keys.URL))
          .addLayoutType(jsonObject.optString(Keys.LAYOUT_TYPE))
          .addContent(jsonObject.optString(Keys.CONTENT))
          .addPlanningUrl(jsonObject.optString(Keys.PLANNING_URL))
          .addNewsScrollerUrl(jsonObject.optString(Keys.NEWS_SCROLLER_URL))
          .addCustomTags(jsonObject.optString(Keys.CUSTOM_TAGS))
          .addMetadataProvider(jsonObject.optString(Keys.META_DATA_PROVIDER))
          .addMetadataEnabled(jsonObject.optInt(Keys.META_DATA_ENABLED))
          .addSearchCoverEnabled(jsonObject.optInt(Keys.SEARCH_COVER_ENABLED))
          .addWas(jsonObject.optInt(Keys.WAS))
          .addHideThumbnail(jsonObject.optInt(Keys.HIDE_THUMBNAIL))
          .addShowGrid(jsonObject.optInt(Keys.SHOW_GRID))
          .addAdditionalUrl(jsonObject.optJSONObject(Keys.ADDITIONAL_URL));

      // Socials is optional; when it is absent the builder's list stays null and the constructor
      // turns it into an empty list.
      JSONArray socialsArray = jsonObject.optJSONArray(Keys.SOCIALS);

      if (socialsArray != null) {
        builder.addRadioSocialList(getRadioSocialListFromJsonArray(socialsArray));
      }

      return builder;
    }

    public Builder addAdditionalUrl(JSONObject additionalUrl) {
      this.additionalUrl = additionalUrl;
      return this;
    }

    public Builder addClaim(String claim) {
      // Maps the literal "null" to ""; the argument must be non-null, or equals throws.
      this.claim = claim.equals("null") ? "" : claim;
      return this;
    }

    public Builder addContent(String content) {
      this.content = content;
      return this;
    }

    public Builder addCustomTags(String customTags) {
      this.customTags = customTags;
      return this;
    }

    public Builder addDefaultCoverImageUrl(String defaultCoverImageUrl) {
      this.defaultCoverImageUrl = defaultCoverImageUrl;
      return this;
    }

    /**
     * Not normalised here; getBitmapRadioBgFromUrl rejects "null" and "" itself before
     * downloading.
     */
    public Builder addDefaultImageUrl(String defaultImageUrl) {
      this.defaultImageUrl = defaultImageUrl;
      return this;
    }

    public Builder addHideThumbnail(int hideThumbnail) {
      // Any nonzero value counts as true, so 1, 2 and -1 all give true and only 0 gives false.
      this.hideThumbnail = hideThumbnail != 0;
      return this;
    }

    public Builder addIconUrl(String iconUrl) {
      this.iconUrl = iconUrl.equals("null") ? "" : iconUrl;
      return this;
    }

    public Builder addInondaStationId(String inondaStationId) {
      // Both "null" and "0" mean no station; for example "InondaStationId": 0 reads back from
      // optString as "0" and is stored as "".
      this.inondaStationId = inondaStationId.equals("null") || inondaStationId.equals("0") ? ""
          : inondaStationId;
      return this;
    }

    public Builder addLayoutType(String layoutType) {
      this.layoutType = layoutType.equals("null") ? "" : layoutType;
      return this;
    }

    public Builder addMetadataEnabled(int metadataEnabled) {
      this.metadataEnabled = metadataEnabled != 0;
      // Logs the raw integer, whereas addSearchCoverEnabled logs the converted Boolean.
      Log.d(RadioView.getLogTag(), "addMetadataEnabled " + metadataEnabled);
      return this;
    }

    public Builder addMetadataProvider(String metadataProvider) {
      this.metadataProvider = metadataProvider.equals("null") ? "" : metadataProvider;
      return this;
    }

    public Builder addMobileAppThemeId(String mobileAppThemeId) {
      this.mobileAppThemeId = mobileAppThemeId;
      return this;
    }

    public Builder addNewsScrollerUrl(String newsScrollerUrl) {
      this.newsScrollerUrl = newsScrollerUrl.equals("null") ? "" : newsScrollerUrl;
      return this;
    }

    public Builder addPlanningUrl(String planningUrl) {
      this.planningUrl = planningUrl;
      return this;
    }

    /**
     * Stores the caller's list reference without copying; the copy is made later by the RadioView
     * constructor.
     */
    public Builder addRadioSocialList(ArrayList<RadioSocial> radioSocialList) {
      this.radioSocialList = radioSocialList;
      return this;
    }

    public Builder addSearchCoverEnabled(int searchCoverEnabled) {
      this.searchCoverEnabled = searchCoverEnabled != 0;
      Log.d(RadioView.getLogTag(), "addSearchCoverEnabled " + this.searchCoverEnabled);
      return this;
    }

    public Builder addShowGrid(int showGrid) {
      this.showGrid = showGrid != 0;
      return this;
    }

    public Builder addStreamUrl(String streamUrl) {
      this.streamUrl = streamUrl.replaceAll(" ", "%20");
      return this;
    }

    public Builder addUrl(String url) {
      this.url = url;
      return this;
    }

    public Builder addViewTitle(String viewTitle) {
      this.viewTitle = viewTitle;
      return this;
    }

    public Builder addViewType(String viewType) {
      this.viewType = viewType;
      return this;
    }
    public Builder addWas(int was) {
      this.was = was != 0;
      return this;
    }

    /**
     * May be called more than once; each resulting view gets its own copy of the social list, so
     * built views never share it.
     */
    public RadioView build() {
      return new RadioView(
          mobileAppViewId,
          mobileAppThemeId,
          inondaStationId,
          viewType,
          viewTitle,
          streamUrl,
          iconUrl,
          claim,
          defaultImageUrl,
          defaultCoverImageUrl,
          url,
          layoutType,
          content,
          planningUrl,
          newsScrollerUrl,
          customTags,
          metadataProvider,
          metadataEnabled,
          searchCoverEnabled,
          was,
          hideThumbnail,
          showGrid,
          additionalUrl,
          radioSocialList);
    }
  }
}
