/*
 * Receives a flag telling the UI whether ads are displayed.
 */
package com.quavero.chipchip.fbha.inf;

public interface InAppBillingUpdateUIListener {
    public void updateAdsDisplay(boolean adsIsDisplayed);
}
