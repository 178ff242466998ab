/*
 * Stand-in for the store's in-app billing helper. The store is not reached; the stand-in answers
 * as a store would for a user who has paid for nothing:
 * - setup succeeds (response 0);
 * - an inventory query holds the details of each asked product found in CATALOGUE, and no purchase;
 * - a purchase flow fails with response 3, "Billing unavailable".
 * Every answer is posted on the main Looper, so it comes later, as the store's does. Only one
 * query or purchase flow runs at a time, and nothing runs after dispose(): starting one then
 * throws IabException.
 */
package com.dratatra.atfaltube.billingutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** The products the store sells: sku, price, currency code. */
    private static final String[][] CATALOGUE = {
            {"six_months_subscription_new", "$3.99", "USD"},
            {"one_year_subscription_new", "$5.99", "USD"},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean disposed;
    private String asyncOperation;

    /** The key would check the store's signatures; no store answers here, so it is not kept. */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Queries the purchases only, without product details. */
    public void queryInventoryAsync(OnInventoryListener listener) throws IabException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus,
                                    List<String> moreSubsSkus, final OnInventoryListener listener)
            throws IabException {
        // No check is made that setup has finished. The billing helper throws
        // IllegalStateException when a query comes before setup.
        startAsync("refresh inventory");

        final Inventory inventory = new Inventory();
        if (querySkuDetails) {
            List<String> asked = new ArrayList<>();
            if (itemSkus != null) {
                asked.addAll(itemSkus);
            }
            if (moreSubsSkus != null) {
                asked.addAll(moreSubsSkus);
            }
            for (String[] product : CATALOGUE) {
                if (asked.contains(product[0])) {
                    inventory.addSkuDetails(new SkuDetails(product[0], product[1], product[2]));
                }
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnPurchaseFinishedListener listener, String payload)
            throws IabException {
        startAsync("launchPurchaseFlow");
        logDebug("Purchase of " + sku + " asked; billing is unavailable.");

        handler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                listener.onPurchaseFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
            }
        });
    }

    /** Always false: this stand-in starts no store screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Drops every answer not yet given; the helper can't be used after this. */
    public void dispose() {
        logDebug("Disposing.");
        disposed = true;
        asyncOperation = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void startAsync(String operation) throws IabException {
        // A disposed helper gives IabException here, whereas the billing helper throws
        // IllegalStateException.
        if (disposed) {
            throw new IabException("IabHelper was disposed of, so it cannot be used.");
        }
        if (asyncOperation != null) {
            throw new IabException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void endAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d("IabHelper", message);
        }
    }

    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }
}
