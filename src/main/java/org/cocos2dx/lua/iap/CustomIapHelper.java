/*
 * Bridges Google Play in-app billing, through IabHelper, to Lua. InitIap reads the base64 public
 * key from the app's meta-data, creates the single shared instance and, once setup succeeds,
 * starts an inventory query. Purchases, restores and SKU-detail lookups are started through static
 * methods that act only while instance and its helper are non-null. Each asynchronous listener
 * reports back through pluginHelper.callbackToLua with a JSON object holding "ret" and
 * "productName". Owned purchases are consumed unless their SKU is in unconsumeList, and
 * onActivityResult must be forwarded for a purchase flow to finish.
 */
package org.cocos2dx.lua.iap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.BasePlatform;
import org.cocos2dx.lua.pluginHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomIapHelper {
	static String cacheBuySku = "";
	private static final String TAG = "iapHelper";
	private static CustomIapHelper instance;
    /**
     * SKUs that stay owned after a purchase or restore instead of being consumed; while null,
     * every reported purchase is consumed.
     */
    static String[] unconsumeList;
    /**
     * SKUs from the last accepted getSkuDetail call, read back by mQuerySKUListener when the query
     * result arrives.
     */
    static List<String> skuIds;
    /**
     * Gates getSkuDetail so it starts no new query until an inventory query has completed; either
     * inventory listener sets it on completion.
     */
    private boolean alreadyFinishInventory = false;
	public void SetUnconsumeList (String[] list)
    {
        unconsumeList = list;
    }
	public static void InitIap(Activity mCtx){
		try {
			String goog_public_key =  BasePlatform.readAppMetaValue(mCtx,"com.google.app.base64EncodedPublicKey");
			// A missing or empty key leaves instance null, which turns every other static entry
			// point into a no-op.
			if(TextUtils.isEmpty(goog_public_key)) return;
			instance = new CustomIapHelper();
			instance.mHelper =  new IabHelper(mCtx,goog_public_key);

			instance.mHelper.enableDebugLogging(true);
			
			// Setup is asynchronous: on failure the instance is dropped, otherwise an initial
			// inventory query runs that reports owned items as restores and lets getSkuDetail
			// proceed.
			instance.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						instance.mHelper = null;
						instance = null;
						return;
					}
					if(instance!=null && instance.mHelper!=null) {
						instance.mHelper.queryInventoryAsync(instance.mGotInventoryListener);
					}
				}
			});
		} catch (Exception e) {
			// Any exception during setup leaves the class uninitialised, the same as a missing
			// key.
			if (instance != null) {
				instance.mHelper = null;
			}
			instance = null;
			Log.d(TAG,"miss goog_public_key");
			return;
		}
		
	}
	IabHelper mHelper = null;
	public static void onDestroy(){
        if (instance != null && instance.mHelper != null)  {
            instance.mHelper.dispose();
            instance.mHelper = null;
            instance = null;
        }
	}
	/**
	 * The activity must forward its results here so the helper can complete a purchase flow
	 * started by buy.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if (instance != null && instance.mHelper != null)  {
            instance.mHelper.handleActivityResult(requestCode, resultCode, data);
        }
	}

    // 购买
	public static void buy(Activity mCtx, String productName){
		if(instance != null && instance.mHelper != null){
			cacheBuySku = productName;
			// 10001 is the request code that comes back through onActivityResult; the outcome then
			// reaches mPurchaseFinishedListener.
			instance.mHelper.launchPurchaseFlow(mCtx, productName, 10001, instance.mPurchaseFinishedListener, "");
		}
	}

    // 恢复
	public static void restore(){
		if(instance != null && instance.mHelper != null) {
            // Restore re-runs the inventory query, so Lua gets restore callbacks for whatever is
            // currently owned.
            instance.mHelper.queryInventoryAsync(instance.mGotInventoryListener);
        }
	}

    // 获取侦听
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            instance.alreadyFinishInventory = true;
            if(instance==null || instance.mHelper == null || result.isFailure()) {
                JSONObject callbackObj = new JSONObject();
                try {
                    callbackObj.put("ret", "unkown error");
                    callbackObj.put("productName", "");
                    // On failure Lua gets a single "restore" callback with the "unkown error" text
                    // and an empty productName.
                    pluginHelper.callbackToLua("restore", callbackObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            List<Purchase> purchases = inventory.getAllPurchases();
            // Each owned purchase produces its own "restore" callback with ret "true", so nothing
            // owned means no callback at all.
            for(Purchase p: purchases) {

                JSONObject callbackObj = new JSONObject();
                try {
                    callbackObj.put("ret", "true");
                    callbackObj.put("productName", p.getSku());
                    pluginHelper.callbackToLua("restore", callbackObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Items in the unconsume list are kept owned
                if(unconsumeList != null && -1 != Arrays.binarySearch(unconsumeList, p.getSku())) {

                } else {
                    // Consuming the purchase makes the SKU buyable again; the consume result is
                    // not used.
                    instance.mHelper.consumeAsync(p, instance.mConsumeFinishedListener);
                }

            }
        }
    };

	IabHelper.QueryInventoryFinishedListener mQuerySKUListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory){
            instance.alreadyFinishInventory = true;
            if(instance==null || instance.mHelper == null || result.isFailure()) return;
			JSONObject obj = new JSONObject();
            // Maps each requested SKU to its raw detail JSON, e.g. ["a","b"] gives
            // {"a":"...","b":"..."}; any exception other than JSONException ends the listener
            // without a callback.
            for(String s:skuIds){
                try {
                    obj.put(s,inventory.getSkuDetails(s).mJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                    return;
                }
            }
			JSONObject callbackObj = new JSONObject();
			try {
				callbackObj.put("ret", "true");
				// productName carries the serialised SKU map here, not a single product name.
				callbackObj.put("productName", obj.toString());
				pluginHelper.callbackToLua("getSku", callbackObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

    // 购买侦听
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase info){
            Log.d(TAG,result.getMessage());
            // A failed purchase sends one "buy" callback with "purchase error" and an empty
            // productName.
            if(instance==null || instance.mHelper == null || result.isFailure()) {
                JSONObject callbackObj = new JSONObject();
                try {
                    callbackObj.put("ret", "purchase error");
                    callbackObj.put("productName", "");
                    pluginHelper.callbackToLua("buy", callbackObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }

            JSONObject callbackObj = new JSONObject();
            try {
                callbackObj.put("ret", "true");
                callbackObj.put("productName", info.getSku());
                pluginHelper.callbackToLua("buy", callbackObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Kept SKUs are reported and the method returns before consumption.
            if (unconsumeList != null && CommonSearch(unconsumeList, info.getSku())) {
                try {
                    callbackObj.put("ret", "true");
                    callbackObj.put("productName", info.getSku());
                    pluginHelper.callbackToLua("buy", callbackObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            }
            mHelper.flagEndAsync();
            try {
                // Exceptions from consumeAsync are swallowed, so the success callback already sent
                // still stands.
                mHelper.consumeAsync(info, mConsumeFinishedListener);
            }catch (Exception e)
            {

            }
        }
    };
	IabHelper.OnConsumeFinishedListener  mConsumeFinishedListener =new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        }
    };

	//获取具体的商品信息
	public static boolean getSkuDetail(String[] skuArray)
	{
		// Returns false when uninitialised or while a query is still pending; true means a query
		// started and a "getSku" callback may follow.
		if(instance != null && instance.mHelper != null)
		{
            if(instance.alreadyFinishInventory) {
                skuIds = new ArrayList<String>();
                for (String sku : skuArray) {
                    skuIds.add(sku);
                }
                // Cleared before querying so overlapping calls are rejected until a listener sets
                // it again.
                instance.alreadyFinishInventory = false;
                instance.mHelper.queryInventoryAsync(true, skuIds, instance.mQuerySKUListener);
                return true;
            } else {

                return false;
            }
		}
		return false;
	}



    /**
     * Linear exact-match search, so unlike the restore path it needs no sorted list.
     */
    boolean CommonSearch(String[] list, String sku)
    {
        for(String data : list)
        {
            if(data.equals(sku))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the same {"ret","productName"} JSON as the listeners, returning an empty string if a
     * put fails.
     */
    static String getCallbackStr(String ret, String productName)
    {
        JSONObject callbackObj = new JSONObject();
        try {
            callbackObj.put("ret", ret);
            callbackObj.put("productName", productName);
        } catch (JSONException e) {
            return "";
        }
        return callbackObj.toString();
    }
}
