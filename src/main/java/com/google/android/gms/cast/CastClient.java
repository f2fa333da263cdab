/*
 * Declares the Cast client calls: the first five return Task objects, and the rest return plain
 * values or take a status callback.
 */
package com.google.android.gms.cast;

import com.google.android.gms.tasks.Task;

/**
 * zzj and zzd are marked nullable, so callers must handle null from both.
 */
@com.google.android.gms.common.internal.ShowFirstParty
public interface CastClient extends com.google.android.gms.common.api.HasApiKey {
  Task d(String applicationID, Cast.MessageReceivedCallback options);

  Task F(String applicationID);

  /**
   * Takes the two strings in the order channelName, then channelNamespace.
   */
  Task zzh(String channelName, String channelNamespace);

  Task zze();

  Task zzf();

  void a(zzq statusCallback);

  double zza();

  boolean zzl();

  int zzb();

  int zzc();

  @androidx.annotation.Nullable
  String zzj();

  boolean zzm();

  @androidx.annotation.Nullable
  ApplicationMetadata zzd();
}
