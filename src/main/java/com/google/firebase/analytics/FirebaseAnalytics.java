/*
 * Holds the string names of analytics events and their parameters, and forwards each logged event,
 * made of a name and a Bundle of parameters, to a delegate that is fixed when the object is built.
 * getInstance does not construct anything itself; it returns what cw.a(context).n() gives back.
 * The public constructor accepts any delegate that is not null.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.cw;

public final class FirebaseAnalytics {
    private final cw delegate;

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String SIGN_UP = "sign_up";
        public static final String SEARCH = "search";
        public static final String SELECT_CONTENT = "select_content";
        public static final String VIEW_ITEM = "view_item";
        public static final String VIEW_ITEM_LIST = "view_item_list";
    }

    public static class Param {
        public static final String SEARCH_TERM = "search_term";
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
        public static final String TRANSACTION_ID = "transaction_id";
    }

    public static class UserProperty {

    }

    public static FirebaseAnalytics getInstance(final Context context) {
        return cw.a(context).n();
    }

    /**
     * Rejects a null delegate here, so logEvent never has to check for one before calling through
     * it.
     */
    public FirebaseAnalytics(final cw delegate) {
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }

    public void logEvent(final String name, final Bundle params) {
        this.delegate.m().a(name, params);
    }
}
