/*
 * Stand-in for the Play Store's billing service, which can't be had here. It owns nothing, so
 * every purchase comes back unpaid; only a test's own call to setOwnedForTest marks a product as
 * owned.
 */
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public class BillingService {
    private static final Set<String> sOwned = new HashSet<>();

    public interface PurchaseListener {
        void onPurchaseFinished(String productId, boolean purchased);
    }

    public boolean isOwned(String productId) {
        return sOwned.contains(productId);
    }

    /**
     * The purchase flow ends at once: bought only when the product is already owned.
     */
    public void purchase(String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(productId, isOwned(productId));
    }

    public static void setOwnedForTest(String productId, boolean owned) {
        if (owned) {
            sOwned.add(productId);
        } else {
            sOwned.remove(productId);
        }
    }
}
