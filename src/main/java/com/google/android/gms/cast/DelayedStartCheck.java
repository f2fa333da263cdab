package com.google.android.gms.cast;

/**
 * Runs later to see whether the local service has been started. If it has not, the service is
 * stopped.
 */
final class DelayedStartCheck implements Runnable {
    final l_2 castApiClient;

    DelayedStartCheck(l_2 castApiClient) {
        this.castApiClient = castApiClient;
    }

    @Override
    public final void run() {
        l_2 castApiClient = this.castApiClient;
        l_2.v(castApiClient, "onCreate after delay. The local service been started: " + l_2.B(castApiClient));
        l_2 castApiClient2 = this.castApiClient;
        // Reads the started flag again rather than reusing the value logged above.
        if (!l_2.B(castApiClient2)) {
            l_2.w(castApiClient2, "The local service has not been been started, stopping it");
            this.castApiClient.stopSelf();
        }
    }
}
