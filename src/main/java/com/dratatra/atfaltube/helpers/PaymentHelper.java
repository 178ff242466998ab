/*
 * Wraps in-app billing through IabHelper for two subscriptions, a six-month and a one-year
 * product. init sets up billing asynchronously; on success it registers a receiver for purchase
 * updates and queries the inventory. The inventory listener stores prices, works out whether a
 * subscription is active, saves that under "isSubscribed", and reports the response code once to
 * the setup callback. launchPurchase starts a purchase flow that sends the stored user id as
 * developer payload, and a purchase counts only when that payload matches userId. destroy disposes
 * the helper.
 */
package com.dratatra.atfaltube.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.billingutils.IabBroadcastReceiver;
import com.dratatra.atfaltube.billingutils.IabHelper;
import com.dratatra.atfaltube.billingutils.IabResult;
import com.dratatra.atfaltube.billingutils.Inventory;
import com.dratatra.atfaltube.billingutils.Purchase;

import java.util.ArrayList;

public class PaymentHelper {
    private IabHelper iabHelper;
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Called at most once, because notifyResult clears it after the call; later inventory queries
     * triggered by broadcasts therefore do not report to it.
     */
    private PaymentCallback setupCallback;
    private PurchaseCallback purchaseCallback;
    private Context context;
    private PreferenceStore preferences;
    /**
     * Display defaults, replaced with store values after a successful inventory query.
     */
    public static String currency = "USD";
    public static String sixMonthPrice = "3,99$";
    public static String yearPrice = "5,99$";
    /**
     * True when a subscription purchase exists whose payload matches userId; saved as
     * "isSubscribed".
     */
    private boolean subscriptionActive;
    /**
     * True when either subscription is auto-renewing; it skips the payload check and is not saved.
     */
    boolean hasSubscription;
    /**
     * Loaded from preferences only during an inventory query; verifyPurchase compares payloads
     * against it.
     */
    public String userId;

    private static PaymentHelper instance = null;

    // Queries the inventory again when a purchases-updated broadcast arrives
    IabBroadcastReceiver.BroadcastListener broadcastListener = new IabBroadcastReceiver.BroadcastListener() {
        @Override
        public void onBroadcastReceived() {
            // Received a broadcast notification that the inventory of items has changed
            Log.d("PaymentHelper", "Received broadcast notification. Querying inventory.");
            try {
                // Unlike queryInventory, this passes no list of subscription ids; both paths end
                // in inventoryListener.
                iabHelper.queryInventoryAsync(inventoryListener);
            } catch (IabHelper.IabException e) {
                Log.e("PaymentHelper", "Error querying inventory. Another async operation in progress.");
            }
        }
    };

    // Callback for when a query to get owned items/products finishes
    IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("PaymentHelper", "Query inventory finished.");
            // destroy sets the helper to null, so a result arriving after destroy is dropped.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                Log.e("PaymentHelper", "Failed to query inventory: " + result);
                // A response of 3 also marks billing as unavailable, the same flag that a failed
                // setup writes.
                if (result.getResponse() == 3) {
                    PreferenceStore.getInstance().putBoolean("is_google_billing_available", false);
                }
                notifyResult(result.getResponse());
                return;
            } else {
                Log.d("PaymentHelper", "Query inventory was successful.");
                // set details for all items
                PaymentHelper.currency = inventory.getSkuDetails("six_months_subscription_new").getPriceCurrencyCode();
                PaymentHelper.sixMonthPrice = inventory.getSkuDetails("six_months_subscription_new").getPrice();
                PaymentHelper.yearPrice = inventory.getSkuDetails("one_year_subscription_new").getPrice();
                userId = preferences.getString("user_id");
                Purchase sixMonthPurchase = inventory.getPurchase("six_months_subscription_new");
                Purchase yearsPurchase = inventory.getPurchase("one_year_subscription_new");

                // Either subscription counts, but a purchase that is not auto-renewing leaves this
                // false even though it appears in the inventory.
                if (sixMonthPurchase != null && sixMonthPurchase.isAutoRenewing())
                    hasSubscription = true;
                else if (yearsPurchase != null && yearsPurchase.isAutoRenewing())
                    hasSubscription = true;
                else hasSubscription = false;

                // Example: a one-year purchase with payload "42" and userId "42" makes this true;
                // with no matching purchase it is false, and "isSubscribed" is overwritten with
                // false.
                subscriptionActive = (sixMonthPurchase != null && verifyPurchase(sixMonthPurchase)) ||
                        (yearsPurchase != null && verifyPurchase(yearsPurchase));
                Log.d("PaymentHelper", "User " + ((subscriptionActive) ? "HAS" : "DOES NOT HAVE") + " active subscription.");
                preferences.putBoolean("isSubscribed", subscriptionActive);
            }


            Log.d("PaymentHelper", "Initial inventory query finished; enabling main UI.");
            // A successful query reaches this line too, so the setup callback also receives a
            // success code.
            notifyResult(result.getResponse());
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("PaymentHelper", "Purchase finished: " + result + ", purchase: " + purchase);
            // As in the inventory listener, results after destroy are ignored, and
            // purchaseCallback is then not called.
            if (iabHelper == null) return;
            if (result.isFailure()) {
                Log.e("PaymentHelper", "Error purchasing: " + result);
                purchaseCallback.onResult(result.getResponse());
                return;
            }
            // Rejects purchases whose developer payload does not equal userId; purchaseCallback
            // still receives the result's response code, which is not a failure code at this
            // point.
            if (!verifyPurchase(purchase)) {
                Log.e("PaymentHelper", "Error purchasing. Authenticity verification failed.");
                purchaseCallback.onResult(result.getResponse());
                return;
            }

            Log.d("PaymentHelper", "Purchase successful.");
            // Only the two subscription ids set the stored flag; the subscriptionActive field
            // stays unchanged until the next inventory query.
            if (purchase.getSku().equals("one_year_subscription_new") || purchase.getSku().equals("six_months_subscription_new")) {
                Log.d("PaymentHelper", "subscription purchased.");
                PreferenceStore.getInstance().putBoolean("isSubscribed", true);

            }
            purchaseCallback.onResult(result.getResponse());
        }
    };

    /**
     * Creates the shared instance on the first call.
     */
    public static PaymentHelper getInstance() {
        if (instance == null) {
            instance = new PaymentHelper();
        }
        return instance;
    }

    /**
     * Takes the application context, which registerReceiver and unregisterReceiver use.
     */
    private PaymentHelper() {
        context = App.getInstance();
        preferences = PreferenceStore.getInstance();
    }

    /**
     * Each call replaces the helper and the setup callback. The callback receives the setup
     * failure code or, after a successful setup, the code of the first inventory query.
     */
    public void init(PaymentCallback callback) {
        setupCallback = callback;
        String publicKey = buildPublicKey();

        Log.d("PaymentHelper", "Creating IAB helper.");
        iabHelper = new IabHelper(App.getInstance(), publicKey);

        // enable debug logging
        iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("PaymentHelper", "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Log.d("PaymentHelper", "Setup finished.");
                if (!result.isSuccess()) {
                    // Marks billing as unavailable in preferences before reporting the failure
                    // code.
                    preferences.putBoolean("is_google_billing_available", false);
                    // Oh noes, there was a problem.
                    Log.e("PaymentHelper", "Problem setting up in-app billing: " + result);
                    notifyResult(result.getResponse());
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) {
                    Log.e("PaymentHelper", "Setup failed.");
                    return;
                }
                Log.d("PaymentHelper", "Setup successful.");
                // The receiver is registered only after a successful setup, so destroy skips
                // unregistering if no receiver was ever created.
                registerReceiver();

                queryInventory();
            }
        });
    }

    /**
     * Exceptions from unregistering or disposing are swallowed; setting iabHelper to null makes
     * pending listeners return early.
     */
    public void destroy() {
        try {
            unregisterReceiver();
            Log.d("PaymentHelper", "Destroying helper.");
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
        }
    }

    public void queryInventory() {
        Log.d("PaymentHelper", "Querying inventory.");
        try {
            ArrayList<String> moreSkus = new ArrayList<>();
            moreSkus.add("one_year_subscription_new");
            moreSkus.add("six_months_subscription_new");
            // Passes both subscription ids so that inventoryListener can read their details and
            // purchases.
            iabHelper.queryInventoryAsync(true, null, moreSkus, inventoryListener);
        } catch (IabHelper.IabException e) {
            Log.e("PaymentHelper", "Error querying inventory. Another async operation in progress.");
        }
    }

    public void registerReceiver() {
        // Broadcast receiver for purchases outside of the app
        broadcastReceiver = new IabBroadcastReceiver(broadcastListener);
        // Store broadcast action for purchases that change outside the app; each broadcast
        // triggers another inventory query.
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        context.registerReceiver(broadcastReceiver, broadcastFilter);
    }

    public void unregisterReceiver() {
        if (broadcastReceiver != null)
            context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * type is passed to IabHelper unchanged, and callback replaces any earlier one and receives
     * the response code from purchaseListener. If another async operation is running, the error is
     * only logged and callback is never called.
     */
    public void launchPurchase(Activity activity, String skuId, int type, PurchaseCallback callback) {
        purchaseCallback = callback;
        String userId = preferences.getString("user_id");
        // the user id is sent as the developer payload
        String payload = userId;
        Log.d("PaymentHelper", "Launching purchase flow for subscription.");
        try {
            iabHelper.launchPurchaseFlow(activity, skuId, type,
                    purchaseListener, payload);
        } catch (IabHelper.IabException e) {
            Log.e("PaymentHelper", "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Returns false only when a helper exists and does not claim the result; with no helper it
     * returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                return false;
            } else {
                Log.d("PaymentHelper", "onActivityResult handled by IABUtil.");
                return true;
            }
        } else return true;
    }

    /**
     * Returns the fixed string that init passes to IabHelper as its public key.
     */
    private String buildPublicKey() {
        String s = "CQAdJQccECQ0IyYIAD89Emg+SQEeEgd+cgAncigUQHEMDAgTCigfKCUfBCJ" +
                "YIxkAayMNFQkaAHozMXYuUiBsB2wEJhBzKAltD2YxIQQDLhpocm4VJDsHNQAGIzBIQCcTLwhxLiNSHiV" +
                "gPUAuNTNRPiYHGRE+dTALAXB6NR0BEz8qXXEnNikxBCInLDt5AFsfMg1wL39/BHsZYR8iLx0oLjUmYBpx" +
                "EAsdACFeSSg7WxFwSX8GCiYeCwU3HC0vNQlsHBUzXA49HyQNRwhfNQA/DhkuZjMiHEsuKiQwegoqD1ICc" +
                "zt6BDMFCy0tLUQROy0pZB4UCm0TOxBfHzdnUkAOeTsNMTwxHyEaNyUMFkhRDAp5UREadmosDDkhAAxSUX4pLQQeM" +
                "RNsByAXERolJiYzCTchUTEtbSYnPwgQdAABWQVcSA0RHAYDM3hlOQo4PiMIIAR4KXRRBDQaJBcDLhANNQcdPQIzBTkF" +
                "BggCFSYAbH0kJV1bMw5HLyMvfi08IiEjeDYqcQoQJn8=";
        return s;
    }

    /**
     * Compares against String.valueOf(userId), so a null userId is compared as the text "null".
     */
    boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return payload.equals(String.valueOf(userId));
    }

    /**
     * Calls setupCallback at most once: it is cleared in finally even if the callback throws, and
     * exceptions from the callback are printed, not rethrown.
     */
    private void notifyResult(int result) {
        if (setupCallback == null) return;
        try {
            setupCallback.onResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setupCallback = null;
        }
    }

    /**
     * Receives the setup or first inventory response code.
     */
    public interface PaymentCallback {
        void onResult(int resultCode);
    }

    public interface PurchaseCallback {
        void onResult(int resultCode);
    }
}
