package com.google.android.gms.cast;

/**
 * Holds a reference to an {@link l_2}.
 */
final class DisplayServiceHolder {
  /**
   * The reference is fixed at construction, and this class stores nothing else.
   */
  final CastRemoteDisplayLocalService a;

  DisplayServiceHolder(CastRemoteDisplayLocalService owner) {
    a = owner;
  }
}
