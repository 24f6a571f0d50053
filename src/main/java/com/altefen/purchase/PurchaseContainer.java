/*
 * Wraps a Play purchase as its original JSON string and signature, and turns one purchase or a
 * list of them into JSON through Gson for sending to Unity.
 */
package com.altefen.purchase;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public  class PurchaseContainer
{
    private String signature;
    private String originJson;

    public PurchaseContainer(Purchase purchase)
    {
        originJson = purchase.getOriginalJson();
        signature = purchase.getSignature();
    }
    public  String toString()
    {
        Gson gson = new Gson();
        // Gson writes the private fields under their own names, so Unity sees the keys signature
        // and originJson, with the original JSON nested as a string rather than as an object.
        return gson.toJson(this);
    }

    public static String toString(List<Purchase> purchaseList)
    {
        //변환된 purchase json을 담아놓을 공간.
        List<PurchaseContainer> thislist = new ArrayList<PurchaseContainer>();

        //purchase값 재정의
        for (int i=0; i<purchaseList.size(); i++)
        {
            // An empty list produces "[]".
            thislist.add(new PurchaseContainer(purchaseList.get(i)));
        }
        Gson gson = new Gson();
        return gson.toJson(thislist);
    }
}
