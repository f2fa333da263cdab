/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served by any registry this build can use. Holds the settings SalesforceManager passes to
 * MarketingCloudSdk.init.
 */
package com.salesforce.marketingcloud;

public final class MarketingCloudConfig {

    final String applicationId;
    final String accessToken;

    private MarketingCloudConfig(String applicationId, String accessToken) {
        this.applicationId = applicationId;
        this.accessToken = accessToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String applicationId;
        private String accessToken;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Unlike the SDK's build(context), this takes no Context and checks no field; empty values
         * fail only later, in init.
         */
        public MarketingCloudConfig build() {
            return new MarketingCloudConfig(applicationId, accessToken);
        }
    }
}
