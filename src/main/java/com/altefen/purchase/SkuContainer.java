/*
 * Copies the store fields of each SkuDetails into a plain SkuInfo and serializes the list with
 * Gson as a JSON array for Unity.
 */
package com.altefen.purchase;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SkuContainer
{
    /**
     * The field names become the JSON keys, so Unity must read productidentifier, price, title,
     * description and introductoryprice exactly as spelled.
     */
    public class SkuInfo
    {
		private String productidentifier;
        private String price;
		private String title;
		private String description;
		private String introductoryprice;
    }
    private List<SkuInfo> listInfo = new ArrayList<SkuInfo>();
    public SkuContainer(List<SkuDetails> list)
    {
		int count = list.size();
		for (int i=0;i<count; i++)
		{
			SkuInfo info = new SkuInfo();
			SkuDetails detail = list.get(i);
			info.productidentifier=detail.getSku();
			info.price=detail.getPrice();
			info.title=detail.getTitle();
			info.description=detail.getDescription();
			info.introductoryprice=detail.getIntroductoryPrice();
			listInfo.add(info);
		}
    }
    @Override
    public String toString()
    {
        Gson gson = new Gson();
        // Gson leaves out null fields by default, so a product with no introductory price may lack
        // that key; an empty detail list gives "[]".
        return gson.toJson(listInfo);
    }
}
