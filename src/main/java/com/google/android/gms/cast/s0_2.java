package com.google.android.gms.cast;

final class s0_2 implements Runnable {

  /**
   * Stores the owner and listener so that l_2.z can be called with them when this runs.
   */
  s0_2(l_2 owner, l_2.b_2 listener) {
    e = owner;
    d = listener;
  }

  @Override
  public final void run() {
    l_2.z(e, d);
  }

  final l_2 e;
  final l_2.b_2 d;
}
