/* Stand-in for the Play billing client 1.x BillingFlowParams (see BillingClient). */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String _sku;
    private String _accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return _sku;
    }

    public String getAccountId() {
        return _accountId;
    }

    public static class Builder {
        private final BillingFlowParams _params = new BillingFlowParams();

        public Builder setSku(String sku) {
            _params._sku = sku;
            return this;
        }

        /**
         * The real 1.x Builder records the SKU type; this stub ignores it.
         */
        public Builder setType(String type) {
            // only in-app items are sold here
            return this;
        }

        public Builder setAccountId(String accountId) {
            _params._accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return _params;
        }
    }
}
