package com.quavero.chipchip.fbha.activity;

/**
 * Stand-in for the native-mode screen below API 19, which ran on the Crosswalk engine: that
 * engine is a renderer that isn't served, so this is the platform WebView's ChromiumActivity.
 */
public class CrossWalkActivity extends ChromiumActivity {
}
