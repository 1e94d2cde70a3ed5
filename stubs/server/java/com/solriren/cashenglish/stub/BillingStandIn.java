// Stands in for the Play Store's billing service (IInAppBillingService v3, com.a.a.a.a in the app) for tests and the start runner: answers unpaid unless a test sets a purchase paid.
package com.solriren.cashenglish.stub;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingStandIn extends com.a.a.a.a.a_2 {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_STORE_PACKAGE = "com.android.vending";

    // Response codes of the billing API v3.
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Application application;
    // Prices the store knows, by product id.
    private final Map<String, String> prices = new HashMap<>();
    // Purchases paid and not yet consumed, by purchase token, oldest first.
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    // The latest buy intent handed out, and its purchase data once a test has paid it.
    private String buySku;
    private String buyPayload;
    private String buyPaidData;
    private int orderCount = 0;

    private BillingStandIn(Application application) {
        this.application = application;
    }

    /**
     * Registers a new stand-in with Robolectric for the app's billing bind intent (action
     * {@link #BIND_ACTION}, package {@link #PLAY_STORE_PACKAGE}), so IapManager.bindBillingService
     * connects to it. Call before the app binds.
     */
    public static BillingStandIn register(Application application) {
        BillingStandIn service = new BillingStandIn(application);
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(PLAY_STORE_PACKAGE);
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PLAY_STORE_PACKAGE, "com.google.android.finsky.billing.iab.InAppBillingService"),
                service);
        return service;
    }

    /** Test hook: the store's price for a product, as getSkuDetails reports it. Unpriced products are left out there. */
    public synchronized void setSkuPrice(String productId, String price) {
        prices.put(productId, price);
    }

    /**
     * Test hook: the user pays for the product. The purchase is owned (getPurchases lists it) until
     * the app consumes it. If the latest buy intent was for this product, the purchase carries its
     * developer payload and {@link #buyResultIntent()} reports it paid. Returns the purchase data.
     */
    public synchronized String setPurchasePaid(String productId) {
        boolean forLatestBuy = productId.equals(buySku);
        orderCount++;
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.0000-0000-0000-" + String.format("%05d", orderCount));
            purchase.put("packageName", application.getPackageName());
            purchase.put("productId", productId);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", forLatestBuy ? buyPayload : "");
            purchase.put("purchaseToken", "standin-token-" + orderCount);
            owned.put(purchase.getString("purchaseToken"), purchase);
            if (forLatestBuy)
                buyPaidData = purchase.toString();
            return purchase.toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Test hook: the Intent the Play Store hands to onActivityResult after the latest buy intent.
     * Paid (see {@link #setPurchasePaid}): RESPONSE_CODE 0 with INAPP_PURCHASE_DATA and
     * INAPP_DATA_SIGNATURE. Otherwise RESPONSE_CODE 1 (user cancelled), nothing paid.
     */
    public synchronized Intent buyResultIntent() {
        Intent data = new Intent();
        if (buyPaidData == null) {
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        } else {
            data.putExtra("RESPONSE_CODE", RESULT_OK);
            data.putExtra("INAPP_PURCHASE_DATA", buyPaidData);
            data.putExtra("INAPP_DATA_SIGNATURE", signatureOf(buyPaidData));
        }
        return data;
    }

    /** Test hook: the result code that goes with {@link #buyResultIntent()}. */
    public synchronized int buyResultCode() {
        return buyPaidData == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    /** Test hook: the purchase data of the purchases owned and not yet consumed, oldest first. */
    public synchronized List<String> getOwnedPurchases() {
        List<String> result = new ArrayList<>();
        for (JSONObject purchase : owned.values())
            result.add(purchase.toString());
        return result;
    }

    /** The signature the stand-in gives purchase data: Base64 of its SHA-256 (no store key here). */
    public static String signatureOf(String purchaseData) {
        try {
            // The Play Store signs purchase data with the developer's RSA key (SHA1withRSA); this
            // plain digest is not such a signature.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchaseData.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // getPurchases(apiVersion, packageName, type, continuationToken)
    @Override
    public synchronized Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
        // The API version, package name and continuation token are ignored: every owned purchase
        // comes back in one page. A type other than "inapp" always gets empty lists, so no
        // subscription is ever owned.
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> dataList = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (JSONObject purchase : owned.values()) {
                skus.add(purchase.optString("productId"));
                dataList.add(purchase.toString());
                signatures.add(signatureOf(purchase.toString()));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        bundle.putString("INAPP_CONTINUATION_TOKEN", null);
        return bundle;
    }

    // getSkuDetails(apiVersion, packageName, type, skusBundle)
    @Override
    public synchronized Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        try {
            if (ids != null) {
                for (String id : ids) {
                    if (!prices.containsKey(id))
                        continue;
                    // Each detail carries only productId, type and price; the store's details also
                    // carry title, description, price_amount_micros and price_currency_code. The
                    // requested type is copied into the detail, not checked.
                    JSONObject detail = new JSONObject();
                    detail.put("productId", id);
                    detail.put("type", type);
                    detail.put("price", prices.get(id));
                    details.add(detail.toString());
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    // getBuyIntent(apiVersion, packageName, sku, type, developerPayload)
    @Override
    public synchronized Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (JSONObject purchase : owned.values()) {
            if (sku.equals(purchase.optString("productId"))) {
                bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        // A product with no price set still gets a buy intent here, though the store answers
        // ITEM_UNAVAILABLE (4) for a product it does not sell. The type and API version are not
        // checked.
        buySku = sku;
        buyPayload = developerPayload;
        buyPaidData = null;

        // The store's purchase screen; under Robolectric starting it shows nothing and returns nothing.
        Intent purchaseScreen = new Intent();
        purchaseScreen.setComponent(new ComponentName(PLAY_STORE_PACKAGE,
                "com.google.android.finsky.billing.lightpurchase.IabV3Activity"));
        purchaseScreen.putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(application, 0, purchaseScreen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    // consumePurchase(apiVersion, packageName, purchaseToken)
    @Override
    public synchronized int b(int apiVersion, String packageName, String purchaseToken) {
        if (owned.remove(purchaseToken) == null)
            return RESULT_ITEM_NOT_OWNED;
        return RESULT_OK;
    }
}
