package com.google.android.gms.cast;

import com.google.android.gms.tasks.Task;

/**
 * zzj and zzd are marked nullable, so callers must handle null from both.
 */
@com.google.android.gms.common.internal.e0_2
public interface t4_2 extends com.google.android.gms.common.api.l_2 {
  Task d(String applicationID, e_2.e_3 options);

  Task F(String applicationID);

  Task zzh(String channelName, String channelNamespace);

  Task zze();

  Task zzf();

  void a(s4_2 statusCallback);

  double zza();

  boolean zzl();

  int zzb();

  int zzc();

  @androidx.annotation.Nullable
  String zzj();

  boolean zzm();

  @androidx.annotation.Nullable
  d_2 zzd();
}
