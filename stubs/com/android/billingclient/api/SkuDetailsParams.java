/* Stand-in for the Play billing client 1.x SkuDetailsParams (see BillingClient). */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> _skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return _skusList;
    }

    public static class Builder {
        private final SkuDetailsParams _params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            _params._skusList = skusList;
            return this;
        }

        /**
         * Dropped here; the real builder keeps it.
         */
        public Builder setType(String type) {
            // only in-app items are sold here
            return this;
        }

        public SkuDetailsParams build() {
            return _params;
        }
    }
}
