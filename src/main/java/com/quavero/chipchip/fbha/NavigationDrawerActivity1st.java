package com.quavero.chipchip.fbha;

import android.os.Bundle;

import com.quavero.chipchip.fbha.activity.ChromiumActivity;

/**
 * The drawer screen of web mode, on the mobile site. Once per start, when a page has loaded, it
 * offers native mode.
 */
public class NavigationDrawerActivity1st extends ChromiumActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwitchModeAction.setPending(true);
    }

    @Override
    protected int getHomeUrl() {
        return R.string.mobile_site_messages_url;
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        mSwitchModeAction.showSuggestSwitchMode();
    }
}
