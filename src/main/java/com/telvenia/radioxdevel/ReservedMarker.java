/*
 * Declares an empty final class with no members beyond the implicit constructor.
 */
package com.telvenia.radioxdevel;

public final class ReservedMarker {
}
