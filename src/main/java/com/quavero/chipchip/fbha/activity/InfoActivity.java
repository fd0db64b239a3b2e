/*
 * Shows an info screen whose two buttons open outside links with ACTION_VIEW intents: the store
 * link from resources, and the page link chosen by getFacebookPageURL. Exceptions from starting
 * either activity are caught, so when nothing can handle a link the screen simply stays as it is.
 */
package com.quavero.chipchip.fbha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavero.chipchip.fbha.R;

public class InfoActivity extends Activity implements View.OnClickListener {
    private String FACEBOOK_PAGE_ID = "000000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
        View action = findViewById(R.id.facebook);
        action.setOnClickListener(this);

        findViewById(R.id.play_store).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_store:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.pyno_url))));
                } catch (Exception ex) {

                }
                break;
            case R.id.facebook:
                try {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                    String facebookUrl = getFacebookPageURL(this);
                    facebookIntent.setData(Uri.parse(facebookUrl));
                    // NO_HISTORY keeps the opened activity out of the history stack once the user
                    // leaves it.
                    facebookIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(facebookIntent);
                } catch (Exception ex) {

                }
                break;
        }
    }

    /**
     * Picks the link form from the installed Facebook app. If the package lookup throws
     * NameNotFoundException because the app is missing, the plain web URL is returned. A version
     * code at or above the threshold gets a facewebmodal link wrapping that web URL, and a lower
     * one gets a page link built from FACEBOOK_PAGE_ID.
     */
    public String getFacebookPageURL(Context context) {
        String url;
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                url = "fb://facewebmodal/f?href=" + getString(R.string.facebook_url);
            } else { //older versions of fb app
                url = "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            url = getString(R.string.facebook_url); //normal web url
        }
        return url;
    }
}
