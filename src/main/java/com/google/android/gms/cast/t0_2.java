package com.google.android.gms.cast;

/**
 * Holds a reference to an {@link l_2}.
 */
final class t0_2 {
  /**
   * The reference is fixed at construction, and this class stores nothing else.
   */
  final CastRemoteDisplayLocalService a;

  t0_2(CastRemoteDisplayLocalService owner) {
    a = owner;
  }
}
