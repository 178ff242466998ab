/*
 * Checks that verifyPurchase returns false whenever one of key, signed data or signature is empty
 * or null while the other two are present.
 */
package com.dratatra.atfaltube.billingutils;

import com.dratatra.atfaltube.AppHarness;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class BillingSecurityTest extends AppHarness {

    @Test
    public void purchaseWithMissingPartIsRefused() {
        assertFalse(BillingSecurity.verifyPurchase("a2V5", "", "c2ln"));
        assertFalse(BillingSecurity.verifyPurchase("", "{\"orderId\":\"1\"}", "c2ln"));
        assertFalse(BillingSecurity.verifyPurchase("a2V5", "{\"orderId\":\"1\"}", null));
    }
}
