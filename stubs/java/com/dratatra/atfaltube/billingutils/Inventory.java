/*
 * Stand-in for the store billing helper's inventory: the details of the products asked about and
 * the user's purchases. The stand-in store answers unpaid, so it holds no purchase.
 */
package com.dratatra.atfaltube.billingutils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    /** The details of the product, or null when it was not asked about. */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /** The user's purchase of the product: none, as nothing is paid for here. */
    public Purchase getPurchase(String sku) {
        return null;
    }
}
