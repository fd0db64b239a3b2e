/*
 * Robolectric tests of how the app starts and switches modes. The IS_MOBILE_WEB_RENDER flag in the
 * APP_MODE preferences chooses between the drawer screen, which loads the mobile messages page,
 * and a plain ChromiumActivity, which loads the full site. A header switch flips that flag after a
 * confirm dialog. The native-mode suggestion obeys the DONT_ASK_MODE_AGAIN flag. Each test starts
 * the app through the shared base class and then checks the shadowed web view, the dialogs and the
 * started intents.
 */
package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quavero.chipchip.fbha.activity.ChromiumActivity;
import com.quavero.chipchip.fbha.activity.InfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends ScreenTestBase {
    /**
     * Opens the same private preference file the app reads for mode state, so tests can preset
     * flags or check them.
     */
    private static SharedPreferences appMode() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("APP_MODE", Context.MODE_PRIVATE);
    }

    @Test
    public void webModeOpensTheMobileSite() throws Exception {
        // No IS_MOBILE_WEB_RENDER value is written first, so this checks the start-up choice when
        // the flag is absent.
        ChromiumActivity screen = startApp();
        assertTrue(screen instanceof NavigationDrawerActivity1st);
        assertEquals("https://m.facebook.com/messages/", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void nativeModeOpensTheFullSite() throws Exception {
        // commit() writes synchronously, so the start that follows already sees native mode.
        appMode().edit().putBoolean("IS_MOBILE_WEB_RENDER", false).commit();
        ChromiumActivity screen = startApp();
        assertFalse(screen instanceof NavigationDrawerActivity1st);
        assertEquals("https://www.facebook.com/messages/", shadowOf(webView(screen)).getLastLoadedUrl());
    }

    @Test
    public void headerSwitchMovesToTheOtherModeAndBack() throws Exception {
        ChromiumActivity web = startApp();
        confirmModeSwitch(web);
        assertFalse(appMode().getBoolean("IS_MOBILE_WEB_RENDER", true));
        // The switch finishes the current screen, and the next started activity must be exactly
        // ChromiumActivity, not a subclass.
        assertTrue(web.isFinishing());
        ChromiumActivity nativeScreen = startNext(web);
        assertEquals(ChromiumActivity.class, nativeScreen.getClass());

        // Switching a second time restores true and the drawer screen.
        confirmModeSwitch(nativeScreen);
        assertTrue(appMode().getBoolean("IS_MOBILE_WEB_RENDER", false));
        assertTrue(startNext(nativeScreen) instanceof NavigationDrawerActivity1st);
    }

    private static void confirmModeSwitch(ChromiumActivity screen) {
        NavigationView navigationView = (NavigationView) screen.findViewById(R.id.nav_view);
        // The switch sits in header view 0 of the drawer, and its dialog must be the latest one
        // shown when the positive button is clicked.
        navigationView.getHeaderView(0).findViewById(R.id.mode_switch).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void webModeOffersNativeModeOnceUntilToldNotToAsk() throws Exception {
        ChromiumActivity web = startApp();
        openPage(web, MOBILE_CONVERSATION_URL, MAPPING);
        MaterialDialog suggestion = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(web.getString(R.string.go2_native_mode), suggestion.getTitleView().getText().toString());
        // A second opening within the same start must not add a dialog, so the count is taken
        // before it.
        int shown = ShadowDialog.getShownDialogs().size();
        openPage(web, MOBILE_CONVERSATION_URL, MAPPING);
        assertEquals("once per start", shown, ShadowDialog.getShownDialogs().size());

        ((CheckBox) suggestion.getView().findViewById(com.afollestad.materialdialogs.R.id.md_promptCheckbox)).setChecked(true);
        // Declining with the prompt checkbox ticked stores DONT_ASK_MODE_AGAIN, so a fresh start
        // shows no further suggestion.
        suggestion.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(appMode().getBoolean("DONT_ASK_MODE_AGAIN", false));
        openPage(startApp(), MOBILE_CONVERSATION_URL, MAPPING);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void infoOpensFromTheDrawerAndItsButtonsOpenTheirLinks() throws Exception {
        ChromiumActivity screen = startApp();
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_info, 0);
        InfoActivity info = startNext(screen);

        // Each info button starts an ACTION_VIEW intent whose data is the matching URL string
        // resource.
        info.findViewById(R.id.play_store).performClick();
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(info.getString(R.string.pyno_url), store.getDataString());
        info.findViewById(R.id.facebook).performClick();
        assertEquals(info.getString(R.string.facebook_url), shadowOf(info).getNextStartedActivity().getDataString());
    }
}
