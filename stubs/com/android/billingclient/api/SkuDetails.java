/*
 * Stand-in for the Play billing client 1.x SkuDetails (see BillingClient): an item's details read
 * from their JSON (productId, price, title, description, introductoryPrice).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject _json;

    public SkuDetails(String json) throws JSONException {
        _json = new JSONObject(json);
    }

    public String getSku() {
        return _json.optString("productId");
    }

    public String getPrice() {
        return _json.optString("price");
    }

    public String getTitle() {
        return _json.optString("title");
    }

    public String getDescription() {
        return _json.optString("description");
    }

    public String getIntroductoryPrice() {
        return _json.optString("introductoryPrice");
    }
}
