/*
 * Holds the minimum age, in milliseconds, of the cached schedule before fetchPlanning fetches it
 * again.
 */
package com.telvenia.radioxdevel.utils;

public final class AppConstants {

	final static long AUTO_REFRESH_INTERVAL = (60 * 1000); // 60 secs
}
