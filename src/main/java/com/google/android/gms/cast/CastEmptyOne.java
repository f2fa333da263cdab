/*
 * Declares an empty final class with no members or behaviour.
 */
package com.google.android.gms.cast;

public final class CastEmptyOne {
}
