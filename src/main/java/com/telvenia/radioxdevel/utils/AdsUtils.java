/*
 * Passes the VAST advertising check straight through to RadioUrlBuilder.isVastEnabled.
 */
package com.telvenia.radioxdevel.utils;

/**
 * Advertising checks used outside the player.
 */
public final class AdsUtils {

    private AdsUtils() {
    }

    public static boolean isVastEnabled() {
        return RadioUrlBuilder.isVastEnabled();
    }
}
