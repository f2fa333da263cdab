/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served by any registry this build can use. init records the configuration it was given and
 * reports success to the listener on the main thread; no push service is contacted.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MarketingCloudSdk {

    private static MarketingCloudConfig config;

    private MarketingCloudSdk() {
    }

    public interface InitializationListener {
        void complete(boolean success);
    }

    public static void init(Context context, MarketingCloudConfig marketingCloudConfig,
                            final InitializationListener listener) {
        // Success rests only on both values being non-empty, unlike the SDK's init, which also
        // sets up its messaging components.
        final boolean success = marketingCloudConfig.applicationId != null
                && !marketingCloudConfig.applicationId.isEmpty()
                && marketingCloudConfig.accessToken != null
                && !marketingCloudConfig.accessToken.isEmpty();
        if (success) {
            config = marketingCloudConfig;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.complete(success);
            }
        });
    }
}
