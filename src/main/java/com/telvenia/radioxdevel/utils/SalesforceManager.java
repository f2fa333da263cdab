/*
 * Builds a Marketing Cloud configuration from two string resources and hands it to
 * MarketingCloudSdk.init, which reports back through a listener. init returns before the SDK has
 * finished starting. The listener only logs the outcome, so success or failure changes nothing
 * else in the app.
 */
package com.telvenia.radioxdevel.utils;

import android.content.Context;
import android.util.Log;

import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import net.fluidstream.radiokisskiss.R;

/**
 * Starts the Marketing Cloud SDK with the application id and access token from the strings
 * salesforce_mc_application_id and salesforce_mc_access_token. Callers check first that both are
 * set (MainActivity.isSalesforceEnabled).
 */
public class SalesforceManager {

    private static final String LOG_TAG = "SalesforceManager";

    public void init(Context context) {
        MarketingCloudConfig config = MarketingCloudConfig.builder()
                .setApplicationId(context.getString(R.string.salesforce_mc_application_id))
                .setAccessToken(context.getString(R.string.salesforce_mc_access_token))
                .build();
        MarketingCloudSdk.init(context, config, new MarketingCloudSdk.InitializationListener() {
            @Override
            public void complete(boolean success) {
                Log.d(LOG_TAG, "Marketing Cloud SDK initialized " + success);
            }
        });
    }
}
