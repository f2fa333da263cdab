/*
 * Both methods read the config's JSON: getStyle pulls one text value out of it, and
 * getConfiguration writes a copy of it with three extra fields.
 */
package config;

import com.gartetro.iab.GartetroCMPConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds what the notice page is given from the app's consent config: the configuration object
 * and the style sheet.
 */
public final class CSConfig {

    private CSConfig() {
    }

    /**
     * The CSS text under "css" in the config JSON when the app asked for styles, else null.
     */
    public static String getStyle(GartetroCMPConfig config) {
        if (!config.getApplyStyles()) {
            return null;
        }
        // optString with a null fallback gives null when css is absent, the same result as when
        // styles are off.
        return config.getJson().optString("css", null);
    }

    /**
     * The config JSON with the site id, cookie policy id and force-consent flag added, written as
     * a JavaScript object literal.
     */
    public static String getConfiguration(GartetroCMPConfig config) {
        try {
            // Copies by reparsing the text, so the puts below leave the config's own JSON
            // unchanged; keys of the same name that are already there are overwritten.
            JSONObject configuration = new JSONObject(config.getJson().toString());
            configuration.put("siteId", config.getSiteId());
            configuration.put("cookiePolicyId", config.getCookiePolicyId());
            configuration.put("forceConsent", config.getForceConsent());
            return configuration.toString();
        } catch (JSONException e) {
            // If building the copy fails, the page gets the config's JSON as it is, without the
            // three added fields.
            return config.getJson().toString();
        }
    }
}
