/*
 * Reads the saved render mode from the APP_MODE preferences, defaulting to mobile web rendering
 * when none is stored, and passes it to SwitchModeAction.goHome to open the home screen.
 */
package com.quavero.chipchip.fbha;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quavero.chipchip.fbha.object.SwitchModeAction;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = getSharedPreferences(SwitchModeAction.APP_MODE, Context.MODE_PRIVATE);
        boolean isMobileWebRender = pref.getBoolean(SwitchModeAction.IS_MOBILE_WEB_RENDER, true);
        SwitchModeAction switchModeAction = new SwitchModeAction(this);
        switchModeAction.goHome(isMobileWebRender);
    }
}
