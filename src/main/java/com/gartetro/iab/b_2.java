package com.gartetro.iab;

/**
 * Told when the user's consent answer changes.
 */
public interface b_2 {
    void x();
}
