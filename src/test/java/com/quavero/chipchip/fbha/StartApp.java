package com.quavero.chipchip.fbha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches SplashActivity, follows its intent into the screen that
 * opens, and prints that screen, the page its WebView loaded and its drawer and quick-action items.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity screen = ScreenTestBase.startApp();
        System.out.println("Screen opened : " + screen.getClass().getName());
        System.out.println("WebView loaded: " + shadowOf(ScreenTestBase.webView(screen)).getLastLoadedUrl());
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("Drawer item   : " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
        }
        for (int id : new int[]{R.id.fab_base, R.id.fab_search, R.id.fab_date, R.id.fab_bookmark}) {
            System.out.println("Quick action  : " + screen.getResources().getResourceEntryName(id));
        }
    }
}
