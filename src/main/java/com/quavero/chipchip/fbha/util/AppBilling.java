package com.quavero.chipchip.fbha.util;

import android.app.Activity;
import android.widget.Toast;

import com.android.vending.billing.BillingService;
import com.quavero.chipchip.fbha.R;
import com.quavero.chipchip.fbha.inf.InAppBillingUpdateUIListener;

/**
 * The "no ads" purchase. Asks the store on creation whether it is owned and tells the screen
 * whether ads are displayed, then again after each purchase attempt.
 */
public class AppBilling {
    public static final String PRODUCT_NO_ADS = "no_ads";
    private final Activity mActivity;
    private final InAppBillingUpdateUIListener mListener;
    private final BillingService mBillingService = new BillingService();

    public AppBilling(Activity activity, InAppBillingUpdateUIListener listener) {
        mActivity = activity;
        mListener = listener;
        mListener.updateAdsDisplay(!mBillingService.isOwned(PRODUCT_NO_ADS));
    }

    public void showBuyNoAds() {
        mBillingService.purchase(PRODUCT_NO_ADS, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String productId, boolean purchased) {
                if (!purchased) {
                    Toast.makeText(mActivity, R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
                }
                mListener.updateAdsDisplay(!purchased);
            }
        });
    }
}
