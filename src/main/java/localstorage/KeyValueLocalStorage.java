/*
 * String get and put over one private SharedPreferences file, opened once per instance.
 */
package localstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept by key in the consent SDK's own SharedPreferences file.
 */
public class KeyValueLocalStorage {
    private static final String PREFERENCES_NAME = "GartetroCMP_LocalStorage";

    private final SharedPreferences preferences;

    public KeyValueLocalStorage(Context context) {
        // The application context keeps the instance from holding on to an activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is kept under the key.
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, and a get made right after it already sees the
        // new value. A null value removes the key.
        preferences.edit().putString(key, value).apply();
    }
}
