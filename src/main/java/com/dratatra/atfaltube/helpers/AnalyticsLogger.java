/*
 * Sends Firebase Analytics events through one shared FirebaseAnalytics instance. Each static
 * method packs its arguments into a Bundle under standard or custom parameter keys. No setup call
 * is needed, because the instance is taken from the application object when the class is first
 * loaded.
 */
package com.dratatra.atfaltube.helpers;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratatra.atfaltube.App;

/**
 * Utility class that triggers firebase analytics events
 * to different aggregating purposes
 */
public class AnalyticsLogger {
    /**
     * Resolved once at class load, so App.getInstance() must already return the application with
     * its analytics ready before any method here is first used.
     */
    private static FirebaseAnalytics analytics = App.getInstance().getAnalytics();
    /**
     * Custom parameter key, used only by logPurchase.
     */
    private static final String START_DATE = "start_date";

    public static void logAppOpen() {
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    public static void logSignUp() {
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
    }

    /**
     * Only this method catches exceptions, and it ignores them silently; the other methods let
     * exceptions from logEvent reach the caller.
     */
    public static void logEvent(String event) {
        try {
            analytics.logEvent(event, null);
        } catch (Exception e) {

        }
    }

    public static void logSearch(String query) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query);
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
    }

    public static void logSelectContent(String itemId, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void logViewItem(String itemId, String itemTitle, String category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemTitle);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    public static void logViewItemList(String playlistId, String playlistTitle) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, playlistId);
        // The playlist title goes under ITEM_CATEGORY, not ITEM_NAME.
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, playlistTitle);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle);
    }

    /**
     * All four values are stored as strings, including the price under VALUE; purchasedVia is
     * reported as the transaction id and purchaseDate under the custom start_date key.
     */
    public static void logPurchase(String price, String currency, String purchasedVia, String purchaseDate) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, purchasedVia);
        bundle.putString(START_DATE, purchaseDate);
        analytics.logEvent("ecommerce_purchase", bundle);
    }
}
