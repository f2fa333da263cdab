/*
 * Stand-in for the Cast framework's SessionProvider (play-services-cast-framework, not served).
 * Only the Cast session exists here, so no other provider is ever asked for a session.
 */
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
