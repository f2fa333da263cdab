/*
 * Models a frequency entry, a description plus a frequency string, and parses the "result" array
 * of a JSON response into a list of them. Every array element goes through Builder.fromJsonObject
 * and is built immediately. Unlike the banner parser, nothing is filtered, so any malformed
 * element fails the whole call with JSONException.
 */
package com.telvenia.radioxdevel.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RadioFrequence implements Serializable {

    private static final String LOG_TAG = "RadioFrequence";

    public final String desc;

    public final String freq;

    private String toString;

    public static class Builder {

        // Required parameters
        private String mDesc;

        // Optional parameters
        private String mFreq;

        public static Builder create(String desc) {

            return new Builder(desc);
        }

        /**
         * "desc" is required and throws when absent. "freq" falls back to "" through optString, so
         * a parsed entry never holds a null frequency.
         */
        public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {

            return Builder
                    .create(jsonObject.getString(Keys.DESC))
                    .addFreq(jsonObject.optString(Keys.FREQ));
        }

        Builder(String desc) {

            mDesc = desc;
        }

        public Builder addFreq(String freq) {

            mFreq = freq;

            return this;
        }

        public RadioFrequence build() {

            return new RadioFrequence(mDesc, mFreq);
        }
    }

    public static ArrayList<RadioFrequence> getRadioFrequenceListFromJsonObject(
            JSONObject jsonObject) throws JSONException {

        // getJSONArray throws when "result" is missing or is not an array, so there is no
        // empty-list fallback.
        JSONArray jsonArray = jsonObject.getJSONArray(Keys.RESULT);
        ArrayList<RadioFrequence> radioFrequenceList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {

            // The builder is used without a null check, because fromJsonObject here either returns
            // a builder or throws.
            RadioFrequence radioFrequence =
                    RadioFrequence.Builder.fromJsonObject(jsonArray.getJSONObject(i)).build();

            radioFrequenceList.add(radioFrequence);
        }

        return radioFrequenceList;
    }

    public RadioFrequence(String desc, String freq) {

        this.desc = desc;
        this.freq = freq;
    }

    @Override
    public boolean equals(Object object) {

        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        RadioFrequence that = (RadioFrequence) object;

        // Both fields take part in equality, and both must be non-null because they are
        // dereferenced without a null check.
        if (!desc.equals(that.desc)) {
            return false;
        }

        return freq.equals(that.freq);
    }

    @Override
    public int hashCode() {

        // Combines the two string hashes with multiplier 31; for example desc "a" (97) and freq
        // "b" (98) give 31*97+98 = 3105.
        int result = desc.hashCode();
        result = 31 * result + freq.hashCode();
        return result;
    }

    @Override
    public String toString() {

        if (toString == null) {

            toString = "RadioFrequence{" +
                    "desc='" + desc + '\'' +
                    ", freq='" + freq + '\'' +
                    '}';
        }

        return toString;
    }

    public interface Keys {

        String DESC = "desc";
        String FREQ = "freq";
        String RESULT = "result";
    }
}
