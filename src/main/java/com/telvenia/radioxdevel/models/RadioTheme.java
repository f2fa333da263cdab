/*
 * Holds one theme's settings as an immutable record: the colour, style and image strings and the
 * layout and grid numbers named by its fields, identified solely by the theme id.
 * Builder.fromJsonObject reads each Keys name from a JSON object and feeds the values through the
 * chained add methods into builder fields. build() then passes those fields by position to the
 * constructor. Strings are kept as received, the numeric settings arrive as ints with defaults,
 * and the grid label flag is turned from an int into a boolean. The only state that changes later
 * is a lazily downloaded grid top image, cached next to a lazily built toString text.
 */
package com.telvenia.radioxdevel.models;

import android.graphics.Bitmap;

import com.telvenia.radioxdevel.utils.BitmapDataObject;
import com.telvenia.radioxdevel.utils.ImageUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Equality and hashing look only at mobileAppThemeId, so two themes with the same id but different
 * colours are interchangeable in sets and maps.
 */
public final class RadioTheme implements Serializable {

    private static final String LOG_TAG = RadioTheme.class.getSimpleName();

    /**
     * The sole identity field. equals and hashCode call methods on it directly, so it must be
     * non-null for a theme to be compared or hashed.
     */
    public final String mobileAppThemeId;
    public final String notes;
    public final String backgroundColor;
    public final String backgroundImage;
    public final String homeTextViewColor;
    public final String navigationButtonColor;
    public final String navigationBackgroundColor;
    public final String navigationImage;
    public final String headerTextColor;
    public final String headerBackgroundColor;
    public final String listViewTextColor1;
    public final String listViewTextColor2;
    public final String listViewTextColor3;
    public final String listViewDividerColor;
    public final String socialBarBackgroundColor;
    public final String bottomBarBackgroundColor;
    public final String bottomBarTintColor;
    public final String playerTintColor;
    public final String playerBackgroundColor;
    public final String meterColor;
    public final String meterBackgroundColor;
    public final String statusBarStyle;
    public final String segmentedControlColor;
    public final String segmentedControlTextColor;
    public final String settingsTintColor;
    public final String companyLogoStyle;
    /**
     * The Integer settings are null when a theme is built through create without the matching
     * adder. They are never null after fromJsonObject, where optInt always supplies a number.
     */
    public final Integer layoutType;
    public final String playerBackgroundStyle;
    public final Integer logoAnimationLoop;
    public final Integer infoWithLogo;
    public final String socialMonoColor;
    /**
     * Image address used by getGridTopImageBitmap. A null value or the literal text "null" means
     * no image is fetched.
     */
    public final String gridTopImage;
    public final Integer gridItemsForRow;
    /**
     * Already converted from the JSON integer, where any nonzero value becomes true.
     */
    public final boolean gridItemsLabel;
    /**
     * Filled on the first call of getGridTopImageBitmap that finds an address, and reused
     * afterwards. It is the only field that changes after construction, and it takes no part in
     * equals, hashCode or toString.
     */
    private BitmapDataObject gridTopImageBitmap;
    /**
     * Cache for toString; it stays current because every field it prints is final.
     */
    private String toString;

    /**
     * Copies each argument into its field without checks or defaults. Parameters are matched by
     * position and most of them are Strings, so a call that swaps two of them still compiles;
     * Builder.build must keep exactly this order.
     */
    public RadioTheme(String mobileAppThemeId, String notes, String backgroundColor,
                       String backgroundImage, String homeTextViewColor,
                       String navigationButtonColor, String navigationBackgroundColor,
                       String navigationImage, String headerTextColor,
                       String headerBackgroundColor, String listViewTextColor1,
                       String listViewTextColor2, String listViewTextColor3,
                       String listViewDividerColor, String socialBarBackgroundColor,
                       String bottomBarBackgroundColor, String bottomBarTintColor,
                       String playerTintColor, String playerBackgroundColor, String meterColor,
                       String meterBackgroundColor, String statusBarStyle,
                       String segmentedControlColor, String segmentedControlTextColor,
                       String settingsTintColor, String companyLogoStyle, Integer layoutType,
                       String playerBackgroundStyle, Integer logoAnimationLoop,
                       Integer infoWithLogo, String socialMonoColor, String gridTopImage,
                       Integer gridItemsForRow, boolean gridItemsLabel) {
        this.mobileAppThemeId = mobileAppThemeId;
        this.notes = notes;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
        this.homeTextViewColor = homeTextViewColor;
        this.navigationButtonColor = navigationButtonColor;
        this.navigationBackgroundColor = navigationBackgroundColor;
        this.navigationImage = navigationImage;
        this.headerTextColor = headerTextColor;
        this.headerBackgroundColor = headerBackgroundColor;
        this.listViewTextColor1 = listViewTextColor1;
        this.listViewTextColor2 = listViewTextColor2;
        this.listViewTextColor3 = listViewTextColor3;
        this.listViewDividerColor = listViewDividerColor;
        this.socialBarBackgroundColor = socialBarBackgroundColor;
        this.bottomBarBackgroundColor = bottomBarBackgroundColor;
        this.bottomBarTintColor = bottomBarTintColor;
        this.playerTintColor = playerTintColor;
        this.playerBackgroundColor = playerBackgroundColor;
        this.meterColor = meterColor;
        this.meterBackgroundColor = meterBackgroundColor;
        this.statusBarStyle = statusBarStyle;
        this.segmentedControlColor = segmentedControlColor;
        this.segmentedControlTextColor = segmentedControlTextColor;
        this.settingsTintColor = settingsTintColor;
        this.companyLogoStyle = companyLogoStyle;
        this.layoutType = layoutType;
        this.playerBackgroundStyle = playerBackgroundStyle;
        this.logoAnimationLoop = logoAnimationLoop;
        this.infoWithLogo = infoWithLogo;
        this.socialMonoColor = socialMonoColor;
        this.gridTopImage = gridTopImage;
        this.gridItemsForRow = gridItemsForRow;
        this.gridItemsLabel = gridItemsLabel;
    }

    @Override
    public boolean equals(Object obj) {
        // The checks settle on one boolean returned at the end: the same reference gives true,
        // null or a different runtime class gives false, and otherwise the ids decide.
        boolean equals;
        if (this == obj) {
            equals = true;
        } else if (obj == null || RadioTheme.class != obj.getClass()) {
            equals = false;
        } else {
            RadioTheme radioTheme = (RadioTheme) obj;
            // Calls equals on this theme's id, so a theme whose id is null throws
            // NullPointerException here unless it is compared with itself, which the reference
            // check above catches first.
            equals = mobileAppThemeId.equals(radioTheme.mobileAppThemeId);
        }
        return equals;
    }

    /**
     * Returns the grid top image. The first call that finds a usable address downloads it through
     * ImageUtils and wraps it in a BitmapDataObject kept in gridTopImageBitmap, and later calls
     * take the bitmap from that wrapper without downloading again. With no address nothing is
     * cached and null is returned, so the check repeats on every call.
     */
    public Bitmap getGridTopImageBitmap() {
        if (gridTopImageBitmap == null) {
            // The literal text "null" counts as no address, the same as a Java null.
            if (gridTopImage != null && !gridTopImage.equals("null")) {
                // The wrapper is stored whatever the download returns, so once this line has run a
                // later call never tries the download again.
                gridTopImageBitmap = new BitmapDataObject(ImageUtils.downloadBitmap(gridTopImage));
            }
        }
        return gridTopImageBitmap != null ? gridTopImageBitmap.getBitmap() : null;
    }

    /**
     * Uses only the id, matching equals, and like equals it needs a non-null id.
     */
    @Override
    public int hashCode() {
        return mobileAppThemeId.hashCode();
    }

    /**
     * Built once and then cached. The text lists the id and the colour and style settings but
     * leaves out gridTopImage, gridItemsForRow, gridItemsLabel and the cached bitmap, so two
     * themes that differ only in those fields print alike.
     */
    @Override
    public String toString() {
        if (toString == null) {
            toString = "RadioTheme{" +
                    "mobileAppThemeId='" + mobileAppThemeId + '\'' +
                    ", notes='" + notes + '\'' +
                    ", backgroundColor='" + backgroundColor + '\'' +
                    ", backgroundImage='" + backgroundImage + '\'' +
                    ", homeTextViewColor='" + homeTextViewColor + '\'' +
                    ", navigationButtonColor='" + navigationButtonColor + '\'' +
                    ", navigationBackgroundColor='" + navigationBackgroundColor + '\'' +
                    ", navigationImage='" + navigationImage + '\'' +
                    ", headerTextColor='" + headerTextColor + '\'' +
                    ", headerBackgroundColor='" + headerBackgroundColor + '\'' +
                    ", listViewTextColor1='" + listViewTextColor1 + '\'' +
                    ", listViewTextColor2='" + listViewTextColor2 + '\'' +
                    ", listViewTextColor3='" + listViewTextColor3 + '\'' +
                    ", listViewDividerColor='" + listViewDividerColor + '\'' +
                    ", socialBarBackgroundColor='" + socialBarBackgroundColor + '\'' +
                    ", bottomBarBackgroundColor='" + bottomBarBackgroundColor + '\'' +
                    ", bottomBarTintColor='" + bottomBarTintColor + '\'' +
                    ", playerTintColor='" + playerTintColor + '\'' +
                    ", playerBackgroundColor='" + playerBackgroundColor + '\'' +
                    ", meterColor='" + meterColor + '\'' +
                    ", meterBackgroundColor='" + meterBackgroundColor + '\'' +
                    ", statusBarStyle='" + statusBarStyle + '\'' +
                    ", segmentedControlColor='" + segmentedControlColor + '\'' +
                    ", segmentedControlTextColor='" + segmentedControlTextColor + '\'' +
                    ", settingsTintColor='" + settingsTintColor + '\'' +
                    ", companyLogoStyle='" + companyLogoStyle + '\'' +
                    ", layoutType='" + layoutType + '\'' +
                    ", playerBackgroundStyle='" + playerBackgroundStyle + '\'' +
                    ", logoAnimationLoop='" + logoAnimationLoop + '\'' +
                    ", infoWithLogo='" + infoWithLogo + '\'' +
                    ", socialMonoColor='" + socialMonoColor + '\'' +
                    '}';
        }
        return toString;
    }

    /**
     * JSON field names read by Builder.fromJsonObject. Each constant's text must match the
     * incoming field name exactly, because JSON key lookup is case-sensitive.
     */
    public interface Keys {
        String MOBILE_APP_THEME_ID = "MobileAppThemeId";
        String NOTES = "Notes";
        String BACKGROUND_COLOR = "BackgroundColor";
        String BACKGROUND_IMAGE = "BackgroundImage";
        String HOME_TEXT_VIEW_COLOR = "HomeTextViewColor";
        String NAVIGATION_BUTTON_COLOR = "NavigationButtonColor";
        String NAVIGATION_BACKGROUND_COLOR = "NavigationBackgroundColor";
        String NAVIGATION_IMAGE = "NavigationImage";
        String HEADER_TEXT_COLOR = "HeaderTextColor";
        String HEADER_BACKGROUND_COLOR = "HeaderBackgroundColor";
        String LIST_VIEW_TEXT_COLOR_1 = "ListViewTextColor1";
        String LIST_VIEW_TEXT_COLOR_2 = "ListViewTextColor2";
        String LIST_VIEW_TEXT_COLOR_3 = "ListViewTextColor3";
        String LIST_VIEW_DIVIDER_COLOR = "ListViewDividerColor";
        String SOCIAL_BAR_BACKGROUND_COLOR = "SocialBarBackgroundColor";
        String BOTTOM_BAR_BACKGROUND_COLOR = "BottomBarBackgroundColor";
        String BOTTOM_BAR_TINT_COLOR = "BottomBarTintColor";
        String PLAYER_TINT_COLOR = "PlayerTintColor";
        String PLAYER_BACKGROUND_COLOR = "PlayerBackgroundColor";
        String METER_COLOR = "MeterColor";
        String METER_BACKGROUND_COLOR = "MeterBackgroundColor";
        String STATUS_BAR_STYLE = "StatusBarStyle";
        String SEGMENTED_CONTROL_COLOR = "SegmentedControlColor";
        String SEGMENTED_CONTROL_TEXT_COLOR = "SegmentedControlTextColor";
        String SETTINGS_TINT_COLOR = "SettingsTintColor";
        String COMPANY_LOGO_STYLE = "CompanyLogoStyle";
        String LAYOUT_TYPE = "LayoutType";
        String PLAYER_BACKGROUND_STYLE = "PlayerBackgroundStyle";
        String LOGO_ANIMATION_LOOP = "LogoAnimationLoop";
        String INFO_WITH_LOGO = "InfoWithLogo";
        String SOCIAL_MONO_COLOR = "SocialMonoColor";
        String GRID_TOP_IMAGE = "GridTopImage";
        String GRID_ITEMS_FOR_ROW = "GridItemsForRow";
        String GRID_ITEMS_LABEL = "GridItemsLabel";
        /**
         * Unlike the entries above, these two are values rather than field names, and
         * fromJsonObject does not look them up.
         */
        String DARK = "black";
        String LIGHT = "white";
    }

    /**
     * Collects theme settings through chained add methods, each returning the same builder, and
     * turns them into a RadioTheme with build(). The builder is mutable and not tied to the themes
     * it produces, so it can be changed and built again to give another theme.
     */
    public static class Builder {

        /**
         * Every object field starts as null and stays so unless its adder runs; build passes these
         * nulls through unchanged.
         */
        private String mMobileAppThemeId;
        private String mNotes;
        private String mBackgroundColor;
        private String mBackgroundImage;
        private String mHomeTextViewColor;
        private String mNavigationButtonColor;
        private String mNavigationBackgroundColor;
        private String mNavigationImage;
        private String mHeaderTextColor;
        private String mHeaderBackgroundColor;
        private String mListViewTextColor1;
        private String mListViewTextColor2;
        private String mListViewTextColor3;
        private String mListViewDividerColor;
        private String mSocialBarBackgroundColor;
        private String mBottomBarBackgroundColor;
        private String mBottomBarTintColor;
        private String mPlayerTintColor;
        private String mPlayerBackgroundColor;
        private String mMeterColor;
        private String mMeterBackgroundColor;
        private String mStatusBarStyle;
        private String mSegmentedControlColor;
        private String mSegmentedControlTextColor;
        private String mSettingsTintColor;
        private String mCompanyLogoStyle;
        private Integer mLayoutType;
        private String mPlayerBackgroundStyle;
        private Integer mLogoAnimationLoop;
        private Integer mInfoWithLogo;
        private String mSocialMonoColor;
        private String mGridTopImage;
        private Integer mGridItemsForRow;
        /**
         * Primitive, so it is false for a builder from create, whereas fromJsonObject sets it to
         * true when GridItemsLabel is missing.
         */
        private boolean mGridItemsLabel;

        /**
         * Package-private, so code outside this package starts a builder through create or
         * fromJsonObject.
         */
        Builder(String mobileAppThemeId) {
            mMobileAppThemeId = mobileAppThemeId;
        }

        /**
         * Only the id is required up front, and every other setting is optional. The id is not
         * checked here, so a null id is accepted until equals or hashCode is used.
         */
        public static Builder create(String mobileAppThemeId) {
            return new Builder(mobileAppThemeId);
        }

        /**
         * Builds a fully populated builder from one JSON object. getString throws JSONException
         * when MobileAppThemeId is absent, so a theme without an id is rejected before any other
         * key is read. Each optString call yields an empty string for a missing key. LayoutType,
         * LogoAnimationLoop and InfoWithLogo fall back to 0, GridItemsForRow to 3 and
         * GridItemsLabel to 1, and optInt also uses the fallback when a value cannot be read as a
         * number. Example: {"MobileAppThemeId":"7","GridItemsLabel":0} gives id "7", 3 per row,
         * label flag false, layout type 0 and empty strings for every colour.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {
            return create(jsonObject.getString(Keys.MOBILE_APP_THEME_ID))
                    .addNotes(jsonObject.optString(Keys.NOTES))
                    .addBackgroundColor(jsonObject.optString(Keys.BACKGROUND_COLOR))
                    .addBackgroundImage(jsonObject.optString(Keys.BACKGROUND_IMAGE))
                    .addHomeTextViewColor(jsonObject.optString(Keys.HOME_TEXT_VIEW_COLOR))
                    .addNavigationButtonColor(jsonObject.optString(Keys.NAVIGATION_BUTTON_COLOR))
                    .addNavigationBackgroundColor(
                            jsonObject.optString(Keys.NAVIGATION_BACKGROUND_COLOR))
                    .addNavigationImage(jsonObject.optString(Keys.NAVIGATION_IMAGE))
                    .addHeaderTextColor(jsonObject.optString(Keys.HEADER_TEXT_COLOR))
                    .addHeaderBackgroundColor(jsonObject.optString(Keys.HEADER_BACKGROUND_COLOR))
                    .addListViewTextColor1(jsonObject.optString(Keys.LIST_VIEW_TEXT_COLOR_1))
                    .addListViewTextColor2(jsonObject.optString(Keys.LIST_VIEW_TEXT_COLOR_2))
                    .addListViewTextColor3(jsonObject.optString(Keys.LIST_VIEW_TEXT_COLOR_3))
                    .addListViewDividerColor(jsonObject.optString(Keys.LIST_VIEW_DIVIDER_COLOR))
                    .addSocialBarBackgroundColor(
                            jsonObject.optString(Keys.SOCIAL_BAR_BACKGROUND_COLOR))
                    .addBottomBarBackgroundColor(
                            jsonObject.optString(Keys.BOTTOM_BAR_BACKGROUND_COLOR))
                    .addBottomBarTintColor(jsonObject.optString(Keys.BOTTOM_BAR_TINT_COLOR))
                    .addPlayerTintColor(jsonObject.optString(Keys.PLAYER_TINT_COLOR))
                    .addPlayerBackgroundColor(jsonObject.optString(Keys.PLAYER_BACKGROUND_COLOR))
                    .addMeterColor(jsonObject.optString(Keys.METER_COLOR))
                    .addMeterBackgroundColor(jsonObject.optString(Keys.METER_BACKGROUND_COLOR))
                    .addStatusBarStyle(jsonObject.optString(Keys.STATUS_BAR_STYLE))
                    .addSegmentedControlColor(jsonObject.optString(Keys.SEGMENTED_CONTROL_COLOR))
                    .addSegmentedControlTextColor(
                            jsonObject.optString(Keys.SEGMENTED_CONTROL_TEXT_COLOR))
                    .addSettingsTintColor(jsonObject.optString(Keys.SETTINGS_TINT_COLOR))
                    .addCompanyLogoStyle(jsonObject.optString(Keys.COMPANY_LOGO_STYLE))
                    .addLayoutType(jsonObject.optInt(Keys.LAYOUT_TYPE))
                    .addPlayerBackgroundStyle(jsonObject.optString(Keys.PLAYER_BACKGROUND_STYLE))
                    .addLogoAnimationLoop(jsonObject.optInt(Keys.LOGO_ANIMATION_LOOP))
                    .addInfoWithLogo(jsonObject.optInt(Keys.INFO_WITH_LOGO))
                    .addSocialMonoColor(jsonObject.optString(Keys.SOCIAL_MONO_COLOR))
                    .addGridTopImage(jsonObject.optString(Keys.GRID_TOP_IMAGE))
                    .addGridItemsForRow(jsonObject.optInt(Keys.GRID_ITEMS_FOR_ROW, 3))
                    .addGridItemsLabel(jsonObject.optInt(Keys.GRID_ITEMS_LABEL, 1));
        }

        /**
         * This and the other String adders store the value exactly as given, with no trimming and
         * no conversion of the text "null", so a colour missing from the JSON reaches the theme as
         * an empty string.
         */
        public Builder addBackgroundColor(String backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        public Builder addBackgroundImage(String backgroundImage) {
            mBackgroundImage = backgroundImage;
            return this;
        }

        public Builder addBottomBarBackgroundColor(String bottomBarBackgroundColor) {
            mBottomBarBackgroundColor = bottomBarBackgroundColor;
            return this;
        }

        public Builder addBottomBarTintColor(String bottomBarTintColor) {
            mBottomBarTintColor = bottomBarTintColor;
            return this;
        }

        public Builder addCompanyLogoStyle(String companyLogoStyle) {
            mCompanyLogoStyle = companyLogoStyle;
            return this;
        }

        /**
         * Any value, including 0, a negative count or null, is stored as given.
         */
        public Builder addGridItemsForRow(Integer gridItemsForRow) {
            mGridItemsForRow = gridItemsForRow;
            return this;
        }

        /**
         * Turns the integer flag into a boolean: 0 gives false and anything else gives true, so 1
         * and 2 both give true. The argument is unboxed for the comparison, so passing null throws
         * NullPointerException.
         */
        public Builder addGridItemsLabel(Integer showLabel) {
            mGridItemsLabel = showLabel != 0;
            return this;
        }

        /**
         * The address is stored without a "null" check; getGridTopImageBitmap makes that check
         * when the image is first requested.
         */
        public Builder addGridTopImage(String gridTopImage) {
            mGridTopImage = gridTopImage;
            return this;
        }

        public Builder addHeaderBackgroundColor(String headerBackgroundColor) {
            mHeaderBackgroundColor = headerBackgroundColor;
            return this;
        }

        public Builder addHeaderTextColor(String headerTextColor) {
            mHeaderTextColor = headerTextColor;
            return this;
        }

        public Builder addHomeTextViewColor(String homeTextViewColor) {
            mHomeTextViewColor = homeTextViewColor;
            return this;
        }

        /**
         * Like the other Integer adders, this accepts null, which then reaches the theme
         * unchanged.
         */
        public Builder addInfoWithLogo(Integer infoWithLogo) {
            mInfoWithLogo = infoWithLogo;
            return this;
        }

        /**
         * fromJsonObject passes 0 here when LayoutType is missing, so after parsing a 0 cannot be
         * told apart from an absent key.
         */
        public Builder addLayoutType(Integer layoutType) {
            mLayoutType = layoutType;
            return this;
        }

        public Builder addListViewDividerColor(String listViewDividerColor) {
            mListViewDividerColor = listViewDividerColor;
            return this;
        }

        public Builder addListViewTextColor1(String listViewTextColor1) {
            mListViewTextColor1 = listViewTextColor1;
            return this;
        }

        public Builder addListViewTextColor2(String listViewTextColor2) {
            mListViewTextColor2 = listViewTextColor2;
            return this;
        }

        public Builder addListViewTextColor3(String listViewTextColor3) {
            mListViewTextColor3 = listViewTextColor3;
            return this;
        }

        /**
         * fromJsonObject supplies 0 here when LogoAnimationLoop is missing or cannot be read as a
         * number.
         */
        public Builder addLogoAnimationLoop(Integer logoAnimationLoop) {
            mLogoAnimationLoop = logoAnimationLoop;
            return this;
        }

        public Builder addMeterBackgroundColor(String meterBackgroundColor) {
            mMeterBackgroundColor = meterBackgroundColor;
            return this;
        }

        public Builder addMeterColor(String meterColor) {
            mMeterColor = meterColor;
            return this;
        }

        public Builder addNavigationBackgroundColor(String navigationBackgroundColor) {
            mNavigationBackgroundColor = navigationBackgroundColor;
            return this;
        }

        public Builder addNavigationButtonColor(String navigationButtonColor) {
            mNavigationButtonColor = navigationButtonColor;
            return this;
        }

        public Builder addNavigationImage(String navigationImage) {
            mNavigationImage = navigationImage;
            return this;
        }

        /**
         * Notes, like every String setting, stays null when the builder comes from create without
         * this call.
         */
        public Builder addNotes(String notes) {
            mNotes = notes;
            return this;
        }

        public Builder addPlayerBackgroundColor(String playerBackgroundColor) {
            mPlayerBackgroundColor = playerBackgroundColor;
            return this;
        }

        public Builder addPlayerBackgroundStyle(String playerBackgroundStyle) {
            mPlayerBackgroundStyle = playerBackgroundStyle;
            return this;
        }

        public Builder addPlayerTintColor(String playerTintColor) {
            mPlayerTintColor = playerTintColor;
            return this;
        }

        public Builder addSegmentedControlColor(String segmentedControlColor) {
            mSegmentedControlColor = segmentedControlColor;
            return this;
        }

        public Builder addSegmentedControlTextColor(String segmentedControlTextColor) {
            mSegmentedControlTextColor = segmentedControlTextColor;
            return this;
        }

        public Builder addSettingsTintColor(String settingsTintColor) {
            mSettingsTintColor = settingsTintColor;
            return this;
        }

        public Builder addSocialBarBackgroundColor(String socialBarBackgroundColor) {
            mSocialBarBackgroundColor = socialBarBackgroundColor;
            return this;
        }

        public Builder addSocialMonoColor(String socialMonoColor) {
            mSocialMonoColor = socialMonoColor;
            return this;
        }

        public Builder addStatusBarStyle(String statusBarStyle) {
            mStatusBarStyle = statusBarStyle;
            return this;
        }

        /**
         * Creates a new theme from the current builder state on every call. Arguments go by
         * position and must stay in the constructor's order. mGridItemsLabel is the only
         * primitive, and the last three arguments are the grid settings.
         */
        public RadioTheme build() {
            return new RadioTheme(mMobileAppThemeId, mNotes, mBackgroundColor, mBackgroundImage,
                    mHomeTextViewColor, mNavigationButtonColor, mNavigationBackgroundColor,
                    mNavigationImage, mHeaderTextColor, mHeaderBackgroundColor, mListViewTextColor1,
                    mListViewTextColor2, mListViewTextColor3, mListViewDividerColor,
                    mSocialBarBackgroundColor, mBottomBarBackgroundColor, mBottomBarTintColor,
                    mPlayerTintColor, mPlayerBackgroundColor, mMeterColor, mMeterBackgroundColor,
                    mStatusBarStyle, mSegmentedControlColor, mSegmentedControlTextColor,
                    mSettingsTintColor, mCompanyLogoStyle, mLayoutType, mPlayerBackgroundStyle,
                    mLogoAnimationLoop, mInfoWithLogo, mSocialMonoColor, mGridTopImage,
                    mGridItemsForRow, mGridItemsLabel);
        }
    }
}
