/*
 * Bridges Google Play Billing to Unity: it connects a BillingClient, queries owned purchases and
 * product details, launches purchases and consumes them, and reports each outcome to the
 * UtilityPlugin game object through UnitySendMessage. Connection state lives in
 * _isServiceConnected, which the setup and disconnect callbacks set. QueryHistory,
 * QuerySkuDetails, InitPurchase and PurchaseConsume check that state through CanMakePayment and
 * send OnError with the stored code when it is not OK. Each result callback sends JSON or a token
 * on OK, and the bare numeric response code on any other result, to the same Unity method.
 * InitPurchase stores the requested SKU so the purchase callback can pick out the matching
 * purchase.
 */
package com.altefen.purchase;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ftt.gbworld.aos.UnityMainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class AndroidPurchase implements PurchasesUpdatedListener
{
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage below; the A2U_ strings
     * are method names on it, so renaming either side stops delivery.
     */
    private static final String GAMEOBJECT_NAME                 = "UtilityPlugin";
    private static final String A2U_QUERYSUCCESS                = "OnQuerySuccess";                // 결제리스트 쿼리성공
    private static final String A2U_PURCHASESUCCESS             = "OnPurchaseSuccess";             // 결제성공
	private static final String A2U_CHECKTRANSACTIONSUCCESS		= "OnCheckTransactions";		   // 이전 결제 내용 가져오기 성공
	private static final String A2U_CONSUMESUCCESS              = "OnConsumeSuccess";		       // 소비처리용
	private static final String A2U_ALLCONSUMESUCCESS	        = "OnConsumeAllSuccess";		   // 소비처리용
	private static final String A2U_ERROR                       = "OnError";                       // 구글 API 초기화 실패

	/**
	 * Holds the last setup response code, or -1 after a disconnect; the starting 2 is not OK, so
	 * calls made before onBillingSetupFinished fail CanMakePayment and Unity gets OnError with
	 * "2".
	 */
	private int _isServiceConnected                             = 2;							   //구글 빌링 API사용여부 -1 : 사용불가 2: 초기값 0: 사용가능
    private static final String TAG = "Unity";
	private BillingClient _billingClient;

	private SkuContainer _skuContainer;

	public String purchaseSku = "";

    public AndroidPurchase()
    {

    }
    /**
     * Builds the client with this object as its PurchasesUpdatedListener, so purchase results
     * arrive in onPurchasesUpdated, and then starts connecting at once.
     */
    public AndroidPurchase(Activity activity)
    {
		_billingClient = BillingClient.newBuilder(UnityMainActivity.GetAndroidActivity()).setListener(this).build();
		StartConnect();
    }

    private void StartConnect()
	{
		Runnable runnable = new Runnable() {

			@Override
			public void run()
			{
				_billingClient.startConnection(new BillingClientStateListener()
				{
					@Override
					public void onBillingSetupFinished(int responseCode)
					{
						// Any response code is stored here, and QueryHistory runs even when setup
						// failed; in that case it sends OnError with that code instead of
						// querying.
						_isServiceConnected = responseCode;
						QueryHistory();
					}

					@Override
					public void onBillingServiceDisconnected()
					{
						// After a disconnect, each checked call reports OnError with -1.
						_isServiceConnected = -1;
					}
				});
			}
		};
		// run() is called directly, so the Runnable executes on the caller's thread; only the
		// listener callbacks arrive later.
		runnable.run();
	}
	public boolean CanMakePayment()
	{
		return _isServiceConnected == BillingClient.BillingResponse.OK;
	}
	public void QueryHistory()
	{
		if(CanMakePayment() == false)
		{
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_ERROR,String.valueOf(_isServiceConnected));
			return;
		}
		// queryPurchases is synchronous and returns the owned in-app purchases, including ones
		// that have not been consumed yet.
		Purchase.PurchasesResult queryalreadypurchaseResult = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
		switch (queryalreadypurchaseResult.getResponseCode())
		{
			case BillingClient.BillingResponse.OK:
				// On OK, Unity receives a JSON array of signature/originJson objects; otherwise
				// the same method gets the bare response code, so the receiver must tell the two
				// apart.
				UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_CHECKTRANSACTIONSUCCESS,PurchaseContainer.toString(queryalreadypurchaseResult.getPurchasesList()));
				break;
			default:
				UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_CHECKTRANSACTIONSUCCESS,String.valueOf(queryalreadypurchaseResult.getResponseCode()));
				break;
		}
	}

    public void QuerySkuDetails(String [] skuarray)
    {
		if(CanMakePayment() == false)
		{
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_ERROR,String.valueOf(_isServiceConnected));
			return;
		}
        //상품 가격 요청문 처리
        final List<String> skulist = new ArrayList<String>();
        // Copies the array into a list because SkuDetailsParams takes a List; an empty array gives
        // an empty query.
        for (int i =0; i< skuarray.length; i++)
        {
            skulist.add(skuarray[i]);
        }

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				SkuDetailsParams.Builder detailsParams = SkuDetailsParams.newBuilder().setSkusList(skulist).setType(BillingClient.SkuType.INAPP);
				_billingClient.querySkuDetailsAsync(detailsParams.build(),new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
					{
						switch (responseCode)
						{
							case BillingClient.BillingResponse.OK:
								// The container is replaced on each successful query and then
								// serialized; a failed query leaves the previous one in place.
								_skuContainer = new SkuContainer(skuDetailsList);
								UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_QUERYSUCCESS,_skuContainer.toString());
								break;
							default:
								UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_QUERYSUCCESS,String.valueOf(responseCode));
								break;
						}
						return;
					}
				});
			}
		};
		runnable.run();
    }
    public void TestPurchaseSuccess()
    {
		// android.test.purchased is Google Play's reserved test product that completes as
		// purchased, so the success path can run without a real SKU.
		InitPurchase("android.test.purchased","abc");
    }
    public void InitPurchase(String skuId,String accountid)
    {
		if(CanMakePayment() == false)
		{
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_ERROR,String.valueOf(_isServiceConnected));
			return;
		}
		// Stored before the flow launches so onPurchasesUpdated can pick out this SKU's purchase;
		// a second InitPurchase before the result arrives overwrites it.
		purchaseSku = skuId;
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				//유니티에 만들어진 액티비티를 가져와서 실행해줍니다.
				BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSku(skuId).setType(BillingClient.SkuType.INAPP).setAccountId(accountid).build();
				// Opens the Play purchase screen over the Unity activity; the result comes back
				// later through onPurchasesUpdated, not here.
				_billingClient.launchBillingFlow(UnityMainActivity.GetAndroidActivity(), flowParams);
			}
		};
		runnable.run();
    }

    public void PurchaseConsume(String purchaseToken)
    {
		if(CanMakePayment() == false)
		{
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_ERROR,String.valueOf(_isServiceConnected));
			return;
		}

		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// The listener's purchaseToken parameter shadows the outer one, so on OK Unity
				// gets the token the client reports back, and otherwise the response code.
				_billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener()
				{
					@Override
					public void onConsumeResponse(int responseCode, String purchaseToken)
					{
						switch (responseCode)
						{
							case BillingClient.BillingResponse.OK:
								UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_CONSUMESUCCESS,purchaseToken);
								break;
							default:
								UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_CONSUMESUCCESS,String.valueOf(responseCode));
								break;
						}
					}
				});
			}
		};
		runnable.run();
    }

	@Override
	public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases)
	{
		switch (responseCode)
		{
			//처리 성공 결제정보 반환
			case BillingClient.BillingResponse.OK:
				// Only the first purchase whose SKU equals purchaseSku is sent, and if none
				// matches, Unity receives nothing for this update. For example, after
				// InitPurchase("gem_100"), a list holding gem_100 sends that purchase as JSON.
				for (int i = 0; i<purchases.size(); i++)
				{
					if(purchaseSku.equals(purchases.get(i).getSku()))
					{
						UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_PURCHASESUCCESS,new PurchaseContainer(purchases.get(i)).toString());
						break;
					}
				}
				break;
			//결제 과정중 오류 또는 구글플레이 스토어에서 제공하는 오류메세지를 반환
			default:
				// Cancellation and other failures arrive here and are reported as the bare code on
				// the same OnPurchaseSuccess method.
				UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_PURCHASESUCCESS,String.valueOf(responseCode));
				break;
		}
	}

	/**
	 * Starts one thread per token, and each consume reports separately to OnConsumeAllSuccess, so
	 * Unity gets one message per token in whatever order the callbacks finish.
	 */
	public void ConsumeAllAsync(String [] purchaseTokens)
	{
		for (int i = 0; i<purchaseTokens.length; i++)
		{
			ConsumeThread consumeThread = new ConsumeThread(purchaseTokens[i]);
			consumeThread.start();
		}
	}
	private class ConsumeThread extends Thread
	{
		private String purchaseToken;
		public ConsumeThread(String purchaseToken_)
		{
			purchaseToken = purchaseToken_;
		}

		@Override
		public void run()
		{
			// consumeAsync returns immediately, so the thread ends before the result arrives; the
			// listener then forwards the result to onConsumeFinished.
			_billingClient.consumeAsync(purchaseToken,new ConsumeResponseListener()
			{
				@Override
				public void onConsumeResponse(int responseCode, String purchaseToken)
				{
					onConsumeFinished(responseCode,purchaseToken);
				}
			});
		}

		public void onConsumeFinished(int resultcode,String purchaseToken)
		{
			switch (resultcode)
			{
				case BillingClient.BillingResponse.OK:
					UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_ALLCONSUMESUCCESS,purchaseToken);
					break;
				default:
					UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME,A2U_ALLCONSUMESUCCESS,String.valueOf(resultcode));
					break;
			}
		}
	}
}
