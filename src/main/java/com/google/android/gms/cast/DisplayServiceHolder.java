/*
 * Package-private and final, so only classes in this package make or read it.
 */
package com.google.android.gms.cast;

/**
 * Holds a reference to a {@link CastRemoteDisplayLocalService}.
 */
final class DisplayServiceHolder {
  /**
   * The reference is fixed at construction, and this class stores nothing else.
   */
  final CastRemoteDisplayLocalService a;

  /**
   * owner is stored as given; nothing checks it for null.
   */
  DisplayServiceHolder(CastRemoteDisplayLocalService owner) {
    a = owner;
  }
}
