/*
 * Fixed settings made once through the builder, plus one mutable JSON object that initialization
 * replaces. The two option getters read that JSON, so they answer false until it holds their keys.
 */
package com.gartetro.iab;

import org.json.JSONObject;

/**
 * The app's consent settings: site and cookie policy ids, whether the notice must be answered,
 * the raw JSON resource with the notice options, and whether to style the notice. The JSON is
 * read from the resource when GartetroCMP is initialized.
 */
public class GartetroCMPConfig {
    private final String siteId;
    private final String cookiePolicyId;
    private final boolean forceConsent;
    private final int jsonResource;
    private final boolean applyStyles;
    /**
     * Starts empty, so the option getters answer false until initialize replaces it.
     */
    private JSONObject json = new JSONObject();

    private GartetroCMPConfig(Builder builder) {
        this.siteId = builder.siteId;
        this.cookiePolicyId = builder.cookiePolicyId;
        this.forceConsent = builder.forceConsent;
        this.jsonResource = builder.jsonResource;
        this.applyStyles = builder.applyStyles;
    }

    /**
     * Each build copies the builder's current values, so one builder can make several configs.
     * Values never set stay null, false or 0.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getSiteId() {
        return siteId;
    }

    public String getCookiePolicyId() {
        return cookiePolicyId;
    }

    public boolean getForceConsent() {
        return forceConsent;
    }

    public int getJsonResource() {
        return jsonResource;
    }

    public boolean getApplyStyles() {
        return applyStyles;
    }

    /**
     * The notice options read from the JSON resource; empty until GartetroCMP is initialized.
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * Package-private and called from GartetroCMP.initialize. getJson returns this same object, so
     * edits made to it change what the getters below answer.
     */
    void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * A missing key or a non-boolean value gives false. Under org.json coercion, the string "true"
     * counts as true.
     */
    public boolean getAcceptIfDismissed() {
        return json.optBoolean("acceptIfDismissed", false);
    }

    public boolean getPreventDismissWhenLoaded() {
        return json.optBoolean("preventDismissWhenLoaded", false);
    }

    public static class Builder {
        private String siteId;
        private String cookiePolicyId;
        private boolean forceConsent;
        private int jsonResource;
        private boolean applyStyles;

        public Builder siteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder cookiePolicyId(String cookiePolicyId) {
            this.cookiePolicyId = cookiePolicyId;
            return this;
        }

        public Builder forceConsent(boolean forceConsent) {
            this.forceConsent = forceConsent;
            return this;
        }

        public Builder jsonResource(int jsonResource) {
            this.jsonResource = jsonResource;
            return this;
        }

        public Builder applyStyles(boolean applyStyles) {
            this.applyStyles = applyStyles;
            return this;
        }

        public GartetroCMPConfig build() {
            return new GartetroCMPConfig(this);
        }
    }
}
