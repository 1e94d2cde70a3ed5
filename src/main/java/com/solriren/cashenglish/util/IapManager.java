/*
 * Wraps a bound billing service for one-time in-app products. bindBillingService starts an
 * asynchronous bind, and the connection callbacks set or clear the shared billingService field
 * that the other calls go through. checkPurchaseList2 fetches the first still-owned purchase and
 * returns its server payload and token, which consumeItem2 then consumes on a background thread
 * before signalling a Handler. setItemPriceList2 copies store prices into the shop products and
 * hands them to the activity, and getBuyIntentSender builds the IntentSender for a purchase flow.
 * Failures are caught in place, and several are also reported through AdLogger with the app
 * version code.
 */
package com.solriren.cashenglish.util;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.solriren.cashenglish.main.ChargeCoinActivity;
import com.solriren.cashenglish.main.model.CoinShopData;
import com.solriren.cashenglish.main.model.ProductItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class IapManager {

    /**
     * Created eagerly, so every caller of getInstance shares the same billingService field.
     */
    private static IapManager instance = new IapManager();
    public static IapManager getInstance() { return instance; }

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; the methods below
     * call it without a null check and rely on their catch blocks when it is null.
     */
    public com.a.a.a.a billingService;
    private AppState appInfo = AppState.getInstance();

    /**
     * Android delivers these callbacks on the main thread some time after bindService returns, so
     * billingService is still null right after bindBillingService.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.a.a.a.a.a_2.a(service);
        }
    };

    public void bindBillingService(Context context) {
        try {
            // Service 바인딩
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Android 5.0 and later reject implicit service intents in bindService, so the package
            // is set to make the intent explicit.
            serviceIntent.setPackage("com.android.vending");
            // The boolean result of bindService is ignored, so a failed bind only shows up as
            // billingService staying null.
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unbindBillingService(Context context) {
        // No unbind is attempted before the connection arrives or after a disconnect, since
        // billingService is null in both cases.
        if (billingService != null)
            context.unbindService(serviceConnection);
    }

    /**
     * Always returns a two-element array: [0] is the server payload and [1] the purchase token.
     * Both stay null when the response code is nonzero, nothing is owned, or any exception occurs,
     * so callers must test the elements for null.
     */
    public String[] checkPurchaseList2(Context context) {
        String[] resultList = new String[2];

        try {
            // 구글인앱서버에서 아직 소모하지 않은 아이템이 있는지 검색
            Bundle ownedItems = billingService.a(3, context.getPackageName(), "inapp", (String) null);

            // check response code
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // Only the first owned purchase is used even when several are listed; the three
                // lists share an index. Example: purchase data {"purchaseToken":"t1",...} with
                // signature s gives [0] = {"data":"{...}","signature":"s"} and [1] = "t1".
                if (purchaseDataList.size() > 0) { // 발견되었으면,
                    String purchaseData = purchaseDataList.get(0);
                    String signature = signatureList.get(0);
                    String sku = ownedSkus.get(0);

                    JSONObject purchaseDataJson = new JSONObject(purchaseData);
                    JSONObject serverParamJson = new JSONObject();
                    // The purchase JSON is parsed and re-serialised, so it is embedded as a string
                    // value, not as a nested object.
                    serverParamJson.put("data", purchaseDataJson.toString());
                    serverParamJson.put("signature", signature);

                    resultList[0] = serverParamJson.toString();
                    resultList[1] = new JSONObject(purchaseDataList.get(0)).getString("purchaseToken");

                    Log.e("IAPManager", "checkPurchaseList() purchaseData: " + purchaseData);
                    Log.e("IAPManager", "checkPurchaseList() signature: " + signature);
                    Log.e("IAPManager", "checkPurchaseList() sku: " + sku);

                } else // 구글인앱서버 상에 존재하지 않으면,
                    Log.e("IAPManager", "checkPurchaseList() : 구글플레이에 결제 기록이 존재하지않음");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions, including a null billingService or malformed purchase JSON, are reported
            // with action_name check_purchase_list and the message. The array is still returned
            // with its null entries.
            try {
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("app_version_code", appInfo.appVersionCode);
                jsonParams.put("action_name", "check_purchase_list");
                jsonParams.put("error_msg", e.getMessage());
                AdLogger.getInstance().logError(jsonParams);
            } catch (Exception e2) { e2.printStackTrace(); }
        }

        return resultList;
    }

    /**
     * Runs the blocking binder call on a new thread so the caller's thread is not held. The
     * handler gets an empty message with what 0 for both a zero and a nonzero response code, so it
     * cannot tell them apart. When an exception is thrown, no message is sent at all.
     */
    public void consumeItem2(final Context context, final String purchaseToken, final Handler handler) {
        new Thread() {
            public void run() {
                try {
                    Log.w("IAPManager", "consumeItem() 앱에서 상품을 소모 시도");

                    // 앱에서 상품을 소모함
                    int responseCode = billingService.b(3, context.getPackageName(), purchaseToken);
                    if (responseCode == 0) {
                        Log.w("IAPManager", "consumeItem() 앱에서 상품을 소모함");
                        handler.sendEmptyMessage(0);
                    } else {
                        Log.w("IAPManager", "consumeItem() 앱에서 상품을 소모 실패함");

                        // A nonzero consume response is reported under action_name consume_item
                        // with error_code, while the exception path uses the same action name with
                        // error_msg.
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("app_version_code", appInfo.appVersionCode);
                        jsonParams.put("action_name", "consume_item");
                        jsonParams.put("error_code", responseCode);
                        AdLogger.getInstance().logError(jsonParams);

                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("IAPManager", "consumeItem() 앱에서 상품을 소모 실패함");
                    try {
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("app_version_code", appInfo.appVersionCode);
                        jsonParams.put("action_name", "consume_item");
                        jsonParams.put("error_msg", e.getMessage());
                        AdLogger.getInstance().logError(jsonParams);
                    } catch (Exception e2) { e2.printStackTrace(); }
                }
            }
        }.start();
    }

    /**
     * Runs synchronously on the calling thread. The context must be a ChargeCoinActivity;
     * otherwise the cast throws, the exception is only printed, and setProducts is never called.
     */
    public void setItemPriceList2(final Context context, final CoinShopData contentData) {
        try {
            ChargeCoinActivity activity = (ChargeCoinActivity) context;

            ArrayList<String> sections = new ArrayList<>();
            for (ProductItem section : contentData.getProducts()) // id 목록 구성
                sections.add(section.getProductId());

            // 상품 정보 요청
            Bundle param = new Bundle();
            param.putStringArrayList("ITEM_ID_LIST", sections);
            Bundle getSkuDetails = billingService.a(3, context.getPackageName(), "inapp", param);

            // 응답 성공
            if (getSkuDetails.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> sectionDetails = getSkuDetails.getStringArrayList("DETAILS_LIST");
                for (String detail : sectionDetails) {
                    Log.w("IAPManager", "setItemPriceList() item detail - " + detail);
                    JSONObject priceDetail = new JSONObject(detail);
                    // Each detail is matched against every product, so all products sharing a
                    // productId get the same price text. Products with no matching detail keep
                    // their previous text.
                    for (int a = 0; contentData.getProducts().size() > a; a++)
                        if (contentData.getProducts().get(a).getProductId().equals(priceDetail.getString("productId"))) {
                            Log.w("IAPManager", "setItemPriceList() setPrice at " + priceDetail.getString("productId"));
                            contentData.getProducts().get(a).setPriceText(priceDetail.getString("price"));
                        }
                }

            } else { // 응답 실패
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("app_version_code", appInfo.appVersionCode);
                // The key name says store version, but the value written is appInfo.playStoreVersionName.
                jsonParams.put("google_play_store_version_name", appInfo.playStoreVersionName);
                jsonParams.put("error_code", getSkuDetails.getInt("RESPONSE_CODE"));
                AdLogger.getInstance().logError(jsonParams);
                Log.w("IAPManager", "setItemPriceList() failed get product details");
            }
            // Reached for both zero and nonzero response codes, so the activity gets the products
            // unless an exception was thrown earlier.
            activity.setProducts(contentData);

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns null when the call throws or when the bundle has no BUY_INTENT, because
     * getIntentSender then throws on null and is caught. devPayload is passed through unchanged.
     */
    public IntentSender getBuyIntentSender(Context context, String devPayload, String productId) {

        IntentSender intentSender = null;
        try  {
            Bundle buyIntentBundle = billingService.a(
                    3,
                    context.getPackageName(),
                    productId,
                    "inapp",
                    devPayload);

            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            intentSender = pendingIntent.getIntentSender();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return intentSender;
    }
}
