/*
 * Stand-in for the Play billing client 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that com.altefen.purchase calls, with 1.x's int response codes. It
 * answers unpaid: nothing is owned, no SKU is known and every billing flow is cancelled by the
 * user. Only a test's own call to the static test controls below adds SKU details or owned
 * purchases, makes the next billing flow paid or has setup finish with another code.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static int sSetupResponse = BillingResponse.OK;
    private static boolean sNextFlowPaid = false;
    private static final Map<String, SkuDetails> sSkuDetails = new HashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();

    private final PurchasesUpdatedListener _listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    /**
     * Reports at once on the caller's thread; the real client reports only after it binds to the
     * store.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(sSetupResponse);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sOwned));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (sSkuDetails.containsKey(sku))
                    found.add(sSkuDetails.get(sku));
            }
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    /**
     * The listener runs before this returns; the real client first shows the store's purchase
     * screen and reports later.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase;
        synchronized (BillingClient.class) {
            if (!sNextFlowPaid) {
                purchase = null;
            } else {
                sNextFlowPaid = false;
                try {
                    JSONObject json = new JSONObject()
                            .put("productId", params.getSku())
                            .put("purchaseToken", UUID.randomUUID().toString())
                            .put("developerPayload", params.getAccountId());
                    purchase = new Purchase(json.toString(), "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                sOwned.add(purchase);
            }
        }
        if (purchase == null)
            _listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        else
            _listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        boolean owned;
        synchronized (BillingClient.class) {
            owned = sOwned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        }
        listener.onConsumeResponse(owned ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    // Test controls: only tests call these.

    public static synchronized void setSetupResponse(int responseCode) {
        sSetupResponse = responseCode;
    }

    public static synchronized void addSkuDetails(SkuDetails details) {
        sSkuDetails.put(details.getSku(), details);
    }

    public static synchronized void addOwnedPurchase(Purchase purchase) {
        sOwned.add(purchase);
    }

    public static synchronized void makeNextFlowPaid() {
        sNextFlowPaid = true;
    }

    /** Back to unpaid: setup OK, nothing owned, no SKU details, no paid flow. */
    public static synchronized void reset() {
        sSetupResponse = BillingResponse.OK;
        sNextFlowPaid = false;
        sSkuDetails.clear();
        sOwned.clear();
    }
}
