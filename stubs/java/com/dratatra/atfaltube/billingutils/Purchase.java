/*
 * Stand-in for the store billing helper's purchase record. The stand-in store answers unpaid, so
 * it never hands one out.
 */
package com.dratatra.atfaltube.billingutils;

public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final boolean autoRenewing;

    Purchase(String sku, String developerPayload, boolean autoRenewing) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.autoRenewing = autoRenewing;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
