/*
 * Declares an empty final class that declares no fields and no methods.
 */
package com.telvenia.radioxdevel;

public final class ReservedHolder {
}
