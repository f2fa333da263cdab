/*
 * Declares a final class with no members.
 */
package com.telvenia.radioxdevel.utils;

public final class LayoutConstants {
}
