/*
 * Declares an empty final class holding no state and defining no behaviour.
 */
package com.telvenia.radioxdevel;

public final class ReservedSpare {
}
