/*
 * Declares a static method with an empty body that takes no arguments.
 */
package com.telvenia.radioxdevel;

public final class NoOpHelper {
    public static void doNothing() {
        // No op
    }
}
