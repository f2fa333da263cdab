package com.google.android.gms.cast;

import androidx.mediarouter.media.q1_2;

/**
 * Media router callback. It acts only when the unselected route is the device castApiClient
 * currently holds.
 */
final class RouteUnselectedCallback extends q1_2.a_2 {
    final l_2 castApiClient;

    @Override
    public final void k(q1_2 router, q1_2.h_2 route) {
        l_2.v(this.castApiClient, "onRouteUnselected");
        l_2 castApiClient = this.castApiClient;
        if (l_2.l(castApiClient) == null) {
            l_2.v(this.castApiClient, "onRouteUnselected, no device was selected");
            return;
        }
        CastDevice device = CastDevice.J1(route.j());
        // Devices are matched by G1(). A route with no cast device, or a different one, is only
        // logged.
        if (device != null && device.G1().equals(l_2.l(this.castApiClient).G1())) {
            l_2.h();
            return;
        }
        l_2.v(this.castApiClient, "onRouteUnselected, device does not match");
    }

    RouteUnselectedCallback(l_2 castApiClient) {
        this.castApiClient = castApiClient;
    }
}
