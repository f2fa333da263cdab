/*
 * Holds seven load settings set through Builder: a flag, a long position, a playback rate, a long
 * array, a JSON object and two strings. Builder starts from true, -1, 1.0 and nulls. Each setter
 * replaces one value and returns the builder, and a() copies the current values into a new
 * instance. Only h checks its argument. The other setters store anything they are given, including
 * null.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

/**
 * An immutable collection of options, created through {@link MediaLoadOptionsData.Builder}.
 */
public class MediaLoadOptionsData {

  /**
   * Field letters do not match getter letters: a is read by b(), b by f(), c by g(), d by a(), e
   * by e(), f by c() and g by d().
   */
  private final boolean a;
  private final long b;
  /**
   * The playback rate is 1.0 unless the builder's h set a value inside the allowed range.
   */
  private final double c;
  /**
   * Null when the builder's b was never called.
   */
  @androidx.annotation.Nullable
  private final long[] d;
  @androidx.annotation.Nullable
  private final JSONObject e;
  @androidx.annotation.Nullable
  private final String f;
  @androidx.annotation.Nullable
  private final String g;

  /**
   * Returns the flag set with {@link MediaLoadOptionsData.Builder#c(boolean)}; true by default.
   */
  public boolean b() {
    return this.a;
  }

  /**
   * Returns the value set with {@link MediaLoadOptionsData.Builder#g(long)}; -1 by default.
   */
  public long f() {
    return this.b;
  }

  @androidx.annotation.Nullable
  public long[] a() {
    // Returns the array reference passed to the builder; no copy is made here or in b.
    return this.d;
  }

  /**
   * Returns the JSON object set with {@link MediaLoadOptionsData.Builder#f(JSONObject)}, or null if none was set.
   */
  @androidx.annotation.Nullable
  public JSONObject e() {
    return this.e;
  }

  /**
   * Returns the string set with {@link MediaLoadOptionsData.Builder#d(String)}, or null if none was set.
   */
  @androidx.annotation.Nullable
  public String c() {
    return this.f;
  }

  /**
   * Returns the string set with {@link MediaLoadOptionsData.Builder#e(String)}, or null if none was set.
   */
  @androidx.annotation.Nullable
  public String d() {
    return this.g;
  }

  /**
   * The minimum playback rate accepted by {@link MediaLoadOptionsData.Builder#h(double)}.
   */
  public static final double PLAYBACK_RATE_MIN = 0.5d;

  /**
   * The maximum playback rate accepted by {@link MediaLoadOptionsData.Builder#h(double)}.
   */
  public static final double PLAYBACK_RATE_MAX = 2d;

  /**
   * Returns the playback rate; 1.0 by default.
   */
  public double g() {
    return this.c;
  }

  /** Use {@link MediaLoadOptionsData.Builder} to create instances. */
  MediaLoadOptionsData(boolean autoplay, long playPosition, double playbackRate,
      long[] activeTrackIds, JSONObject customData, String credentials,
      String credentialsType, zzca helper) {
    // No argument is checked here, so a rate is range-checked only when it passes through
    // Builder.h. The helper argument is not stored, and Builder.a passes null for it.
    this.a = autoplay;
    this.b = playPosition;
    this.c = playbackRate;
    this.d = activeTrackIds;
    this.e = customData;
    this.f = credentials;
    this.g = credentialsType;
  }

  /** A builder for {@link MediaLoadOptionsData}. */
  public static class Builder {

    /**
     * Builder defaults: flag true, position -1, rate 1.0, and null for all reference fields.
     */
    private boolean a = true;
    private long b = -1;
    /**
     * 1 lies inside 0.5 to 2, so an instance built without calling h still has a rate within
     * range.
     */
    private double c = 1;
    /**
     * Null until b is called. MediaLoadOptionsData.a() then returns null.
     */
    private long[] d;
    @androidx.annotation.Nullable
    private JSONObject e;
    @androidx.annotation.Nullable
    private String f;
    @androidx.annotation.Nullable
    private String g;

    /**
     * Returns an instance of {@link MediaLoadOptionsData} constructed with the values passed to this builder.
     */
    @androidx.annotation.NonNull
    public MediaLoadOptionsData a() {
      // Each call creates a new MediaLoadOptionsData from the current builder values, so one builder can produce
      // several instances.
      return new MediaLoadOptionsData(this.a, this.b, this.c,
          this.d, this.e, this.f, this.g,
          null);
    }

    /**
     * Sets the array returned by {@link MediaLoadOptionsData#a()}.
     */
    @androidx.annotation.NonNull
    public Builder b(@androidx.annotation.NonNull long[] ids) {
      // The array is stored by reference, so later changes to it show in every MediaLoadOptionsData built
      // afterwards.
      this.d = ids;
      // Returns the same builder so that calls can be chained.
      return this;
    }

    /**
     * Sets the flag returned by {@link MediaLoadOptionsData#b()}. The default value is true.
     */
    @androidx.annotation.NonNull
    public Builder c(boolean autoplay) {
      this.a = autoplay;
      return this;
    }

    /**
     * Sets the string returned by {@link MediaLoadOptionsData#c()}.
     */
    @androidx.annotation.NonNull
    public Builder d(@androidx.annotation.Nullable String credentials) {
      // Null is accepted and clears a string set earlier. The same holds for e and f.
      this.f = credentials;
      return this;
    }

    /**
     * Sets the string returned by {@link MediaLoadOptionsData#d()}.
     */
    @androidx.annotation.NonNull
    public Builder e(@androidx.annotation.Nullable String credentialsType) {
      this.g = credentialsType;
      return this;
    }

    /**
     * Sets the JSON object returned by {@link MediaLoadOptionsData#e()}.
     */
    @androidx.annotation.NonNull
    public Builder f(@androidx.annotation.Nullable JSONObject customData) {
      this.e = customData;
      return this;
    }

    /**
     * Sets the value returned by {@link MediaLoadOptionsData#f()}. The default value is -1.
     */
    @androidx.annotation.NonNull
    public Builder g(long playPosition) {
      // No range check is made here, so any long, including other negative values, is stored.
      this.b = playPosition;
      return this;
    }

    /**
     * Sets the playback rate. Valid range is from {@link #PLAYBACK_RATE_MIN} to
     * {@link #PLAYBACK_RATE_MAX} inclusive.
     */
    @androidx.annotation.NonNull
    public Builder h(double playbackRate) {
      // Both bounds are inclusive: 0.5 and 2.0 pass, while 2.01 and 0.49 throw. Double.compare
      // ranks NaN above every value, so NaN fails the upper check and is rejected.
      if (Double.compare(playbackRate, PLAYBACK_RATE_MAX) > 0
          || Double.compare(playbackRate, PLAYBACK_RATE_MIN) < 0) {
        throw new IllegalArgumentException(
            "playbackRate must be between PLAYBACK_RATE_MIN and PLAYBACK_RATE_MAX");
      }
      // This line is reached only for rates in range. When the check throws, the builder keeps its
      // previous rate.
      this.c = playbackRate;
      // Returns the same builder, so a chain continues only after a valid rate.
      return this;
    }
  }
}
