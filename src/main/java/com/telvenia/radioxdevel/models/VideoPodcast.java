/*
 * Turns a JSON array of video podcast entries into immutable VideoPodcast values. Each element
 * goes through Builder.fromJsonObject, which requires image and url and treats title as optional.
 * build() then hands the three values to the constructor. Equality and hashing use image and url
 * only, and the text form is cached after first use.
 */
package com.telvenia.radioxdevel.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class VideoPodcast implements Serializable {
	
	final private static String LOG_TAG = VideoPodcast.class.getSimpleName();
	
	/**
	 * Cached text for toString. The printed fields are final, so it stays accurate.
	 */
	private String toString;
    
    public final String image;
    public final String url;
    public final String title;
    
    public VideoPodcast(String image, String url, String title) {
        this.image = image;
        this.url = url;
        this.title = title;
    }

	public static class Builder {
		private String mImage;
		private String mUrl;
		private String mTitle;

		Builder(String image, String url) {
			mImage = image;
			mUrl = url;
		}

		public static Builder create(String image, String url) {
			return new Builder(image, url);
		}

		/**
		 * getString throws JSONException when image or url is missing, while optString gives an
		 * empty title instead.
		 */
		public static Builder fromJsonObject(JSONObject jsonObject) throws JSONException {

			return Builder.create(jsonObject.getString(Keys.IMAGE),
					jsonObject.getString(Keys.URL))
					.addTitle(jsonObject.optString(Keys.TITLE));
		}

		public Builder addTitle(String title) {
			mTitle = title;
			return this;
		}

		public VideoPodcast build() {
			return new VideoPodcast(mImage, mUrl, mTitle);
		}
	}
    
    /**
     * Builds one podcast per element, in array order, and an empty array gives an empty list. A
     * non-object element or a missing required key aborts the whole list with JSONException.
     */
    public static ArrayList<VideoPodcast> getVideoPodcastListFromJsonArray(JSONArray jsonArray) throws JSONException {

        ArrayList<VideoPodcast> videoPodcastList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            videoPodcastList.add(Builder.fromJsonObject(jsonArray.getJSONObject(i)).build());
        }

        return videoPodcastList;
    }
    
    /**
     * title is ignored, so two podcasts with the same image and url are equal even when their
     * titles differ; nulls compare equal to nulls.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
    
        VideoPodcast that = (VideoPodcast) o;
    
        if (image != null ? !image.equals(that.image) : that.image != null)
            return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }
    
    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with a null counting as 0. For example, image
        // hash 5 and a null url give 31 * 5 + 0 = 155.
        int result = image != null ? image.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
    
    @Override
    public String toString() {
        if (toString == null) {
            toString = "VideoPodcast{" +
                    "image='" + image + '\'' +
                    ", url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
        return toString;
    }

	/**
	 * JSON key names read by fromJsonObject.
	 */
	public interface Keys {
		String IMAGE = "image";
		String TITLE = "title";
		String URL = "url";
	}
}
