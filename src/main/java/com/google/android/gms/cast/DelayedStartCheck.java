/*
 * A delayed check on CastRemoteDisplayLocalService. It logs the zzs flag and calls stopSelf when
 * zzs reports false. zzs is read twice, once for the log and once for the decision.
 */
package com.google.android.gms.cast;

final class DelayedStartCheck implements Runnable {
    final CastRemoteDisplayLocalService castApiClient;

    DelayedStartCheck(CastRemoteDisplayLocalService castApiClient) {
        this.castApiClient = castApiClient;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService castApiClient = this.castApiClient;
        SyntheticAccess.zzm(castApiClient, "onCreate after delay. The local service been started: " + SyntheticAccess.zzs(castApiClient));
        CastRemoteDisplayLocalService castApiClient2 = this.castApiClient;
        if (!SyntheticAccess.zzs(castApiClient2)) {
            SyntheticAccess.zzn(castApiClient2, "The local service has not been been started, stopping it");
            this.castApiClient.stopSelf();
        }
    }
}
