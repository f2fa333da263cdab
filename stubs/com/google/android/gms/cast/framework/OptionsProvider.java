/*
 * Stand-in for the Cast framework (com.google.android.gms:play-services-cast-framework, not served;
 * its work happens in Google Play services and a Chromecast). The app names its implementation in
 * the manifest meta-data CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {

    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
