/*
 * Tests the remove-ads drawer item against the billing service's test ownership flag. When the
 * product is not owned, a purchase attempt that does not complete shows a toast and the item
 * stays. When it is owned, the item is hidden and no recommendation dialog appears over repeated
 * starts.
 */
package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.android.vending.billing.BillingService;
import com.quavero.chipchip.fbha.activity.ChromiumActivity;
import com.quavero.chipchip.fbha.util.AppBilling;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends ScreenTestBase {
    private static MenuItem removeAds(ChromiumActivity screen) {
        return ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_remove_ads);
    }

    @After
    public void unpaid() {
        // Ownership is set through a static method, so it would outlive the test without this
        // reset.
        BillingService.setOwnedForTest(AppBilling.PRODUCT_NO_ADS, false);
    }

    @Test
    public void theRemoveAdsItemComesBackUnpaidAndStays() throws Exception {
        ChromiumActivity screen = startApp();
        assertTrue(removeAds(screen).isVisible());
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        // AppBilling shows this toast when the purchase listener reports purchased as false, and
        // the ads display stays on.
        assertEquals(screen.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(removeAds(screen).isVisible());
    }

    @Test
    public void onceNoAdsIsOwnedTheItemAndTheOfferGo() throws Exception {
        // Removing the never-show flag clears any earlier opt-out, so an empty dialog list comes
        // from ownership alone.
        RuntimeEnvironment.getApplication().getSharedPreferences("APP_MODE", Context.MODE_PRIVATE)
                .edit().remove("NEVER_SHOW_RECOMMEND_BUY_NOADS").commit();
        BillingService.setOwnedForTest(AppBilling.PRODUCT_NO_ADS, true);
        // Eight starts in a row must each hide the item and must all pass without any offer
        // dialog.
        for (int start = 0; start < 8; start++) {
            assertFalse(removeAds(startApp()).isVisible());
        }
        assertTrue("never offered", ShadowDialog.getShownDialogs().isEmpty());
    }
}
