package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Options that control how a receiver application is launched.
 */
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Class(creator = "LaunchOptionsCreator")
@com.google.android.gms.common.internal.safeparcel.SafeParcelable.Reserved(1)
public class LaunchOptions extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable {
  @androidx.annotation.NonNull
  public static final Parcelable.Creator<LaunchOptions> CREATOR = new zzbw();
  @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getRelaunchIfRunning", id = 2)
  private boolean relaunchIfRunning;
  @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getLanguage", id = 3)
  private String language;
  @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getAndroidReceiverCompatible", id = 4)
  private boolean androidReceiverCompatible;
  @androidx.annotation.Nullable
  @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Field(getter = "getCredentialsData", id = 5)
  private CredentialsData credentialsData;

  /** Constructs a default instance of {@link LaunchOptions}. */
  public LaunchOptions() {
    // The default language comes from the device's default locale at the moment of construction.
    // Relaunch and compatibility are false, and there are no credentials.
    this(false, com.google.android.gms.cast.internal.CastUtils.zzd(Locale.getDefault()), false, null);
  }

  /**
   * Returns whether the Android receiver compatibility flag is set.
   */
  public boolean getAndroidReceiverCompatible() {
    return androidReceiverCompatible;
  }

  /**
   * Returns the credential data.
   *
   * @return {@link CredentialsData}
   */
  @androidx.annotation.Nullable
  public CredentialsData getCredentialsData() {
    return credentialsData;
  }

  /** Returns the language tag. */
  @androidx.annotation.NonNull
  public String getLanguage() {
    return language;
  }

  /**
   * Returns true when the application should be re-launched if it is already running; false
   * otherwise.
   */
  public boolean getRelaunchIfRunning() {
    return relaunchIfRunning;
  }

  /**
   * Sets the language tag to open an application in a certain language.
   *
   * @param language the language tag.
   */
  public void setLanguage(@androidx.annotation.NonNull String language) {
    this.language = language;
  }

  /**
   * Sets whether the application should be re-launched if it is already running.
   */
  public void setRelaunchIfRunning(boolean relaunch) {
    this.relaunchIfRunning = relaunch;
  }

  /**
   * Sets whether the Android receiver compatibility flag is set.
   */
  public final void setAndroidReceiverCompatible(boolean receiverCompatible) {
    this.androidReceiverCompatible = receiverCompatible;
  }

  /**
   * The creator calls this constructor. Parameter ids 2 to 5 must match the field annotations and
   * the ids in writeToParcel.
   */
  @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Constructor
  LaunchOptions(
      @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 2) boolean relaunchIfRunning,
      @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 3) String language,
      @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 4) boolean androidReceiverCompatible,
      @androidx.annotation.Nullable @com.google.android.gms.common.internal.safeparcel.SafeParcelable.Param(id = 5) CredentialsData credentialsData) {
    this.relaunchIfRunning = relaunchIfRunning;
    this.language = language;
    this.androidReceiverCompatible = androidReceiverCompatible;
    this.credentialsData = credentialsData;
  }

  @Override
  public boolean equals(@androidx.annotation.Nullable Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof LaunchOptions)) {
      return false;
    }

    LaunchOptions that = (LaunchOptions) other;
    // All four fields take part, including credentialsData, which toString leaves out.
    return relaunchIfRunning == that.relaunchIfRunning &&
        com.google.android.gms.cast.internal.CastUtils.zzh(language, that.language) &&
        androidReceiverCompatible == that.androidReceiverCompatible &&
        com.google.android.gms.cast.internal.CastUtils.zzh(credentialsData, that.credentialsData);
  }

  @Override
  public int hashCode() {
    // This hashes the same four fields that equals compares, so add or remove fields in both
    // places together.
    return com.google.android.gms.common.internal.Objects.hashCode(
        relaunchIfRunning, language, androidReceiverCompatible, credentialsData);
  }

  @Override
  @androidx.annotation.NonNull
  public String toString() {
    return String.format(
        "LaunchOptions(relaunchIfRunning=%b, language=%s, androidReceiverCompatible: %b)",
            relaunchIfRunning, language, androidReceiverCompatible);
  }

  @Override
  public void writeToParcel(@androidx.annotation.NonNull Parcel dest, int flags) {
    // The value from a(dest) is handed back to b(dest, start) after the last field, so every field
    // write must sit between these two calls.
    int start = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(dest);
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(dest, 2, getRelaunchIfRunning());
    // Field ids written here (2 to 5) must stay equal to the ids on the fields and the
    // constructor.
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(dest, 3, getLanguage(), false);
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBoolean(dest, 4, getAndroidReceiverCompatible());
    // credentialsData may be null here when none was set.
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeParcelable(dest, 5, getCredentialsData(), flags, false);
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(dest, start);
  }

  /** A builder for {@link LaunchOptions}. */
  public static final class Builder {
    private final LaunchOptions options;

    /**
     * Initializes a new builder for {@link LaunchOptions} with default values.
     *
     * <p>A default instance can be created with: {@link LaunchOptions}{@code options = new
     * LaunchOptions();}{@link LaunchOptions}{@code options = new LaunchOptions.Builder().build();}
     */
    public Builder() {
      // The builder starts from the same defaults as the no-argument constructor.
      options = new LaunchOptions();
    }

    /** Builds a {@link LaunchOptions} with the values set on the {@link Builder}. */
    @androidx.annotation.NonNull
    public LaunchOptions build() {
      // This returns the builder's own instance, not a copy, so later setter calls on this builder
      // change the object already returned.
      return options;
    }

    /**
     * Sets whether the Android receiver compatibility flag is set.
     */
    @androidx.annotation.NonNull
    public Builder setAndroidReceiverCompatible(boolean androidReceiverCompatible) {
      options.setAndroidReceiverCompatible(androidReceiverCompatible);
      return this;
    }

    /**
     * Sets the credentials data.
     *
     * @param credentialsData to set on the {@link LaunchOptions}.
     */
    @androidx.annotation.NonNull
    public Builder setCredentialsData(@androidx.annotation.NonNull CredentialsData credentialsData) {
      // The field is assigned directly because LaunchOptions has no setter for credentials.
      options.credentialsData = credentialsData;
      return this;
    }

    /**
     * Sets the locale to open an application in a certain language.
     *
     * @param language to set on the {@link LaunchOptions}.
     */
    @androidx.annotation.NonNull
    public Builder setLanguage(@androidx.annotation.NonNull Locale language) {
      // The Locale is converted with the same helper the default constructor uses, so both paths
      // store the language in one format.
      options.setLanguage(com.google.android.gms.cast.internal.CastUtils.zzd(language));
      return this;
    }

    /**
     * Sets whether the application should be re-launched if it is already running.
     */
    @androidx.annotation.NonNull
    public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
      options.setRelaunchIfRunning(relaunchIfRunning);
      return this;
    }

    /**
     * Initializes a new {@link LaunchOptions.Builder} with the given initial values.
     *
     * <p>The created instance is a shallow copy of {@code options} so any modifications to
     * reference-type values are reflected in both instances. Modifications that directly change
     * values in {@link LaunchOptions.Builder} or {@code options} (eg. {@link
     * #setCredentialsData(CredentialsData)}) are not reflected in the other.
     */
    public Builder(@androidx.annotation.NonNull LaunchOptions options) {
      // This creates a new instance with the same field values, and the credentialsData reference
      // is shared with the source.
      this.options =
          new LaunchOptions(options.getRelaunchIfRunning(), options.getLanguage(),
              options.getAndroidReceiverCompatible(), options.getCredentialsData());
    }
  }
}
