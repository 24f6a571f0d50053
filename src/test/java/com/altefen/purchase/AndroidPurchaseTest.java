/*
 * Checks that AndroidPurchase turns BillingClient results into messages for the UtilityPlugin
 * object in Unity. Constructing AndroidPurchase sends one message first, the owned purchases as
 * OnCheckTransactions or OnError after a failed setup, so answers to later calls start at index 1.
 * The static BillingClient is reset before each test and then given SKU details, owned purchases,
 * a paid next flow or a setup response code.
 */
package com.altefen.purchase;

import static com.altefen.UnityMessages.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ftt.gbworld.aos.UnityMainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AndroidPurchaseTest {
    private Activity game;

    @Before
    public void startGame() {
        // BillingClient keeps its setup statically, so each test starts from a reset store.
        BillingClient.reset();
        game = Robolectric.buildActivity(UnityMainActivity.class).setup().get();
    }

    /**
     * Fails with the whole message unless the message at index carries the method's prefix, then
     * returns the payload after it.
     */
    private static String payload(int index, String method) {
        String prefix = "UtilityPlugin." + method + ": ";
        String message = sent().get(index);
        assertTrue(message, message.startsWith(prefix));
        return message.substring(prefix.length());
    }

    @Test
    public void unpaidStoreOwnsNothingAndCancelsTheFlow() {
        AndroidPurchase purchase = new AndroidPurchase(game);
        purchase.InitPurchase("gem_100", "player1");
        purchase.PurchaseConsume("unknown-token");

        // With nothing configured, the purchase flow ends with code 1 and consuming an unknown
        // token with code 8, each sent in place of a result.
        assertEquals(Arrays.asList("UtilityPlugin.OnCheckTransactions: []", "UtilityPlugin.OnPurchaseSuccess: 1",
                "UtilityPlugin.OnConsumeSuccess: 8"), sent());
    }

    @Test
    public void knownSkuDetailsAreSentAsSkuInfo() throws Exception {
        BillingClient.addSkuDetails(new SkuDetails(
                "{\"productId\":\"gem_100\",\"price\":\"$0.99\",\"title\":\"100 gems\",\"description\":\"A bag of gems\"}"));
        // Only gem_100 has details, so gem_999 is left out and the array holds one entry, with
        // productId renamed productidentifier.
        new AndroidPurchase(game).QuerySkuDetails(new String[] {"gem_100", "gem_999"});

        JSONArray skus = new JSONArray(payload(1, "OnQuerySuccess"));
        assertEquals(1, skus.length());
        JSONObject sku = skus.getJSONObject(0);
        assertEquals("gem_100", sku.getString("productidentifier"));
        assertEquals("$0.99", sku.getString("price"));
        assertEquals("100 gems", sku.getString("title"));
        assertEquals("A bag of gems", sku.getString("description"));
    }

    @Test
    public void aPaidPurchaseIsReportedAndItsTokenConsumedOnce() throws Exception {
        BillingClient.makeNextFlowPaid();
        AndroidPurchase purchase = new AndroidPurchase(game);
        purchase.InitPurchase("gem_100", "player1");

        JSONObject origin = new JSONObject(new JSONObject(payload(1, "OnPurchaseSuccess")).getString("originJson"));
        assertEquals("gem_100", origin.getString("productId"));
        assertEquals("player1", origin.getString("developerPayload"));
        String token = origin.getString("purchaseToken");

        purchase.PurchaseConsume(token);
        // The second consume of the same token gets code 8, as an unknown token does.
        purchase.PurchaseConsume(token);
        assertEquals(Arrays.asList("UtilityPlugin.OnConsumeSuccess: " + token, "UtilityPlugin.OnConsumeSuccess: 8"),
                sent().subList(2, 4));
    }

    @Test
    public void ownedPurchasesAreListedAndAllConsumed() throws Exception {
        BillingClient.addOwnedPurchase(new Purchase("{\"productId\":\"gem_100\",\"purchaseToken\":\"token-1\"}", "sig-1"));
        BillingClient.addOwnedPurchase(new Purchase("{\"productId\":\"gem_500\",\"purchaseToken\":\"token-2\"}", "sig-2"));
        AndroidPurchase purchase = new AndroidPurchase(game);

        JSONArray owned = new JSONArray(payload(0, "OnCheckTransactions"));
        assertEquals("sig-2", owned.getJSONObject(1).getString("signature"));
        assertEquals("token-2", new JSONObject(owned.getJSONObject(1).getString("originJson")).getString("purchaseToken"));

        purchase.ConsumeAllAsync(new String[] {"token-1", "token-2"});
        // The results arrive asynchronously, so the test polls up to 100 times 20 ms, two seconds,
        // for the two results; their order is not fixed, hence the comparison as sets.
        for (int wait = 0; wait < 100 && sent().size() < 3; wait++)
            Thread.sleep(20);
        assertEquals(new HashSet<>(Arrays.asList("UtilityPlugin.OnConsumeAllSuccess: token-1",
                "UtilityPlugin.OnConsumeAllSuccess: token-2")), new HashSet<>(sent().subList(1, 3)));
    }

    @Test
    public void aFailedSetupRejectsEveryCallWithItsCode() {
        BillingClient.setSetupResponse(3);
        AndroidPurchase purchase = new AndroidPurchase(game);
        purchase.QueryHistory();
        purchase.QuerySkuDetails(new String[] {"gem_100"});
        purchase.InitPurchase("gem_100", "player1");
        purchase.PurchaseConsume("token-1");

        // The constructor and each of the four calls send one OnError with the setup code, 1 + 4 =
        // 5 messages.
        assertEquals(5, sent().size());
        assertEquals(new HashSet<>(Arrays.asList("UtilityPlugin.OnError: 3")), new HashSet<>(sent()));
    }
}
