/*
 * Defers one call of zzq on the stored service with the stored NotificationSettings until run,
 * reaching it through SyntheticAccess.zzq. The update therefore happens on whichever thread runs
 * this runnable.
 */
package com.google.android.gms.cast;

final class UpdateNotificationRunnable implements Runnable {

  /**
   * Stores the owner and listener so that CastRemoteDisplayLocalService.zzq can be called with them when this runs.
   */
  UpdateNotificationRunnable(CastRemoteDisplayLocalService owner, CastRemoteDisplayLocalService.NotificationSettings listener) {
    e = owner;
    d = listener;
  }

  @Override
  public final void run() {
    SyntheticAccess.zzq(e, d);
  }

  final CastRemoteDisplayLocalService e;
  final CastRemoteDisplayLocalService.NotificationSettings d;
}
