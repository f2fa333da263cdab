/*
 * Declares a final class with no members, so it holds no state.
 */
package com.telvenia.radioxdevel.fragments;

public final class EmptyHolder
{
}
