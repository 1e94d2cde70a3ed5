/*
 * Runs the coin shop screen. It loads coin products and coin-earning actions from the server,
 * shows them through a CoinChargeView, and offers two ways to get coins. The purchase path asks
 * the server for a payload, launches the store purchase through an IntentSender, and sends the
 * returned receipt for verification; the item is then consumed. While IapManager reports a pending
 * receipt, new buys are blocked and a retry dialog appears. The reward path gets a claim token,
 * shows an ad, and redeems the token when the ad reports completion. The shared products field is
 * filled by the product request or setProducts, read by the click handlers, and counted down once
 * a second by two TimerTasks that post refreshes to the UI thread.
 */
package com.solriren.cashenglish.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.charge.CoinChargeView;
import com.solriren.cashenglish.main.activity.InviteCodeActivity;
import com.solriren.cashenglish.main.model.CoinShopData;
import com.solriren.cashenglish.main.model.ProductItem;
import com.solriren.cashenglish.main.model.CoinAction;
import com.solriren.cashenglish.main.view.GetItemPopup;
import com.solriren.cashenglish.main.view.TooltipView;
import com.solriren.cashenglish.util.AbusingDetector;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.AdManager;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.util.IapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeCoinActivity extends Activity {

    /**
     * Shared app state: background music, the loading dialog, the current user's coin balance, the
     * typeface and the app version code used in error logs.
     */
    private AppState appState = AppState.getInstance();
    /**
     * Store helper for buy intents, consumption, pending-receipt lookup and price persistence.
     */
    private IapManager coinManager = IapManager.getInstance();

    private RelativeLayout mainLayout = null;
    private CoinChargeView productView = null;

    /**
     * Holds both the product list and the coin-action list. It is null until loadProducts succeeds
     * or setProducts is called. It is also read and changed from the Timer threads.
     */
    public CoinShopData products = null;

    private AdManager adManager = AdManager.getInstance();
    /**
     * Counts ad slots tried after failures. It is reset to 0 only when every slot has failed, not
     * after a successful ad.
     */
    private int adIndex = 0;

    /**
     * Holds the claim token from the coinAddStart response until claimCoins succeeds and clears it
     * back to "".
     */
    private String purchaseToken = "";

    /**
     * At most one countdown task of each kind is kept. The start methods cancel the previous task
     * before scheduling a new one.
     */
    private TimerTask coinTimerTask = null;
    private TimerTask eventTimerTask = null;

    /**
     * Taken from the "screen_name" intent extra and sent as "location" in the coin log objects.
     */
    private String scrName = "";

    private TooltipView heartBar;
    private GetItemPopup floatingButton;

    /**
     * Created in initTracker with this screen's tag, exposed through getTouchListener, and stopped
     * in onDestroy.
     */
    private AbusingDetector screenHelper;

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the detector and views must exist before refreshScreen touches
        // productView, and loadProducts fills the products that the buttons and timers read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        CashEnglishApplication application = (CashEnglishApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("ChargeCoin");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Stays null when the launching Intent has no "screen_name" extra.
        scrName = getIntent().getStringExtra("screen_name");

        initTracker();

        initViews(); // Init & Connect views
        refreshScreen();
        loadProducts(); // Load product contents
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music plays only while the screen is in the foreground; onPause pauses it again.
        appState.playBgm(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appState.pauseBgm();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish call, so each way of closing this screen uses the same exit
        // animation.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both tasks stops the once-a-second ticks that would otherwise keep posting
        // refreshAll for a destroyed screen.
        cancelCoinTimer();
        cancelEventTimer();
        screenHelper.stop();
        super.onDestroy();
    }


    // Init abusing detector
    private void initTracker(){
        // The second argument is the tag the detector gets for this screen.
        screenHelper = new AbusingDetector(this,"ChargeCoinActivity");
    }

    /**
     * Lets views built for this screen share the detector's touch listener. It depends on
     * initTracker having run first.
     */
    public View.OnTouchListener getTouchListener(){
        return screenHelper.touchListener;
    }


    // Init & Connect views
    private void initViews() {
        // main_layout comes from activity_default_relative. The three views are added in order, so
        // later ones draw above earlier ones.
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        productView = new CoinChargeView(this);
        mainLayout.addView(productView.buildLayout());

        heartBar = new TooltipView(this);
        mainLayout.addView(heartBar.createView());

        floatingButton = new GetItemPopup(this);
        // The popup's click handler only plays the button effect and hides the popup.
        mainLayout.addView(floatingButton.createView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(ChargeCoinActivity.this,v);
                floatingButton.hide();
            }
        }));
    }

    // Load product contents
    private void loadProducts() {
        // Show progress
        appState.showLoadingDialog(this);

        // Request body for the product list. "lang" is the device locale's language code, for
        // example "en".
        Map<String, String> param = new HashMap<>();

        param.put("store", "playstore");
        param.put("lang", getResources().getConfiguration().locale.getLanguage());
        // The response handler runs on this Activity's thread because the Handler is created here.
        // The two trailing true flags are passed through to ApiClient unchanged.
        ApiClient.postSecureJsonAsync(ApiEndpoints.paymentProduct, param, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The response body arrives as the "jsonString" entry of the message's data
                // Bundle.
                String jString = msg.getData().getString("jsonString");

                try {
                    JSONObject result = new JSONObject(jString);

                    // Result -110 ends the session: the user is logged out, a toast is shown, and
                    // the app restarts without parsing anything.
                    if (result.getInt("result") == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.overlap_login_error));
                        AppUtils.restartApp(ChargeCoinActivity.this);
                        return;
                    }

                    // Parse & init coin products
                    String serverTime = result.getString("server-time");

                    // "product" is a real JSON array, while "coin-earning-list" below is a string
                    // that has to be parsed again into an array.
                    JSONArray product_info = result.getJSONArray("product");
                    ArrayList<ProductItem> products = parseProducts(serverTime, product_info);

                    JSONArray earning_info = new JSONArray(result.getString("coin-earning-list"));
                    ArrayList<CoinAction> earningList= parseEarningList(serverTime, earning_info);

                    // Both lists are wrapped in one object so views, timers and click handlers
                    // read a single snapshot.
                    ChargeCoinActivity.this.products = new CoinShopData(products, earningList);

                    // Update view
                    productView.setProducts(ChargeCoinActivity.this.products);
                    // This runs before persistProducts so products show with the "Loading" price
                    // text first.
                    productView.refreshAll();

                    // Runs after the view is filled. It works on the same products object, off the
                    // UI thread.
                    persistProducts();

                    // Both timers read this.products, so they can start only after the assignment
                    // above.
                    startEventTimerIfNeeded();
                    startCoinTimerIfNeeded();
                } catch (Exception e) {
                    // On a parse failure the exception message is shown as a toast. The loading
                    // dialog is hidden here and again after the try.
                    e.printStackTrace();
                    AppUtils.showToast(ChargeCoinActivity.this,e.getMessage());

                    // Hide progress
                    appState.hideLoadingDialog();
                }

                // Hide progress
                appState.hideLoadingDialog();
            }
        }, true, true);
    }

    // Save products in the background
    private void persistProducts() {
        // A plain background thread, so the IapManager price work does not block the UI thread.
        // Its refresh must come back through setProducts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                coinManager.setItemPriceList2(ChargeCoinActivity.this, ChargeCoinActivity.this.products);
            }
        }).start();
    }

    /**
     * Replaces the shared products and refreshes the view on the UI thread, so it can be called
     * from any thread.
     */
    public void setProducts(CoinShopData products) {
        this.products = products;
        runOnUiThread(refreshRunnable);
    }

    // Called from the price thread and the timers; views are refreshed on the UI thread only.
    private Runnable refreshRunnable = new Runnable() {
        // Redraws everything CoinChargeView shows, including both countdowns, from the current
        // products.
        @Override
        public void run() {
            productView.refreshAll();
        }
    };

    // Parse product contents
    private ArrayList<ProductItem> parseProducts(String serverTime, JSONArray product_info) {
        // Any missing or mistyped field in any entry throws, and then the whole list is dropped
        // and null is returned.
        ArrayList<ProductItem> products = null;
        try {
            products = new ArrayList<>();

            for (int i = 0; product_info.length() > i; i++) {
                JSONObject product = product_info.getJSONObject(i);

                String type = product.getString("type");
                String product_id = product.getString("product_id");
                String img_url = product.getString("img_url");
                String name = product.getString("name");

                String event_name = product.getString("event_name");
                String event_label = product.getString("event_label");
                String event_label_img_url = product.getString("event_label_img_url");

                // Remaining time is measured from the server's "server-time", not the device
                // clock. The event timer counts it down by 1 each second.
                long remainingTime = AppUtils.secondsBetween(serverTime, product.getString("end_date"));

                int coinCount = product.getInt("bonus");

                // The fifth argument is the literal "Loading", so every product starts with that
                // text in its price slot.
                products.add(new ProductItem(type, product_id, img_url, name, "Loading",
                        event_name, event_label, event_label_img_url, remainingTime, coinCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
            products = null;
        }
        return products;
    }

    // Parse coin earning list
    private ArrayList<CoinAction> parseEarningList(String serverTime, JSONArray earning_info) {
        // Like parseProducts, one bad entry makes the whole method return null instead of a
        // partial list.
        ArrayList<CoinAction> earningList = null;
        try {
            earningList = new ArrayList<>();

            for (int i = 0; earning_info.length() > i; i++) {
                JSONObject item = earning_info.getJSONObject(i);

                String action = item.getString("action");
                int isActivated = item.getInt("is-activated");
                // Stays 0 unless the action is activated and has a usable activation time.
                long timestamp = 0;
                int cash = item.getInt("coin");

                // An activated flag counts only with a real activation time. A missing key throws,
                // and the text "null" downgrades the action to inactive. For example, is-activated
                // 1 with activation-time "null" is stored as 0 with seconds 0.
                if (isActivated == 1 && item.getString("activation-time") != null && !item.getString("activation-time").equals("null"))
                    timestamp = AppUtils.secondsBetween(serverTime, item.getString("activation-time"));
                else
                    isActivated = 0;

                // Unknown action codes keep an empty title but are still added to the list.
                String title = "";
                // "SF" gets a fixed English title. The others come from string resources.
                switch (action) {
                    case "WA":
                        title = getResources().getString(R.string.action_wa);
                        break;
                    case "RV":
                        title = getResources().getString(R.string.action_rv);
                        break;
                    case "SF":
                        title = "SHARE ON FACEBOOK";
                        break;
                    case "LF":
                        title = getResources().getString(R.string.action_lf);
                        break;
                    case "IF":
                        title = getResources().getString(R.string.action_if);
                        break;
                    case "IV":
                        title = getResources().getString(R.string.action_iv);
                        // "IV" is marked activated whatever the server sent, after the timing
                        // check above. Its seconds value therefore follows that check.
                        isActivated = 1;
                        break;
                }
                // The fourth argument is the seconds value worked out above, and it feeds the
                // countdown in startCoinTimer.
                earningList.add(new CoinAction(action, title, isActivated, timestamp, cash));
            }
        } catch (Exception e) {
            e.printStackTrace();
            earningList = null;
        }
        return earningList;
    }


    // Action in listeners
    public void onClickBuyBtn(View v) {
        // The button's view id is used as an index into the product list, so each buy button's id
        // must equal its product's position.
        AppUtils.playButtonEffect(this,v);

        // While a pending receipt exists, no new purchase starts. refreshScreen then shows the
        // warning icon and the retry dialog.
        String tk[] = coinManager.checkPurchaseList2(this);

        if (tk[0] == null || tk[0].equals("")) {
            String product_id = products.getProducts().get(v.getId()).getProductId();
            String type = products.getProducts().get(v.getId()).getType();

            requestPurchase(product_id, type);
        } else {
            refreshScreen();
        }
    }

    // Request purchase payload
    private void requestPurchase(final String product_id, final String type) {
        // Show progress
        appState.showLoadingDialog(this);
        // The payload request names the product and its type from the product list.
        Map<String, String> param = new HashMap<>();

        param.put("product_id", product_id);
        param.put("type", type);

        // The loading dialog shown above is hidden in every branch of this handler.
        ApiClient.postSecureJsonAsync(ApiEndpoints.playstorePayload, param, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String jString = msg.getData().getString("jsonString");

                try {
                    JSONObject result = new JSONObject(jString);
                    // Code 0 goes on to the store. Code -110 logs the user out. Any other code
                    // only shows the default error.
                    int code = result.getInt("result");

                    if (code == 0) {
                        // The server's "payload" travels with the buy intent; the store returns
                        // its result in onActivityResult.
                        launchPurchaseFlow(result.getString("payload"), product_id);
                    } else if (code == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.overlap_login_error));
                        AppUtils.restartApp(ChargeCoinActivity.this);
                    } else {
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                    }

                    // Hide progress
                    appState.hideLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();

                    // Hide progress
                    appState.hideLoadingDialog();
                    AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                }
            }
        }, true, true);
    }

    // Start IAB flow
    private void launchPurchaseFlow(String payload, String product_id) {
        try {
            // A null sender means no buy intent could be built. The dialog is hidden and the
            // default error is shown.
            IntentSender pIntent = coinManager.getBuyIntentSender(this, payload, product_id);
            if (pIntent != null) {

                // 1001 is the request code that onActivityResult checks. The empty fill-in Intent
                // and zero flags leave the sender's own Intent unchanged.
                startIntentSenderForResult(pIntent, 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } else {
                appState.hideLoadingDialog();
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
            }
        } catch (Exception e) {
            e.printStackTrace();

            appState.hideLoadingDialog();
            AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of Google purchase request
        if (requestCode == 1001) try {

            // Both the Activity result and the Intent's RESPONSE_CODE must report success
            // (RESULT_OK and 0) before verifying.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

            if (resultCode == RESULT_OK && responseCode == 0) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // The purchase token comes from the store's purchase JSON. It is kept apart from
                // the receipt so consumeItem2 gets it after a successful check.
                JSONObject obj = new JSONObject(purchaseData);
                String purchaseToken = obj.getString("purchaseToken");

                // The server receipt is one JSON object holding the raw purchase data and its
                // signature, serialized as the "receipt" parameter.
                JSONObject r = new JSONObject();
                r.put("data", purchaseData);
                r.put("signature", dataSignature);

                // Start verification process
                verifyPurchase(r.toString(), purchaseToken);
            } else {
                // A cancelled or failed store flow only hides the dialog. No error is shown and
                // nothing is logged.
                appState.hideLoadingDialog(); // error case
            }
        } catch (Exception e) {
            // If data is null, both getIntExtra calls throw. The inner catch then absorbs the
            // second one, so no error record is sent.
            e.printStackTrace();
            appState.hideLoadingDialog();

            if (requestCode == 1001) {
                try {
                    // The error record keeps both the Activity result code and the store's
                    // RESPONSE_CODE to tell where the flow failed.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    JSONObject json = new JSONObject();
                    json.put("app_version_code", appState.appVersionCode);
                    json.put("action_name", "purchase_item_on_googleplay");
                    json.put("error_msg", e.getMessage());
                    json.put("result_code", resultCode);
                    json.put("response_code", responseCode);
                    AdLogger.getInstance().logError(json);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    // Start verification process
    private void verifyPurchase(final String receiptData, final String token) {
        // Send the Google receipt to the server
        Map<String, String> request = new HashMap<>();

        // The server sees only the receipt JSON. The token stays on this side for consumption.
        request.put("receipt", receiptData);
        Log.w("IAP", "Start purchase");

        // Called from onActivityResult after the store returns, and from the dialog's retry
        // button.
        ApiClient.postSecureJsonAsync(ApiEndpoints.playstorePurchase, request, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String jString = msg.getData().getString("jsonString");

                try {
                    JSONObject result = new JSONObject(jString);

                    // Code 0 credits coins, code -110 logs out, and any other code is a
                    // server-side failure logged through AdLogger.
                    int code = result.getInt("result");

                    if (code == 0) {// success
                        // The item is consumed first, with the store token. consumeHandler then
                        // re-runs refreshScreen, which clears the warning icon once nothing is
                        // pending.
                        coinManager.consumeItem2(ChargeCoinActivity.this, token, consumeHandler);
                        // The new balance comes from the server's "coin" object, not from adding
                        // gain-coin on the device.
                        appState.currentUser.setCoin(result.getJSONObject("coin").getInt("coin"));//update coin count

                        // Shows the coins gained, from "gain-coin", in the floating popup.
                        floatingButton.show(1, result.getJSONObject("coin").getInt("gain-coin"), 0);//show received coin count
                        // Buy button states depend on the balance just set, so they are rechecked
                        // here.
                        productView.refreshCoinCount();//check purchase buttons available after purchase

                        JSONObject json = new JSONObject();
                        json.put("app_version_code", appState.appVersionCode);
                        json.put("action_name", "charge_coin_iap");
                        json.put("location", scrName);
                        json.put("coin_count", result.getJSONObject("coin").getInt("gain-coin"));
                    } else if (code == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.overlap_login_error));
                        AppUtils.restartApp(ChargeCoinActivity.this);
                    } else {// failure
                        // For -1004 and -1021 the item is consumed even though verification
                        // failed, so it stops showing as pending.
                        if (result.getInt("result") == -1004 || result.getInt("result") == -1021) {// error recovery
                            Log.w("IAP", "purchase failed - start consume");
                            showIapError(result.getInt("result"));
                            coinManager.consumeItem2(ChargeCoinActivity.this, token, consumeHandler);
                        } else {// just failure
                            // For other failures the item is left unconsumed. refreshScreen then
                            // finds it pending and reopens the retry dialog.
                            Log.w("IAP", "purchase failed - " + result.getInt("result"));
                            showIapError(result.getInt("result"));
                            refreshScreen();
                        }

                        JSONObject json = new JSONObject();
                        json.put("app_version_code", appState.appVersionCode);
                        json.put("action_name", "purchase_on_cashserver");
                        json.put("error_code", result.getInt("result"));
                        AdLogger.getInstance().logError(json);
                    }

                    // Reached after every server code, so the dialog does not stay up on success
                    // or failure.
                    appState.hideLoadingDialog();
                } catch (Exception e) {
                    // A bad response leaves the purchase unconsumed. refreshScreen then offers the
                    // retry dialog again.
                    e.printStackTrace();
                    AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                    appState.hideLoadingDialog();

                    refreshScreen();

                    try {

                        JSONObject json = new JSONObject();
                        json.put("app_version_code", appState.appVersionCode);
                        json.put("action_name", "purchase_on_cashserver");
                        json.put("error_msg", e.getMessage());
                        AdLogger.getInstance().logError(json);
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }
                }
            }
        }, true, true);
    }

    // Show IAP error messages
    private void showIapError(int result) {
        // -1021 and -1004 share one message, and -1000 shows the same text as unknown codes.
        switch (result) {
            case -1021:
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.iap_error2));
                break;
            case -1004:
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.iap_error2));
                break;
            case -1002:
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.iap_error1));
                break;
            case -1001:
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.iap_error0));
                break;
            case -1000:
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                break;
            default:
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                break;
        }
    }

    // Update screen
    public void refreshScreen() {
        // tk[0] is the pending receipt ({"data","signature"}) and tk[1] is its purchase token. An empty or null tk[0]
        // means nothing is pending.
        String tk[] = coinManager.checkPurchaseList2(this);

        // Pending or not, the warning icon state follows the receipt lookup every time this runs,
        // from onCreate, the buy button and after consumption.
        if (tk[0] == null || tk[0].equals("")) {
            // delete error ui
            productView.hideWarningIcon();
        } else {
            // add error ui
            productView.showWarningIcon();
            // The second argument reaches verifyPurchase's token parameter through the dialog's
            // retry button.
            showPurchaseErrorDialog(ChargeCoinActivity.this, tk[0], tk[1]);
        }
    }



    // Show purchase error dialog
    public void showPurchaseErrorDialog(final Context context, final String purchaseData, final String signature) {
        // Any exception while building the dialog is caught and printed, and then no dialog is
        // shown.
        final Dialog dialog;
        LinearLayout layout;
        LinearLayout.LayoutParams p;

        // Init dialog
        try {

            // Sizes below are in the design units passed to AppUtils.scaleWidth, which turns them
            // into pixels for this screen.
            dialog = new Dialog(context, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_default);

            // The outer box is 1152 by 1044 units. It holds the title with 42-unit margins above
            // and below, and the 870-unit content box.
            p = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1152), AppUtils.scaleWidth(1044));
            layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
            layout.setLayoutParams(p);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.select_wordslide_group_bg);

            // Popup title
            TextView tv_title;
            p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.topMargin = AppUtils.scaleWidth(42);
            p.bottomMargin = AppUtils.scaleWidth(42);

            tv_title = new TextView(context);
            tv_title.setLayoutParams(p);
            tv_title.setText(getString(R.string.inapp_purchase_error));
            tv_title.setTextColor(Color.BLACK);
            tv_title.setTypeface(appState.typeface);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            layout.addView(tv_title);

            // Contents layout
            p = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1092), AppUtils.scaleWidth(870));

            // The content box is 1092 units wide inside the 1152-unit frame and stacks the image,
            // message and button row.
            LinearLayout ll_contents = new LinearLayout(context);
            ll_contents.setLayoutParams(p);
            ll_contents.setGravity(Gravity.CENTER);
            ll_contents.setOrientation(LinearLayout.VERTICAL);
            ll_contents.setBackgroundResource(R.drawable.popup_bg_grey);
            layout.addView(ll_contents);

            // Contents Image
            ImageView iv_image;
            // The image is 294 units tall with 45-unit margins. Together with the 138-unit button
            // row and its 90 units of margin, this uses 612 of the 870 units.
            p = new LinearLayout.LayoutParams(AppUtils.scaleWidth(144), AppUtils.scaleWidth(294));
            p.topMargin = AppUtils.scaleWidth(45);
            p.bottomMargin = AppUtils.scaleWidth(45);

            iv_image = new ImageView(context);
            iv_image.setLayoutParams(p);
            iv_image.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_image.setImageResource(R.drawable.coin_charge_error_img);
            ll_contents.addView(iv_image);

            // Comment text
            TextView tv_comment;
            // Zero height with weight 1 gives the message the space left in the content box, 870 −
            // 384 − 228 = 258 units.
            p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            p.leftMargin = AppUtils.scaleWidth(45);
            p.rightMargin = AppUtils.scaleWidth(45);

            tv_comment = new TextView(context);
            tv_comment.setLayoutParams(p);
            tv_comment.setText(getString(R.string.fulfillment_of_inapp));
            tv_comment.setTextColor(Color.BLACK);
            tv_comment.setTypeface(appState.typeface);
            tv_comment.setGravity(Gravity.CENTER);
            tv_comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            ll_contents.addView(tv_comment);

            // Button layout
            p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(138));
            // The button row has 45-unit margins on every side, and its two buttons split its
            // width equally by weight.
            p.topMargin = AppUtils.scaleWidth(45);
            p.bottomMargin = AppUtils.scaleWidth(45);
            p.leftMargin = AppUtils.scaleWidth(45);
            p.rightMargin = AppUtils.scaleWidth(45);

            LinearLayout ll_button = new LinearLayout(context);
            ll_button.setLayoutParams(p);
            ll_button.setOrientation(LinearLayout.HORIZONTAL);
            ll_button.setGravity(Gravity.CENTER);
            ll_contents.addView(ll_button);

            Button btn_continue;
            // The first button gets a 27-unit right margin, which is the gap between the two
            // buttons.
            p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            p.rightMargin = AppUtils.scaleWidth(27);

            btn_continue = new Button(context);
            btn_continue.setLayoutParams(p);
            btn_continue.setText(getString(R.string.later));
            btn_continue.setBackgroundResource(R.drawable.btn_new_grey_short);
            btn_continue.setTypeface(appState.typeface, Typeface.BOLD);
            btn_continue.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            btn_continue.setTextColor(Color.BLACK);
            btn_continue.setPadding(0, 0, 0, 0);

            // The "later" button only closes the dialog. The receipt stays pending, so the next
            // refreshScreen or buy tap shows it again.
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playButtonEffect(context,v);

                    dialog.dismiss();
                }
            });
            ll_button.addView(btn_continue);

            Button btn_retry;
            p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            btn_retry = new Button(context);
            btn_retry.setLayoutParams(p);
            btn_retry.setText(R.string.retry);
            btn_retry.setTextColor(Color.BLACK);
            btn_retry.setTypeface(appState.typeface);
            btn_retry.setBackgroundResource(R.drawable.btn_new_yellow_short);
            btn_retry.setTypeface(appState.typeface, Typeface.BOLD);
            btn_retry.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            btn_retry.setPadding(0, 0, 0, 0);

            // Retry closes the dialog and re-sends the receipt without checking the store first.
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // verifyPurchase does not show the loading dialog itself, so none appears
                    // during the retry request.
                    dialog.dismiss();
                    // The retry passes the pending receipt and purchase token, the same
                    // {"data","signature"} shape and token built in onActivityResult.
                    verifyPurchase(purchaseData, signature);
                }
            });
            ll_button.addView(btn_retry);

            // Shown with the context passed in, which callers here always pass as this Activity.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickActionBtn(View v) {
        // As with the buy buttons, the action button's view id must be its index in the
        // coin-action list.
        String action = products.getCoinActions().get(v.getId()).getAction();

        // Only "WA" and "IV" act here. The other listed codes, and unknown ones, do nothing.
        switch (action) {
            case "RV":
                break;
            case "SF":
                break;
            case "LF":
                break;
            case "IF":
                break;
            case "WA":
                // WA is allowed only when its countdown has reached 0. A button tapped while
                // seconds remain plays the wrong-answer effect.
                if (products.getCoinActions().get(v.getId()).getRemainingSeconds() <= 0) {
                    AppUtils.playButtonEffect(ChargeCoinActivity.this,v);

                    // The ad request is logged before the claim token is fetched, so failed token
                    // requests are logged too.
                    AdLogger.getInstance().logAdRequest("chargeCoin", "coins");
                    requestClaimToken(action);
                } else {
                    AppUtils.playWrongEffect(ChargeCoinActivity.this, v);
                }
                break;
            case "IV":
                AppUtils.playButtonEffect(ChargeCoinActivity.this, v);
                // Invite codes are handled in their own screen; no coins are claimed here.
                startActivity(new Intent(ChargeCoinActivity.this, InviteCodeActivity.class));
                break;
        }
    }

    /**
     * Called by IapManager after consumption. Refreshing re-reads the pending receipt and updates
     * the warning icon and dialog.
     */
    private Handler consumeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshScreen();
        }
    };

    private void requestClaimToken(final String action) {

        // On success this dialog stays up while the ad loads. It is hidden on the error paths
        // here, or later by adHandler.
        appState.showLoadingDialog(this);
        Map<String, String> param = new HashMap<>();

        param.put("action", action);
        // First step of a reward: the server issues a token that claimCoins must return after the
        // ad completes.
        ApiClient.postSecureJsonAsync(ApiEndpoints.coinAddStart, param, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String jString = msg.getData().getString("jsonString");

                try {
                    JSONObject result = new JSONObject(jString);
                    int code = result.getInt("result");

                    if (code == 0) {
                        // The token is kept in purchaseToken because claimCoins runs later, from
                        // adHandler, with no other way to reach it.
                        purchaseToken = result.getJSONObject("coin").getString("token");
                        // For "WA" this shows an ad. For the other codes runAction does nothing,
                        // so the token sits until replaced.
                        runAction(action);
                    } else if (code == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.overlap_login_error));
                        AppUtils.restartApp(ChargeCoinActivity.this);
                    } else {
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                        appState.hideLoadingDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(ChargeCoinActivity.this,e.getMessage());
                    appState.hideLoadingDialog();
                }
            }
        }, true, true);
    }

    /**
     * Runs from adHandler once the ad reports completion, and sends back the token from
     * requestClaimToken.
     */
    private void claimCoins(final String action) {

        Map<String, String> param = new HashMap<>();

        param.put("token", purchaseToken);
        // The hash ties the token to the action code through AppUtils.hashWithSalt, so the same
        // token sent with a different action gives a different hash.
        param.put("hash", AppUtils.hashWithSalt(purchaseToken, action));

        ApiClient.postSecureJsonAsync(ApiEndpoints.coinAddEnd, param, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String jString = msg.getData().getString("jsonString");

                try {

                    JSONObject result = new JSONObject(jString);
                    int code = result.getInt("result");

                    if (code == 0) {
                        // The reward amount and the new balance both come from the server's "coin"
                        // object.
                        int earnedCoins = result.getJSONObject("coin").getInt("gain-coin");

                        appState.currentUser.setCoin(result.getJSONObject("coin").getInt("coin"));//update coin count

                        tracker.send(new HitBuilders.EventBuilder().setCategory("coin").setAction("get").setLabel(action).setValue(earnedCoins).build());
                        // Cleared only on success, so a failed claim keeps the token in
                        // purchaseToken.
                        purchaseToken = "";

                        //refresh earning list here
                        String serverTime = result.getString("server-time");

                        // The server returns a fresh earning list with its own server-time. This
                        // resets each action's countdown, including WA's new wait.
                        JSONArray earning_info = new JSONArray(result.getString("coin-earning-list"));
                        ArrayList<CoinAction> earningList = parseEarningList(serverTime, earning_info);
                        // Only the coin-action list is replaced. Products and their event
                        // countdowns are left as they are.
                        products.setCoinActions(earningList);

                        productView.refreshCoinCount();//check btns available after each purchase
                        productView.refreshAll();
                        // startCoinTimer cancels any running task first, so calling this after
                        // each claim never leaves two coin countdowns running.
                        startCoinTimerIfNeeded();
                        floatingButton.show(1, earnedCoins, 0);

                        JSONObject json = new JSONObject();
                        json.put("app_version_code", appState.appVersionCode);
                        json.put("action_name", "charge_coin_" + action);
                        json.put("location", scrName);
                        json.put("coin_count", earnedCoins);
                    } else {
                        // A failed claim shows only the default error, and the token is left
                        // unchanged.
                        AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.error_default0));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(ChargeCoinActivity.this,e.getMessage());
                    appState.hideLoadingDialog();
                }

                // Hides the dialog that adHandler showed before calling claimCoins.
                appState.hideLoadingDialog();
            }
        }, true, true);
    }

    /**
     * Starts the coin countdown only when at least one activated action still has seconds left.
     * Otherwise no Timer is created.
     */
    private void startCoinTimerIfNeeded() {
        boolean isValid = false;
        for (int i = 0; products.getCoinActions().size() > i; i++)
            if (products.getCoinActions().get(i).getActivated() != 0 && products.getCoinActions().get(i).getRemainingSeconds() > 0) {
                isValid = true;
                break;
            }

        // Example: if WA is activated with 30 seconds and all others are inactive, the timer
        // starts; if WA has 0 seconds, it does not.
        if (isValid) startCoinTimer();
    }

    /**
     * Same check for products: only products of type "period_event" with time left need the event
     * countdown.
     */
    private void startEventTimerIfNeeded() {
        boolean on = false;
        for (int i = 0; products.getProducts().size() > i; i++)
            if (products.getProducts().get(i).getType().equals("period_event") && products.getProducts().get(i).getRemainingTime() > 0) {
                on = true;
                break;
            }

        if (on) startEventTimer();
    }

    /**
     * Gives other views the coin actions, or null before any products are set.
     */
    public ArrayList<CoinAction> getCoinProducts() {
        if (products != null)
            return products.getCoinActions();
        else
            return null;
    }

    public void showRechargeHint() {
        // Shows the hint through the TooltipView added in initViews.
        heartBar.show(getString(R.string.use_coins_to_recharge_hearts));
    }

    private void runAction(String action) {
        // Only "WA" has a follow-up step after its claim token arrives.
        switch (action) {
            case "RV":
                break;
            case "SF":
                break;
            case "LF":
                break;
            case "IF":
                break;
            case "WA":
                showAd();
                break;
            case "IV":
                break;
        }
    }

    public void showAd() {
        // With no ad slots loaded yet, only a toast is shown and no ad request is made.
        if (adManager.getAdSlots() == null)
            AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.loading_ad));
        else {
            appState.showLoadingDialog(this);
            // The first argument is passed through to AdManager unchanged. Results come back
            // through adHandler.
            adManager.showAd(1, this, adHandler);
        }
    }

    private Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The result code and ad name come from the message's data Bundle.
            int code = msg.getData().getInt("result");
            String adName = msg.getData().getString("adName");

            switch (code) {
                case 0:
                    Log.w("ChargeCoinActivity", "ON_AD_LOADED");
                    break;
                // A failed load moves on to the next ad slot through retryAdLoad.
                case -1:
                    Log.w("ChargeCoinActivity", "ON_AD_LOAD_FAILED");
                    retryAdLoad();
                    break;
                case 2:
                    Log.w("ChargeCoinActivity", "ON_AD_CLICKED");
                    break;
                // This is the only result that credits coins: it logs the ad end, counts the
                // impression, and redeems the claim token for "WA".
                case 3:
                    // The loading dialog is shown again here because result 1 hid it. claimCoins's
                    // handler hides it when the claim returns.
                    appState.showLoadingDialog(ChargeCoinActivity.this);
                    AdLogger.getInstance().logEnd(adName, "chargeCoin", "coin");
                    adManager.countImpression();
                    claimCoins("WA");
                    break;
                // Hides the dialog from showAd and records the fill for this ad name.
                case 1:
                    appState.hideLoadingDialog();
                    AdLogger.getInstance().logFilled(adName, "chargeCoin", "coin");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves through the ad slots one at a time after each load failure.
     */
    private void retryAdLoad() {
        if (adManager.getAdSlots() == null)
            AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.loading_ad));
        else {
            adIndex++;
            // Example with 3 slots, starting from 0: a failure gives 1 and retries, another gives
            // 2 and retries, and a third gives 3, which resets to 0, hides the dialog and stops.
            if (adIndex >= adManager.getAdSlots().size()) {
                adIndex = 0;
                appState.hideLoadingDialog();
                AppUtils.showToast(ChargeCoinActivity.this,getString(R.string.loading_ad));
            } else {
                // The slot is advanced in AdManager before showAd, so the retry asks for the next
                // slot's ad.
                adManager.advanceSlot();
                showAd();
            }
        }
    }

    private void startCoinTimer() {
        // Replaces any running coin countdown so only one task changes the remaining seconds.
        cancelCoinTimer();
        coinTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Stays true only if no action was counted down on this tick.
                boolean end = true;
                for (int i = 0; products.getCoinActions().size() > i; i++) {
                    if (products.getCoinActions().get(i).getActivated() != 0 && products.getCoinActions().get(i).getRemainingSeconds() > 0) {
                        // Each tick takes exactly one second off every activated action that still
                        // has time left.
                        products.getCoinActions().get(i).setRemainingSeconds(products.getCoinActions().get(i).getRemainingSeconds() - 1);
                        end = false;
                    }
                }
                // This runs on the Timer thread; the refresh on every tick is posted to the UI thread.
                runOnUiThread(refreshRunnable);

                // Example: with one action at 3 seconds, the ticks at 0, 1000 and 2000 ms take it
                // to 2, 1 and 0. The tick at 3000 ms finds nothing left, refreshes once more and
                // cancels.
                if (end) cancelCoinTimer();
            }
        };
        // A delay of 0 runs the first tick at once, then every 1000 ms on the Timer's own thread.
        new Timer().schedule(coinTimerTask, 0, 1000);
    }

    private void startEventTimer() {
        // Replaces any running event countdown so each product is decremented only once per
        // second.
        cancelEventTimer();
        eventTimerTask = new TimerTask() {
            @Override
            public void run() {
                boolean end = true;
                for (int i = 0; products.getProducts().size() > i; i++) {
                    // Only "period_event" products with time left are counted down, one second per
                    // tick.
                    if (products.getProducts().get(i).getType().equals("period_event") && products.getProducts().get(i).getRemainingTime() > 0) {
                        products.getProducts().get(i).setRemainingTime(products.getProducts().get(i).getRemainingTime() - 1);
                        end = false;
                    }
                }
                // Posted to the UI thread every tick, including the last, so the view shows the
                // final zero before the task stops.
                runOnUiThread(refreshRunnable);

                // Cancels itself once every period_event product has reached zero.
                if (end) cancelEventTimer();
            }
        };
        // A first tick at once, then one each second, the same as the coin countdown.
        new Timer().schedule(eventTimerTask, 0, 1000);
    }

    /**
     * Safe to call repeatedly: a null task is skipped, and the field is cleared after cancelling.
     */
    private void cancelCoinTimer() {
        if (coinTimerTask != null) {
            coinTimerTask.cancel();
            coinTimerTask = null;
        }
    }

    /**
     * Like cancelCoinTimer, this clears the field so the next start creates a fresh task.
     */
    private void cancelEventTimer() {
        if (eventTimerTask != null) {
            eventTimerTask.cancel();
            eventTimerTask = null;
        }
    }

}
