/*
 * Defers one call of zzp on the stored service with the stored flag until the runnable is run,
 * reaching zzp through SyntheticAccess.
 */
package com.google.android.gms.cast;

final class StopServiceRunnable implements Runnable {

  /**
   * Stores the owner and flag so that CastRemoteDisplayLocalService.zzp can be called with them when this runs.
   */
  StopServiceRunnable(CastRemoteDisplayLocalService owner, boolean result) {
    e = owner;
    d = result;
  }

  @Override
  public final void run() {
    SyntheticAccess.zzp(e, d);
  }

  final CastRemoteDisplayLocalService e;
  final boolean d;
}
