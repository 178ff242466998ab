/*
 * Stand-in for the ad service's full-screen ad. No ad is ever served: loadAd tells the listener,
 * on the main thread, that loading failed with "no fill" (3), so it is never loaded and never shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // adUnitId is not checked. The ads library throws IllegalStateException when loadAd comes
        // before an ad unit id is set.
        Log.i("Ads", "No ad to serve for ad unit " + adUnitId);
        // The listener is read when the answer comes, so one set after loadAd still hears it
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Never, as no ad is served. */
    public boolean isLoaded() {
        return false;
    }

    /** As no ad is ever loaded, there is nothing to show. */
    public void show() {
    }
}
