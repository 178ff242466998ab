/*
 * Stand-in for the store billing helper's receiver of "purchases updated" broadcasts: it tells its
 * listener of each one.
 */
package com.dratatra.atfaltube.billingutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }

    public interface BroadcastListener {
        void onBroadcastReceived();
    }
}
