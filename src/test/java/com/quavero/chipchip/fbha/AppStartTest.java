package com.quavero.chipchip.fbha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.quavero.chipchip.fbha.activity.ChromiumActivity;

import org.junit.Test;

public class AppStartTest extends ScreenTestBase {
    @Test
    public void webModeOpensTheMobileSite() throws Exception {
        ChromiumActivity screen = startApp();
        assertTrue(screen instanceof NavigationDrawerActivity1st);
        assertEquals("https://m.facebook.com/messages/", shadowOf(webView(screen)).getLastLoadedUrl());
    }
}
