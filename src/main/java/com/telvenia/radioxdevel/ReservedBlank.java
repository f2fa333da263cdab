/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.telvenia.radioxdevel;

public final class ReservedBlank {
}
