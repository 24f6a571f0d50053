/*
 * Stand-in for the Play billing client 1.x Purchase (see BillingClient): a purchase read from its
 * original JSON (productId, purchaseToken, developerPayload) and its signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String _originalJson;
    private final String _signature;
    private final JSONObject _json;

    public Purchase(String originalJson, String signature) throws JSONException {
        _originalJson = originalJson;
        _signature = signature;
        _json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }

    public String getSku() {
        return _json.optString("productId");
    }

    public String getPurchaseToken() {
        return _json.optString("purchaseToken");
    }

    public static class PurchasesResult {
        private final int _responseCode;
        private final List<Purchase> _purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            _responseCode = responseCode;
            _purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return _responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return _purchasesList;
        }
    }
}
