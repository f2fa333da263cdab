/*
 * Stores and reads one JSON string under a single key of the app's default SharedPreferences,
 * fetching the preferences afresh on each call from the stored application context.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's last consent answer, kept as the JSON text the notice page sent, so the page can show
 * it again.
 */
public class ConsentPreferenceStorage {
    private static final String KEY_PREFERENCES = "GartetroCMP_Preferences";

    private final Context context;

    public ConsentPreferenceStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences getSharedPreferences() {
        // The default file is shared with the rest of the app, so only the key keeps this value
        // apart.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Never null: with no answer kept yet it is the empty JSON object, so it can be handed to the
     * page as a JavaScript expression either way.
     */
    public String getPreferences() {
        return getSharedPreferences().getString(KEY_PREFERENCES, "{}");
    }

    public void setPreferences(String preferences) {
        // Stored as given; the text is not checked for being JSON, so getPreferences returns
        // whatever was last set.
        getSharedPreferences().edit().putString(KEY_PREFERENCES, preferences).apply();
    }
}
