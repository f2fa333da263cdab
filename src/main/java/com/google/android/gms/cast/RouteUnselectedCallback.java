package com.google.android.gms.cast;

import androidx.mediarouter.media.MediaRouter;

/**
 * Media router callback. It acts only when the unselected route is the device castApiClient
 * currently holds.
 */
final class RouteUnselectedCallback extends MediaRouter.Callback {
    final CastRemoteDisplayLocalService castApiClient;

    @Override
    public final void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
        CastRemoteDisplayLocalService.zzm(this.castApiClient, "onRouteUnselected");
        CastRemoteDisplayLocalService castApiClient = this.castApiClient;
        if (CastRemoteDisplayLocalService.zzc(castApiClient) == null) {
            CastRemoteDisplayLocalService.zzm(this.castApiClient, "onRouteUnselected, no device was selected");
            return;
        }
        CastDevice device = CastDevice.getFromBundle(route.getExtras());
        // Devices are matched by G1(). A route with no cast device, or a different one, is only
        // logged.
        if (device != null && device.getDeviceId().equals(CastRemoteDisplayLocalService.zzc(this.castApiClient).getDeviceId())) {
            CastRemoteDisplayLocalService.stopService();
            return;
        }
        CastRemoteDisplayLocalService.zzm(this.castApiClient, "onRouteUnselected, device does not match");
    }

    RouteUnselectedCallback(CastRemoteDisplayLocalService castApiClient) {
        this.castApiClient = castApiClient;
    }
}
