/*
 * String constants for HLS container formats, grouped in an annotation kept in class files but not
 * visible at runtime.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface HlsContainerFormat {
    @NonNull
    public static final String FMP4 = "fmp4";
    @NonNull
    public static final String MPEG2_TS = "mpeg2_ts";
}
