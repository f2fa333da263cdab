/*
 * String constants naming HLS segment formats, grouped in an annotation with CLASS retention, so
 * it is kept in class files but cannot be read by reflection at runtime. FMP4 has the same value
 * as HlsContainerFormat.FMP4.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface HlsSegmentFormat {
    @NonNull
    public static final String AAC = "aac";
    @NonNull
    public static final String AC3 = "ac3";
    @NonNull
    public static final String E_AC3 = "e-ac3";
    @NonNull
    public static final String FMP4 = "fmp4";
    @NonNull
    public static final String MP3 = "mp3";
    @NonNull
    public static final String TS = "ts";
    @NonNull
    public static final String TS_AAC = "ts_aac";
}
