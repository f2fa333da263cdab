/*
 * Holds one social link entry as an immutable value. The entry is created directly or from a JSON
 * object through the nested Builder, whose fromJsonObject reads the Keys names and passes the
 * collected strings to the constructor in build().
 */
package com.telvenia.radioxdevel.models;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class RadioSocial implements Serializable {

    private static final String LOG_TAG = RadioSocial.class.getSimpleName();

    public final String type;
    public final String link;
    public final String pageId;
    public final String alias;
    private String toString;

    public RadioSocial(String type, String link, String pageId, String alias) {
        this.type = type;
        this.link = link;
        this.pageId = pageId;
        this.alias = alias;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals;
        if (this == obj) {
            equals = true;
        } else if (obj == null || RadioSocial.class != obj.getClass()) {
            equals = false;
        } else {
            RadioSocial radioSocial = (RadioSocial) obj;
            // Identity is the pair of type and link, matching hashCode. pageId and alias are
            // ignored, so two entries that differ only in alias are equal.
            equals = Objects.equals(type, radioSocial.type) &&
                    Objects.equals(link, radioSocial.link);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, link);
    }

    @Override
    public String toString() {
        // The cached text stays current because every field it prints is final.
        if (toString == null) {
            toString = "RadioSocial{" +
                    "type='" + type + '\'' +
                    ", link='" + link + '\'' +
                    ", pageId='" + pageId + '\'' +
                    ", alias='" + alias + '\'' +
                    '}';
        }
        return toString;
    }

    /**
     * JSON field names read by Builder.fromJsonObject.
     */
    public interface Keys {
        String TYPE = "Type";
        String LINK = "Link";
        String PAGE_ID = "PageId";
        String ALIAS = "Alias";
    }

    public static class Builder {

        private String mType;
        private String mLink;
        private String mPageId;
        private String mAlias;

        /**
         * Package-private, so code outside the package starts a builder through create.
         */
        Builder(String type) {
            mType = type;
        }

        public static Builder create(String type) {
            return new Builder(type);
        }

        /**
         * getString throws JSONException when Type is absent. The other keys fall back to an empty
         * string when they are missing.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {
            return create(jsonObject.getString(Keys.TYPE))
                    .addLink(jsonObject.optString(Keys.LINK))
                    .addPageId(jsonObject.optString(Keys.PAGE_ID))
                    .addAlias(jsonObject.optString(Keys.ALIAS));
        }

        public RadioSocial build() {
            return new RadioSocial(mType, mLink, mPageId, mAlias);
        }

        public Builder addLink(String link) {
            mLink = link;
            return this;
        }

        public Builder addPageId(String pageId) {
            // The literal text "null" is stored as an empty string. The argument must not be null,
            // because equals is called on it.
            mPageId = pageId.equals("null") ? "" : pageId;
            return this;
        }

        public Builder addAlias(String alias) {
            mAlias = alias.equals("null") ? "" : alias;
            return this;
        }
    }
}
