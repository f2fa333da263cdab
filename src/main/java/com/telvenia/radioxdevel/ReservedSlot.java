/*
 * Declares an empty final class; it has no fields, methods or nested types.
 */
package com.telvenia.radioxdevel;

public final class ReservedSlot {
}
