/*
 * Callback that GartetroCMP runs after an answer is stored; it receives no consent data.
 */
package com.gartetro.iab;

/**
 * Told when the user's consent answer changes.
 */
public interface GartetroCMPChangeListener {
    void onConsentChanged();
}
