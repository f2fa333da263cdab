/*
 * Media router callback that stops the remote display service when the unselected route carries
 * the same Cast device id as the device held by the service through zzc. If the service holds no
 * device, or the route has no device or a different id, the callback only logs.
 */
package com.google.android.gms.cast;

import androidx.mediarouter.media.MediaRouter;

final class RouteUnselectedCallback extends MediaRouter.Callback {
    final CastRemoteDisplayLocalService castApiClient;

    @Override
    public final void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        SyntheticAccess.zzm(this.castApiClient, "onRouteUnselected");
        CastRemoteDisplayLocalService castApiClient = this.castApiClient;
        if (SyntheticAccess.zzc(castApiClient) == null) {
            SyntheticAccess.zzm(this.castApiClient, "onRouteUnselected, no device was selected");
            return;
        }
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        if (device != null && device.getDeviceId().equals(SyntheticAccess.zzc(this.castApiClient).getDeviceId())) {
            CastRemoteDisplayLocalService.stopService();
            return;
        }
        SyntheticAccess.zzm(this.castApiClient, "onRouteUnselected, device does not match");
    }

    RouteUnselectedCallback(CastRemoteDisplayLocalService castApiClient) {
        this.castApiClient = castApiClient;
    }
}
